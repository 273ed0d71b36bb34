/*
 * Drives the system DownloadManager for one tracked download at a time, opens files through a
 * FileProvider, and offers helpers for URL encoding and reading files. downloadFile stores the
 * context, manager, URL, file name and listener in static fields, then either enqueues a request
 * and saves its id in default shared preferences under the file name, or queries the id already
 * saved there. queryDownloadStatus reads those same fields, so it needs a prior downloadFile call.
 * A finished download reports its path under the app's external files directory to the listener.
 */
package com.teltario.ultradrivecloud.cn.util;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.teltario.ultradrivecloud.cn.widget.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;

public class FileUtil {

    /**
     * Static state shared by downloadFile, loadFile and queryDownloadStatus; each downloadFile
     * call overwrites it, so only the latest download is tracked.
     */
    private static DownloadManager mDownloadManager;
    private static Context mContext;
    private static SharedPreferences mSharedPreferences;

    private static String mUrl;
    /**
     * Also the shared preferences key under which the download id is saved.
     */
    public static String mFileName;
    private static OnDownLoadListener mOnDownLoadListener;


    /**
     * Without a listener, a saved id for this file name means a download was already enqueued, so
     * its status is checked instead of enqueuing it again.
     */
    public static void downloadFile(Context context, DownloadManager downloadManager, String url, String fileName) {
        mContext = context;
        mDownloadManager = downloadManager;
        mFileName = fileName;
        mUrl = url;
        mOnDownLoadListener = null;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (!mSharedPreferences.contains(mFileName)) {
            // 如果偏好不含有下载ID的键值对则进行下载操作
            loadFile();
        } else {
            // 如果含有下载ID的键值对则进行查询下载情况的操作
            queryDownloadStatus();
        }
    }

    /**
     * The saved id is removed first, so the contains check below is false and this call enqueues a
     * new download.
     */
    public static void downloadFile(Context context, DownloadManager downloadManager, String url, String fileName, OnDownLoadListener onDownLoadListener) {
        mContext = context;
        mDownloadManager = downloadManager;
        mFileName = fileName;
        mUrl = url;
        mOnDownLoadListener = onDownLoadListener;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // 清除已保存的下载ID
        mSharedPreferences.edit().remove(mFileName).commit();

        if (!mSharedPreferences.contains(mFileName)) {
            // 如果偏好不含有下载ID的键值对则进行下载操作
            loadFile();
        } else {
            // 如果含有下载ID的键值对则进行查询下载情况的操作
            queryDownloadStatus();
        }
    }

