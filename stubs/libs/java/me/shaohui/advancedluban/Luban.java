/*
 * Stand-in for me.shaohui.advancedluban (not served): compresses an image file to a JPEG in the
 * app's cache, lowering the quality (then the size) until it fits the maximum size in KB, on a
 * background thread, and reports on the main thread.
 */
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Unlike the library, which runs the work on RxJava schedulers and also offers asObservable(),
 * each launch here starts its own thread. The gear here only picks the starting JPEG quality: 85
 * for THIRD_GEAR, 60 otherwise.
 */
public class Luban {
    public static final int THIRD_GEAR = 3;

    private final Context context;
    private final File source;
    private int gear = THIRD_GEAR;
    private int maxSizeKb = 0;

    private Luban(Context context, File source) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.source = source;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context, file);
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public Luban setMaxSize(int maxSizeKb) {
        this.maxSizeKb = maxSizeKb;
        return this;
    }

    public void launch(OnCompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(() -> {
            try {
                File out = compressNow();
                main.post(() -> listener.onSuccess(out));
            } catch (Throwable e) {
                main.post(() -> listener.onError(e));
            }
        }, "luban").start();
    }

    private File compressNow() throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        int quality = gear == THIRD_GEAR ? 85 : 60;
        byte[] bytes = encode(bitmap, quality);
        while (maxSizeKb > 0 && bytes.length > maxSizeKb * 1024 && quality > 10) {
            quality -= 10;
            bytes = encode(bitmap, quality);
        }
        while (maxSizeKb > 0 && bytes.length > maxSizeKb * 1024 && bitmap.getWidth() > 16) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, Math.max(1, bitmap.getHeight() / 2), true);
            bytes = encode(bitmap, quality);
        }
        File out = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(bytes);
        }
        return out;
    }

    private static byte[] encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }
}
