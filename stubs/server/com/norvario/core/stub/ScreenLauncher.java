package com.norvario.core.stub;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.runners.ManifestActionRunner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start: the host's part only. Starts the stand-in back end, launches ManifestActivity
 * under Robolectric (the phone's stand-in), lets it load the manifest and draw its home, then
 * optionally runs the feature named by -Dopen (a feature key of the manifest) or taps the view
 * showing the text -Dtap, prints the texts on screen and saves the window as target/screen.png.
 * Not a test: `mvn -q test-compile exec:exec@start [-Dopen=KEY | -Dtap=TEXT]`.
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

    /** Runs the main looper (and its clock) for a while, so downloads and delayed work finish. */
    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        StubServer.start();
        try (ActivityController<ManifestActivity> controller = Robolectric.buildActivity(ManifestActivity.class).setup()) {
            ManifestActivity activity = controller.get();
            settle(4000);
            String open = System.getProperty("open", "");
            String tap = System.getProperty("tap", "");
            if (!open.isEmpty()) {
                FeatureObject feature = activity.getManifest().getFeatures().get(open);
                if (feature == null) throw new IllegalArgumentException("no feature " + open + " in the manifest");
                ManifestActionRunner.getInstance(activity).runFeature(activity.getManifest(), feature, null);
            } else if (!tap.isEmpty()) {
                View target = find(activity.getWindow().getDecorView(), tap);
                if (target == null) throw new IllegalArgumentException("no view shows " + tap);
                while (target != null && !target.hasOnClickListeners()) target = (View) target.getParent();
                if (target != null) target.performClick();
            }
            settle(4000);
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
            printTexts(decor);
        }
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void printTexts(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
