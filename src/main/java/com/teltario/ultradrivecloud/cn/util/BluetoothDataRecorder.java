package com.teltario.ultradrivecloud.cn.util;

import android.content.Context;

import com.teltario.ultradrivecloud.cn.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bluetooth transparent data log recorder
 * Used to record raw data and type of bluetooth transparent data sent/received
 */
public class BluetoothDataRecorder {
    private static final String TAG = "BluetoothDataRecorder";
    private static BluetoothDataRecorder instance;
    private File logDirectory;
    private File currentLogFile;
    private FileWriter fileWriter;
    private boolean isRecording = false;
    private String currentFileName;
    private Context context;

    private BluetoothDataRecorder() {
        // 不需要立即初始化目录，等待 init 调用
    }

    public static synchronized BluetoothDataRecorder getInstance() {
        if (instance == null) {
            instance = new BluetoothDataRecorder();
        }
        return instance;
    }

    /**
     * Initialize context, call this method before using to ensure saving to app-private directory
     * @param context application or activity context
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Start recording Bluetooth data
     */
    public void startRecording() {
        // A second start while recording does nothing, so the writer is never opened twice.
        if (isRecording) {
            return;
        }
        
        try {
            // 如果 context 为 null，尝试从 App 获取
            if (context == null) {
                // Falls back to the App instance when init was never called. If that is also null,
                // recording does not start.
                App app = App.getInstance();
                if (app != null) {
                    context = app; // App 继承自 Application，实现了 Context
                } else {
                    return;
                }
            }
            
            // Use app-private external files directory
            logDirectory = new File(context.getExternalFilesDir(null), "BluetoothData");
            if (!logDirectory.exists()) {
                logDirectory.mkdirs(); // 确保所有必要的父目录都被创建
            }
            
            // Check if directory was created successfully
            if (!logDirectory.exists() || !logDirectory.isDirectory()) {
                return;
            }

            // Use fixed filename so all data is appended to the same file
            currentFileName = "bluetooth_data.txt";
            File logFile = new File(logDirectory, currentFileName);
            
            // Ensure file exists (create if not exists)
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            
            // Check if can write
            if (!logFile.canWrite()) {
                return;
            }
            
            // A writer left open by a failed write is closed before it is replaced.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException ignored) {
                }
            }
            // Open file in append mode (true means append, doesn't overwrite)
            fileWriter = new FileWriter(logFile, true);
            // Set before the header or session marker is written. If that write throws, the catch
            // clears it again.
            isRecording = true;

            // If new file is empty, write header
            // If file already has content, add session start marker (don't overwrite original content)
            if (logFile.length() == 0) {
                writeHeader();
            } else {
                // Add session start marker for easy viewing recording sessions
                fileWriter.write("\n====================================\n");
                fileWriter.write("New Recording Session: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n");
                fileWriter.write("====================================\n\n");
                fileWriter.flush();
            }
        } catch (IOException e) {
            // Any failure leaves recording off, and callers can check isRecording().
            isRecording = false;
        } catch (Exception e) {
            isRecording = false;
        }
    }

    /**
     * Stop recording Bluetooth data
     */
    public void stopRecording() {
        // After this, a later startRecording finds a non-empty file and writes a session marker
        // rather than a header.
        if (isRecording) {
            try {
                if (fileWriter != null) {
                    fileWriter.close(); // 关闭文件
                    fileWriter = null;
                }
                isRecording = false; // 停止记录
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Get log directory
     * @return log directory
     */
    public File getLogDirectory() {
        // 如果 logDirectory 还没有初始化，且 context 已设置，则初始化它
        if (logDirectory == null && context != null) {
                // Same path as startRecording. Returns null until a context is available from init
                // or startRecording.
                logDirectory = new File(context.getExternalFilesDir(null), "BluetoothData");
                if (!logDirectory.exists()) {
                    logDirectory.mkdirs();
            }
        }
        return logDirectory;
    }

    /**
     * Record transparent data sent or received on Bluetooth
     * @param data raw data
     * @param type data type
     * @param physicalValues physical value data (string format)
     */
    public void recordData(byte[] data, int type, String physicalValues) {
        if (!isRecording) {
            return;
        }

        try {
            // If the writer is missing while recording is flagged, recording is turned off instead
            // of throwing.
            if (fileWriter == null) {
                isRecording = false;
                return;
            }

            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
            StringBuilder rawDataHex = new StringBuilder();
            // Each byte becomes two uppercase hex digits and a space, so {0x0A, 0xFF} gives "0A
            // FF" after trim. A null array throws, is caught, and ends recording.
            for (byte b : data) {
                rawDataHex.append(String.format("%02X ", b));
            }

            String logEntry = timestamp + " | Type: " + getTypeDescription(type)
                    + " | Raw: " + rawDataHex.toString().trim()
                    + " | Physical: " + physicalValues + "\n";
            
            fileWriter.write(logEntry);
            // Each entry is flushed so that written lines are kept even if stopRecording is never
            // called.
            fileWriter.flush();
        } catch (IOException e) {
            // One failed write stops all later entries until startRecording is called again.
            isRecording = false;
        } catch (Exception e) {
            isRecording = false;
        }
    }

    /**
     * Write log file header
     * @throws IOException I/O exception
     */
    private void writeHeader() throws IOException {
        if (fileWriter != null) {
            fileWriter.write("===== Bluetooth Data Recording =====\n");
            fileWriter.write("Start Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n");
            fileWriter.write("Format: Timestamp | Type | Raw Data | Physical Values\n");
            fileWriter.write("====================================\n\n");
            fileWriter.flush(); // 刷新文件流
        }
    }

    /**
     * 获取数据类型描述
     * @param type 数据类型
     * @return 类型描述
     */
    private String getTypeDescription(int type) {
        // Types 7 to 10 and any other unlisted values are logged as "Unknown Type".
        switch (type) {
            case 1:
                return "High Frequency Data";
            case 2:
                return "Low Frequency Data";
            case 3:
                return "Vehicle Status Data";
            case 4:
                return "Motor Diagnosis Data";
            case 5:
                return "User Information";
            case 6:
                return "Motor Product Information";
            case 11:
                return "OTA Response";
            default:
                return "Unknown Type";
        }
    }

    /**
     * 是否正在记录
     * @return 是否正在记录
     */
    public boolean isRecording() {
        return isRecording;
    }
}
