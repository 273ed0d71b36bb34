/*
 * Drives the profile picture flow. clickIvToTakePhoto shows the bottom sheet. Choice 0 asks for
 * the camera permission and then calls takePhoto, which creates a cache file, reports its path to
 * the listener and launches the camera intent. Choice 1 launches the image-only photo picker. The
 * caller's launchers receive the results. The caller can then shrink the picture with
 * bitmapFactory and write it back out with bitmapToFile.
 */
package com.teltario.ultradrivecloud.cn.util;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.calvemex.common.base.activity.BaseActivity;
import com.teltario.ultradrivecloud.cn.widget.BottomTakePhotoBean;
import com.teltario.ultradrivecloud.cn.widget.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Profile picture source: a bottom sheet offers the camera (after the camera permission) or the
 * photo picker, and the caller's launchers bring the result back.
 */
public class TakePhotoUtils {

    public interface TakePhotoListener {
        /**
         * The file the camera will write to, given before the camera starts.
         */
        void getPhotoPath(String path);
    }

    /**
     * The caller must register both launchers before the user can pick, because they are launched
     * from the sheet's callbacks.
     */
    public static void clickIvToTakePhoto(BaseActivity activity, boolean fromPopupActivity, TakePhotoListener listener,
                                          ActivityResultLauncher<Intent> cameraLauncher,
                                          ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher) {
        Dialog dialog = DialogUtil.makeTakePhotoDialog(activity, new BottomTakePhotoBean(new BottomTakePhotoBean.OnClickListener() {
            @Override
            public void onSelect(Dialog dialog, int index) {
                // The sheet is dismissed before the permission request or the picker opens.
                dialog.dismiss();
                if (index == 0) {
                    // The camera opens only from the permission callback, after CAMERA is granted.
                    RxPermissionUtils.getInstance().apply(activity, new RxPermissionUtils.PermissionCallBack() {
                        @Override
                        public void accept() {
                            takePhoto(activity, listener, cameraLauncher);
                        }
                    }, Manifest.permission.CAMERA);
                } else {
                    // Limited to images; the picked Uri comes back to photoPickerLauncher.
                    photoPickerLauncher.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        }), fromPopupActivity);
        DialogUtil.showDialog(dialog);
    }

    private static void takePhoto(Context context, TakePhotoListener listener, ActivityResultLauncher<Intent> cameraLauncher) {
        // The millisecond timestamp gives each shot its own file in the cache dir.
        File file = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        // The path is reported before launch, because the camera result carries no path and the
        // caller needs it to find the file.
        listener.getPhotoPath(file.getAbsolutePath());
        // The authority must match a FileProvider declared for the cache dir, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update.provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the Uri it is handed.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cameraLauncher.launch(intent);
    }

    /**
     * Decodes the picture at path, scaled down by powers of two until it fits the screen.
     */
    public static Bitmap bitmapFactory(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maxWidth = ScreenUtil.getPxWidth(context);
        int maxHeight = context.getResources().getDisplayMetrics().heightPixels;
        int sampleSize = 1;
        // Doubles the sample size while half the current size still reaches the screen size.
        // Example: a 4000×3000 photo on a 1080×2340 screen. 4000/2 ≥ 1080 gives 2. Then 4000/4 =
        // 1000 and 3000/4 = 750 both fall short, so the result is 2, decoding to 2000×1500.
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // decodeFile returns null if the file can't be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes bitmap to a file named name in the cache folder; null if it cannot be written.
     */
    public static File bitmapToFile(Context context, Bitmap bitmap, String name, Bitmap.CompressFormat format, int quality) {
        // An existing file with the same name is overwritten.
        File file = new File(context.getCacheDir(), name);
        try (OutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(format, quality, outputStream);
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
