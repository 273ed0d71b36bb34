/*
 * Appends timestamped lines about a firmware update run over Bluetooth LE to one text file in the
 * app's external files directory, through a single lazily created shared instance. sessionStart
 * reopens the writer, moves an oversized file aside to ota_log_prev.txt, resets the per-session
 * counters and writes a header. The log methods each append a tagged line, some only on sampled
 * values, and sessionEnd writes the counter summary and closes the writer. All output goes through
 * writeLine, which reopens the writer on demand, so log calls outside a session still reach the
 * file. I/O errors are swallowed so that logging never throws to callers.
 */
package com.teltario.ultradrivecloud.cn.util;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;

import com.teltario.ultradrivecloud.cn.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * OTA 全流程日志工具类
 * 将 OTA 升级过程中的关键信息写入本地文件，供后续拉取分析。
 * <p>
 * 日志目录: {外部存储}/OTALog/ota_log.txt
 * 单文件上限: 2MB，超过后重建新文件
 *
 */
public class OTALogger {

    private static final String TAG = "OTALogger";

    private static final String DIR_NAME = "OTALog";
    private static final String FILE_NAME = "ota_log.txt";
    /**
     * The file is rotated only when its length is strictly greater than 2 * 1024 * 1024 =
     * 2,097,152 bytes, and only at the point where ensureWriter runs.
     */
    private static final long MAX_FILE_SIZE = 2 * 1024 * 1024; // 2MB

    // ── single instance ──
    private static volatile OTALogger instance;

    /**
     * Double-checked locking: the outer null test avoids locking on every call, and the inner one
     * stops two threads that both saw null from each creating an instance; the field is volatile
     * so readers never see a half-built object.
     */
    public static OTALogger getInstance() {
        if (instance == null) {
            synchronized (OTALogger.class) {
                if (instance == null) {
                    instance = new OTALogger();
                }
            }
        }
        return instance;
    }

    // ── fields ──
    private Context context;
    /**
     * Resolved lazily by ensureDirectory and re-resolved if the directory disappears; stays null
     * until some context is available.
     */
    private File logDirectory;
    private File logFile;
    /**
     * Null means closed; writeLine treats null as "reopen before writing", and flushAndClose and
     * the I/O error path put it back to null.
     */
    private FileWriter fileWriter;
    /**
     * Shared by line timestamps and the session header; Locale.US keeps the digits ASCII whatever
     * the device locale is.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * These four counters are reset by sessionStart, raised by logBlockSent and
     * logDeviceNotification, and printed by sessionEnd.
     */
    private long sessionStartTime;
    private int sessionBlocksSent;
    private int sessionGattFailCount;
    private int sessionErrorRespCount;

    private OTALogger() {
    }

    /**
     * Call once from Application or Activity to set up the log directory.
     */
    public void init(Context ctx) {
        // Keeping the application context rather than the given one stops this long-lived
        // singleton from holding on to an Activity.
        this.context = ctx.getApplicationContext();
        ensureDirectory();
    }

    // ──────────────────────────────────────
    //  Session lifecycle
    // ──────────────────────────────────────

    /**
     * Mark the beginning of an OTA session.
     */
    public void sessionStart(String firmwareUrl, String fwVersion, String hwVersion) {
        // Closes any open writer and reopens it, so the size check and rotation happen at the
        // start of each session.
        ensureWriter();
        sessionStartTime = System.currentTimeMillis();
        sessionBlocksSent = 0;
        sessionGattFailCount = 0;
        sessionErrorRespCount = 0;

        writeLine("========================================================");
        writeLine("  OTA SESSION START");
        writeLine("========================================================");
        writeLine("Time       : " + sdf.format(new Date()));
        writeLine("App Version: " + getAppVersion());
        writeLine("Android    : " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")");
        writeLine("Device     : " + Build.MANUFACTURER + " " + Build.MODEL);
        writeLine("FW Version : " + (fwVersion != null ? fwVersion : "unknown"));
        writeLine("HW Version : " + (hwVersion != null ? hwVersion : "unknown"));
        writeLine("FW URL     : " + (firmwareUrl != null ? firmwareUrl : "N/A"));
        writeLine("--------------------------------------------------------");
    }

