// Stand-in for the device camera (there is none here): taking a picture hands over the image file
// named by the system property "camera.image" (default: a QR code sample, stubs/data/qr/link.png).
package com.norvario.core.stub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;

public final class Camera {

    public static final String IMAGE_PROPERTY = "camera.image";
    public static final String DEFAULT_IMAGE = "stubs/data/qr/link.png";

    public interface PictureCallback {
        void onPicture(Bitmap picture);

        void onError(String error);
    }

    private Camera() {
    }

    /** Delivers the picture (or why there is none) later on the main looper. */
    public static void takePicture(PictureCallback callback) {
        String path = System.getProperty(IMAGE_PROPERTY, DEFAULT_IMAGE);
        Bitmap picture = null;
        try (FileInputStream in = new FileInputStream(path)) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException ignored) {
        }
        final Bitmap taken = picture;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (taken != null) {
                callback.onPicture(taken);
            } else {
                callback.onError("No picture: cannot read " + path);
            }
        });
    }
}