    /**
     * 开始下载
     */
    private static void loadFile() {
        // 初始化下载路径
        Uri resource = Uri.parse(mUrl);
        // 创建请求
        DownloadManager.Request request = new DownloadManager.Request(resource);
        // 设置下载网络类型：允许Wifi网络和蜂窝网络
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // 设置通知栏的提示消息，下载中和下载完成后都显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 设置漫游状态下是否可以下载
        request.setAllowedOverRoaming(false);
        // The MIME type comes from the URL's extension; getMimeTypeFromExtension returns null for
        // an extension it does not know.
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mUrl)));
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        // 在App应用专属目录：sdcard/Android/data/<application package>/files 下创建一个文件
        request.setDestinationInExternalFilesDir(mContext, null, mFileName);
        // 设置下载中通知栏提示的标题
        request.setTitle("file download");
        // 设置下载中通知栏提示的介绍
        request.setDescription("file downloadding");

        // 将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的ID，通过该ID可以取消任务，重启任务等操作。
        // 下载ID
        long downloadId = mDownloadManager.enqueue(request);
        // 把下载ID键值对放进偏好中，好让其他地方可以随时取出下载ID
        mSharedPreferences.edit().putLong(mFileName, downloadId).commit();
    }


    /**
     * The dialog is built on mContext, so it uses the context from the latest downloadFile call,
     * and both buttons do nothing beyond closing it.
     */
    private static void fileDownloadError() {
        CustomDialog.create(mContext)
                .setTitle("OTA fialed")
                .setMessage("file download failed")
                .setCancelText("Cancel")
                .setConfirmText("Confirm")
                .setCancelClickListener(dialog -> {
                })
                .setConfirmClickListener(dialog -> {
                })
                .show();
    }

    /**
     * 查询下载状态
     */
    public static void queryDownloadStatus() {
        // The filter uses the id saved under mFileName, with 0 when none is saved.
        DownloadManager.Query query = new DownloadManager.Query();
        mSharedPreferences.getLong(mFileName, 0L);
        query.setFilterById(mSharedPreferences.getLong(mFileName, 0));
        Cursor c = mDownloadManager.query(query);
        // When no download matches the id, the cursor is empty and no action is taken.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // 下载暂停
                case DownloadManager.STATUS_PAUSED:
                    // Paused and pending are both shown as a failure. Running does nothing and
                    // keeps the id, so a later query can check again.
                    fileDownloadError();
                    break;
                // 下载延迟
                case DownloadManager.STATUS_PENDING:
                    fileDownloadError();
                    break;
                // 正在下载
                case DownloadManager.STATUS_RUNNING:
                    break;
                // 下载完成
                case DownloadManager.STATUS_SUCCESSFUL:
                    // 下载完成，回调文件路径
                    File folder = mContext.getExternalFilesDir(null);
                    // getExternalFilesDir returns null when external storage is unavailable; then
                    // nothing is reported.
                    if (folder != null) {
                        // Rebuilds the destination that loadFile set with
                        // setDestinationInExternalFilesDir, for example the files directory plus
                        // "/update.apk".
                        String path = folder.getAbsolutePath() + "/" + mFileName;
                        File file = new File(path);
                        if (file.exists()) {
                            // mOnDownLoadListener is set only by the overload of downloadFile that
                            // takes a listener; the other overload clears it.
                            if (mOnDownLoadListener != null) {
                                mOnDownLoadListener.onComplete(path);
                            }
                        } else {
                            // The file is gone after completing, so the id is dropped and the next
                            // downloadFile call without a listener enqueues again.
                            mSharedPreferences.edit().remove(mFileName).commit();
                        }
                    }
                    break;
                // 下载失败
                case DownloadManager.STATUS_FAILED:
                    // 删除下载任务及其下载ID
                    mDownloadManager.remove(mSharedPreferences.getLong(mFileName, 0));
                    // The failed task is removed from DownloadManager and its id is dropped, so
                    // the next call starts a fresh download.
                    mSharedPreferences.edit().remove(mFileName).commit();
                    break;
            }
        }
        c.close();
    }

    /**
     * Opens the file in a viewer picked by its extension-based type; FileProvider needs a provider
     * with this authority declared for the app, or getUriForFile throws.
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // 根据文件后缀名获得基本MIME类型
        String type = getMIMEType(file);
        // Lets the receiving viewer read the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri contentUri = FileProvider.getUriForFile(context, "com.teltario.ultradrivecloud.cn.update.provider", file);
        intent.setDataAndType(contentUri, type);
        context.startActivity(intent);
    }

    private static String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        /* 依扩展名的类型决定MimeType */
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
                end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio/*";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video/*";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
                end.equals("jpeg") || end.equals("bmp")) {
            type = "image/*";
        } else if (end.equals("wps")) {
            type = "application/vnd.ms-works";
        } else if (end.equals("doc")) {
            type = "application/msword";
        } else if (end.equals("docx")) {
            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (end.equals("txt")) {
            type = "text/plain";
        } else if (end.equals("pdf")) {
            type = "application/pdf";
        } else if (end.equals("pptx")) {
            type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (end.equals("xlsx") || end.equals("xls")) {
            type = "application/vnd.ms-excel";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else if (end.equals("chm")) {
            type = "application/x-chm";
        } else if (end.equals("zip") || end.equals("rar")) {
            type = "application/rar";
        } else {
            type = "*";
        }
        //如果无法直接打开，跳出列表由用户选择
        if (type.equals("*")) {
            type += "/*";
        }
        return type;
    }

    public static void openFiles(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri fileUri = FileProvider.getUriForFile(context, "com.teltario.ultradrivecloud.cn.update.provider", file);

        String fileSuffix = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileSuffix);
        intent.setDataAndType(fileUri, type);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // 无法按具体类型打开时，改用通配类型由用户选择
            intent.setDataAndType(fileUri, "*/*");
            // The retry is not wrapped, so a second failure reaches the caller.
            context.startActivity(intent);
        }

    }

    /**
     * 跳转到系统下载管理器设置DownloadManager
     */
    public static void enableDownloadManager(Context context) {
        // Opens the app details screen of the downloads provider so the user can re-enable it; if
        // no activity handles that, it falls back to the list of all applications.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:com.android.providers.downloads"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /*
     *  对url中文进行GB2312编码
     * */
    public static String encodeGB(String string) {
        // 按"/"分段，对除第一段外的每段进行编码
        String[] split = string.split("/");
        for (int i = 1; i < split.length; i++) {
            try {
                split[i] = URLEncoder.encode(split[i], "GB2312");
            } catch (UnsupportedEncodingException e) {
            }
            split[0] = split[0] + "/" + split[i];
        }
        // URLEncoder encodes spaces as "+", which becomes %20 here; a literal plus is already %2B,
        // so it is untouched.
        split[0] = split[0].replaceAll("\\+", "%20");
        return split[0];
    }

    /**
     * Receives the absolute path of a completed download; only queryDownloadStatus calls it.
     */
    public interface OnDownLoadListener {
        void onComplete(String path);
    }

    /**
     * 将文件转化为Base64字符串
     *
     * @param filePath
     * @return
     * @throws IOException
     */
    public static String fileToBase64(String filePath) throws IOException {
        FileInputStream fis = new FileInputStream(filePath);
        // The file is read in 1 MiB chunks, but the whole content and then its Base64 string are
        // both held in memory.
        byte[] buffer = new byte[1048576];// 读取的缓冲区
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int n = 0;
        while ((n = fis.read(buffer)) != -1) {
            bos.write(buffer, 0, n);
        }

        fis.close();
        bos.close();

        // 转化为Base64字符串
        return Base64.getEncoder().encodeToString(bos.toByteArray());
    }

    public static byte[] fileToByteArray(File file) throws IOException {
        // The array is sized from file.length() at call time, cast to int.
        byte[] fileBytes = new byte[(int) file.length()];
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            fileInputStream.read(fileBytes);
        }
        return fileBytes;
    }

}