    /**
     * Mark the end of an OTA session (success or failure).
     */
    public void sessionEnd(boolean success, String reason) {
        // If sessionStart never ran, sessionStartTime is still 0, so the reported duration becomes
        // the current epoch time.
        long elapsed = System.currentTimeMillis() - sessionStartTime;

        writeLine("--------------------------------------------------------");
        writeLine("  OTA SESSION END");
        writeLine("--------------------------------------------------------");
        writeLine("Result     : " + (success ? "SUCCESS" : "FAILED"));
        writeLine("Reason     : " + (reason != null ? reason : "N/A"));
        writeLine("Duration   : " + formatDuration(elapsed));
        writeLine("Blocks Sent: " + sessionBlocksSent);
        writeLine("GATT Fails : " + sessionGattFailCount);
        writeLine("Error Resps: " + sessionErrorRespCount);
        // The extra "\n" plus writeLine's own newline leaves a blank line between sessions.
        writeLine("========================================================\n");

        // After this the next write reopens the file through writeLine and ensureWriter, which
        // also repeats the size check.
        flushAndClose();
    }

    // ──────────────────────────────────────
    //  Download phase
    // ──────────────────────────────────────

    public void logDownloadStart(String url) {
        writeLine("[DOWNLOAD] Start downloading firmware: " + url);
    }

    public void logDownloadProgress(int percent, long downloaded, long total) {
        // Only log every 25% to avoid flooding
        if (percent % 25 == 0) {
            writeLine("[DOWNLOAD] Progress: " + percent + "% (" + downloaded + "/" + total + " bytes)");
        }
    }

    public void logDownloadComplete(long totalBytes, String localPath) {
        writeLine("[DOWNLOAD] Complete: size=" + totalBytes + " bytes, path=" + localPath);

    }

    public void logDownloadFailed(String error) {
        writeLine("[DOWNLOAD] FAILED: " + error);

    }

    // ──────────────────────────────────────
    //  OTA command phase
    // ──────────────────────────────────────

    public void logStartCommandSent(byte[] sendData, int fileSize, String writeType) {
        writeLine("[CMD-SEND] OTA Start (0x34) → FAF1");
        writeLine("           FileSize=" + fileSize + " bytes, WriteType=" + writeType);
        writeLine("           Hex: " + bytesToHex(sendData));
    }

    public void logStopCommandSent() {
        writeLine("[CMD-SEND] OTA Stop (0x37) → FAF1");
    }

    // ──────────────────────────────────────
    //  Data block transfer
    // ──────────────────────────────────────

    /**
     * Log one data block send attempt.
     * To reduce log volume, only the first block of the session, every 50th block,
     * the last block and failed sends are logged.
     */
    public void logBlockSent(int blockNumber, int offset, int length, int totalSize, boolean success) {
        // Counts every call, failed ones included, so "sent" is the number of attempts;
        // logBlockRetry does not touch this counter.
        sessionBlocksSent++;
        if (!success) {
            sessionGattFailCount++;
        }
        boolean isFirst = (sessionBlocksSent == 1);
        // Example: offset 1900, length 148, totalSize 2048 gives 2048 >= 2048, so the block is
        // marked last.
        boolean isLast = (offset + length >= totalSize);
        // Sampling uses the attempt counter, not blockNumber: attempts 1, 50, 100 and so on are
        // logged, along with every failure and the last block.
        if (isFirst || isLast || !success || (sessionBlocksSent % 50 == 0)) {
            writeLine("[DATA-TX]  Block #" + blockNumber
                    + " | offset=" + offset
                    + " | len=" + length
                    + " | sent=" + sessionBlocksSent
                    + " | gatt=" + (success ? "OK" : "GATT_FAIL")
                    + (isLast ? " | *** LAST BLOCK ***" : ""));
        }
    }

    public void logBlockRetry(int blockNumber, boolean success) {
        writeLine("[DATA-TX]  Block #" + blockNumber + " retry → gatt=" + (success ? "OK" : "FAIL"));
    }

    // ──────────────────────────────────────
    //  Device notifications / responses
    // ──────────────────────────────────────

    public void logEnableFirmwareSent(byte rspType) {
        // Masking turns the signed byte into an int from 0 to 255, so it prints as exactly two hex
        // digits.
        writeLine("[CMD-SEND] Enable firmware (0x" + String.format("%02X", rspType & 0xFF) + ") → FAF1");
    }

