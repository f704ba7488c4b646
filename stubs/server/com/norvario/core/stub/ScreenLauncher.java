package com.norvario.core.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the host's part only. Starts the stand-in back end, launches ManifestActivity
 * under Robolectric (the phone's stand-in), lets it load the manifest and draw its home, then
 * optionally runs the feature named by -Dopen (a feature key of the manifest) or taps the view
 * showing the text -Dtap, prints the texts on screen and saves the window as target/screen.png.
 * -Dmanifest=FILE serves another sample manifest of stubs/www at the manifest feed URL;
 * -Dlocate=LAT,LON puts the phone there, its user having allowed the app its location.
 * Not a test: `mvn -q test-compile exec:exec@start [-Dopen=KEY | -Dtap=TEXT] [-Dmanifest=FILE] [-Dlocate=LAT,LON]`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenLauncher {

    public static void main(String[] args) throws Exception {
        setIfAbsent("jdk.net.hosts.file", "stubs/hosts");
        setIfAbsent("javax.net.ssl.trustStore", StubServer.KEYSTORE.toString());
        setIfAbsent("javax.net.ssl.trustStorePassword", StubServer.PASSWORD);
        setIfAbsent("robolectric.usePreinstrumentedJars", "false");
        StubServer.start(); // before Robolectric puts Conscrypt first
        Result result = JUnitCore.runClasses(ScreenLauncher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void setIfAbsent(String key, String value) {
        if (System.getProperty(key) == null) System.setProperty(key, value);
    }

    @Test
    public void start() throws Exception {
        String[] locate = System.getProperty("locate", "").split(",");
        if (locate.length == 2) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ManifestActivity activity = Phone.start();
        if (locate.length == 2) Phone.locate(Double.parseDouble(locate[0]), Double.parseDouble(locate[1]));
        String open = System.getProperty("open", "");
        String tap = System.getProperty("tap", "");
        if (!open.isEmpty()) {
            if (activity.getManifest().getFeatures().get(open) == null) throw new IllegalArgumentException("no feature " + open + " in the manifest");
            Phone.open(activity, open);
        } else if (!tap.isEmpty() && !Phone.tap(activity, tap)) {
            throw new IllegalArgumentException("nothing shows " + tap);
        }
        Phone.settle(3000);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // a dialog has a window of its own: it is drawn over the screen, dimmed behind, centred
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        for (String text : Phone.texts(activity)) System.out.println("  " + text);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            for (String text : Phone.texts(dialog.getWindow().getDecorView())) System.out.println("  " + text);
        }
    }
}
