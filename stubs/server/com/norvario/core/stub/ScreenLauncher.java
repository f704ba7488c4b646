package com.norvario.core.stub;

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

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the host's part only. Starts the stand-in back end, launches ManifestActivity
 * under Robolectric (the phone's stand-in), lets it load the manifest and draw its home, then
 * optionally runs the feature named by -Dopen (a feature key of the manifest) or taps the view
 * showing the text -Dtap, prints the texts on screen and saves the window as target/screen.png.
 * -Dmanifest=FILE serves another sample manifest of stubs/www at the manifest feed URL.
 * -Dpush=EXTRAS taps a push notification with these extras instead (see Phone.push);
 * -Dqualifiers=Q adds resource qualifiers (mcc999: the newer push, stubs/res/values-mcc999).
 * Not a test: `mvn -q test-compile exec:exec@start [-Dopen=KEY | -Dtap=TEXT | -Dpush=EXTRAS] [-Dmanifest=FILE] [-Dqualifiers=Q]`.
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
        if (!System.getProperty("qualifiers", "").isEmpty()) RuntimeEnvironment.setQualifiers("+" + System.getProperty("qualifiers"));
        ManifestActivity activity = Phone.start();
        String open = System.getProperty("open", "");
        String tap = System.getProperty("tap", "");
        String push = System.getProperty("push", "");
        if (!push.isEmpty()) {
            Phone.push(activity, push);
        } else if (!open.isEmpty()) {
            if (activity.getManifest().getFeatures().get(open) == null) throw new IllegalArgumentException("no feature " + open + " in the manifest");
            Phone.open(activity, open);
        } else if (!tap.isEmpty() && !Phone.tap(activity, tap)) {
            throw new IllegalArgumentException("nothing shows " + tap);
        }
        Phone.settle(2000);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        for (String text : Phone.texts(activity)) System.out.println("  " + text);
    }
}