    /**
     * Log a response received from the device (via GATT notify).
     */
    public void logDeviceNotification(String charName, byte[] data) {
        // Null or empty payloads produce an EMPTY line and leave the session counters unchanged.
        if (data == null || data.length == 0) {
            writeLine("[DEV-NOTIFY] " + charName + " | data=EMPTY");
            return;
        }
        // The first byte selects the response type name and whether the error branch below
        // applies.
        int responseType = data[0] & 0xFF;
        String typeName = getResponseTypeName(responseType);
        String extra = "";

        // Decode error code if type == 0x7F
        if (responseType == 0x7F && data.length >= 3) {
            // The code sits in the third byte (index 2), so a 0x7F frame shorter than 3 bytes is
            // logged without a code and is not added to the session error count.
            int errorCode = data[2] & 0xFF;
            extra = " | errorCode=" + errorCode + " (" + getErrorCodeName(errorCode) + ")";
            sessionErrorRespCount++;
        }

        writeLine("[DEV-NOTIFY] " + charName
                + " | type=0x" + String.format("%02X", responseType) + " (" + typeName + ")"
                + extra
                + " | hex=" + bytesToHex(data));
    }

    // ──────────────────────────────────────
    //  BLE / GATT callback tracking
    // ──────────────────────────────────────

    /**
     * Log BLE write callback (onCharacteristicWrite).
     */
    public void logGattWriteCallback(String charName, int status, int blockNum) {
        // Any status other than BluetoothGatt.GATT_SUCCESS is printed as its raw number.
        String statusStr = (status == BluetoothGatt.GATT_SUCCESS) ? "SUCCESS" : "FAIL(status=" + status + ")";
        writeLine("[GATT-WRITE] " + charName + " | status=" + statusStr + " | block=" + blockNum);
    }

    /**
     * Log BLE write callback without block number.
     */
    public void logGattWriteCallback(String charName, int status) {
        String statusStr = (status == BluetoothGatt.GATT_SUCCESS) ? "SUCCESS" : "FAIL(status=" + status + ")";
        writeLine("[GATT-WRITE] " + charName + " | status=" + statusStr);
    }

    // ──────────────────────────────────────
    //  Heartbeat
    // ──────────────────────────────────────

    public void logHeartbeatStarted() {
        writeLine("[HEARTBEAT] Started");
    }

    public void logHeartbeatStopped() {
        writeLine("[HEARTBEAT] Stopped");
    }

    // ──────────────────────────────────────
    //  State machine transitions
    // ──────────────────────────────────────

    public void logStateChange(String newState, String detail) {
        writeLine("[STATE] " + newState + (detail != null ? " | " + detail : ""));

    }

    // ──────────────────────────────────────
    //  Progress (every 10%)
    // ──────────────────────────────────────

    public void logProgress(int percent, int sentPkt, int totalPkt) {
        // Same sampling as the download progress: only multiples of 10 are written, and repeated
        // values are written again.
        if (percent % 10 == 0) {
            writeLine("[PROGRESS] " + percent + "% (" + sentPkt + "/" + totalPkt + " packets)");
        }
    }

    // ──────────────────────────────────────
    //  Timeout / error
    // ──────────────────────────────────────

    public void logTimeout(String phase) {
        writeLine("[TIMEOUT] " + phase);

    }

    public void logCancelled() {
        writeLine("[CANCELLED] User cancelled OTA upgrade");

    }

    public void logError(String phase, String error) {
        writeLine("[ERROR] " + phase + " | " + error);

    }

    // ──────────────────────────────────────
    //  BLE characteristic properties
    // ──────────────────────────────────────

    public void logCharacteristicProperties(String charName, String uuid, int properties) {
        // Example: properties 0x1A (READ 0x02, WRITE 0x08, NOTIFY 0x10) gives "props=[READ WRITE
        // NOTIFY] raw=0x001A"; trim drops the trailing space left by the last name.
        StringBuilder props = new StringBuilder();
        if ((properties & android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ) != 0) props.append("READ ");
        if ((properties & android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) props.append("WRITE ");
        if ((properties & android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) props.append("WRITE_NO_RESP ");
        if ((properties & android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) props.append("NOTIFY ");
        if ((properties & android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) props.append("INDICATE ");
        writeLine("[BLE-CHAR] " + charName + " uuid=" + uuid
                + " props=[" + props.toString().trim() + "]"
                + " raw=0x" + String.format("%04X", properties));
    }

    // ──────────────────────────────────────
    //  Utility: get log file for sharing
    // ──────────────────────────────────────

    public File getLogFile() {
        // Builds the path without opening or creating the file, so it can be handed out before
        // anything has been written.
        ensureDirectory();
        if (logFile == null) {
            logFile = new File(logDirectory, FILE_NAME);
        }
        return logFile;
    }

    public File getLogDirectory() {
        ensureDirectory();
        return logDirectory;
    }

    /**
     * Delete the current log file.
     */
    public void clearLog() {
        // The writer is closed first so the file can be deleted; the next writeLine then creates a
        // new file. ota_log_prev.txt is left in place.
        flushAndClose();
        File f = getLogFile();
        if (f.exists()) {
            //noinspection ResultOfMethodCallIgnored
            f.delete();
        }
    }

    // ══════════════════════════════════════
    //  Private helpers
    // ══════════════════════════════════════

    private void ensureDirectory() {
        // Also re-resolves when the directory was removed after first use, then recreates it.
        if (logDirectory == null || !logDirectory.exists()) {
            Context ctx = context != null ? context : App.getInstance();
            // Without a context from init or App the directory stays as it was, which may be null.
            if (ctx == null) return;

            logDirectory = new File(ctx.getExternalFilesDir(null), DIR_NAME);
            if (!logDirectory.exists()) {
                //noinspection ResultOfMethodCallIgnored
                logDirectory.mkdirs();
            }
        }
    }

    private synchronized void ensureWriter() {
        try {
            // Closing first keeps a previously opened writer from being replaced while it is still
            // open.
            flushAndClose();
            ensureDirectory();

            logFile = new File(logDirectory, FILE_NAME);
            // If file exceeds max size, move it to a backup and start a new file
            if (logFile.exists() && logFile.length() > MAX_FILE_SIZE) {
                // Only one backup is kept: any older backup is deleted before the current file is
                // renamed onto its name.
                File backup = new File(logDirectory, "ota_log_prev.txt");
                if (backup.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    backup.delete();
                }
                //noinspection ResultOfMethodCallIgnored
                logFile.renameTo(backup);
                // A fresh File for the same path; the renamed file now lives under the backup
                // name.
                logFile = new File(logDirectory, FILE_NAME);
            }

            fileWriter = new FileWriter(logFile, true); // append mode
        } catch (IOException ignored) {
        }
    }

    /**
     * Each line is flushed right away, so the file stays current even if the process stops partway
     * through an update.
     */
    private synchronized void writeLine(String line) {
        try {
            if (fileWriter == null) {
                ensureWriter();
            }
            if (fileWriter != null) {
                String timestamp = sdf.format(new Date());
                fileWriter.write(timestamp + "  " + line + "\n");
                fileWriter.flush();
            }
        } catch (IOException ignored) {
            // Drop the writer on IO failure so the next write reopens it
            fileWriter = null;
        }
    }

    /**
     * Setting the field to null after closing is what tells writeLine to reopen the file on the
     * next call.
     */
    private synchronized void flushAndClose() {
        try {
            if (fileWriter != null) {
                fileWriter.flush();
                fileWriter.close();
                fileWriter = null;
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns "unknown" when there is no context or when the package lookup throws; a null
     * versionName is returned as it is.
     */
    private String getAppVersion() {
        try {
            Context ctx = context != null ? context : App.getInstance();
            if (ctx != null) {
                android.content.pm.PackageInfo pi = ctx.getPackageManager()
                        .getPackageInfo(ctx.getPackageName(), 0);
                return pi.versionName;
            }
        } catch (Exception ignored) {
        }
        return "unknown";
    }

    /**
     * Example: bytes {0x0A, 0xFF} give "0A FF"; an empty array gives an empty string.
     */
    private static String bytesToHex(byte[] bytes) {
        if (bytes == null) return "(null)";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Any type not listed here is reported as UNKNOWN.
     */
    private static String getResponseTypeName(int type) {
        switch (type) {
            case 0x74: return "READY/ACK";
            case 0x10: return "BLOCK_CONFIRMED";
            case 0x7F: return "ERROR";
            case 0x77: return "TRANSFER_COMPLETE";
            default:   return "UNKNOWN";
        }
    }

    private static String getErrorCodeName(int code) {
        switch (code) {
            case 1: return "Software not match";
            case 2: return "Vehicle Moving";
            case 3: return "Shift to Neutral";
            case 4: return "Unstable Power Supply Voltage";
            case 5: return "Invalid Packet Format";
            case 6: return "Packet Sequence Error";
            case 7: return "Checksum Error";
            case 8: return "Communication Timeout";
            default: return "Unknown(" + code + ")";
        }
    }

    /**
     * Example: 125400 ms gives sec 125, then min 2 and sec 5, so the output is "2m5s (125400ms)".
     */
    private static String formatDuration(long ms) {
        long sec = ms / 1000;
        long min = sec / 60;
        sec = sec % 60;
        return String.format(Locale.US, "%dm%ds (%dms)", min, sec, ms);
    }
}
