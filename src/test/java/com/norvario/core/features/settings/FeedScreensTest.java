package com.norvario.core.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.MainLooperWait;
import com.norvario.core.R;
import com.norvario.core.features.qr_reader.QRReaderFragment;
import com.norvario.core.features.reminders.ReminderDetailFragment;
import com.norvario.core.features.reminders.ReminderFragment;
import com.norvario.core.stub.Camera;
import com.norvario.core.stub.StubServer;
import com.norvario.core.utility.OCVArgs;

import java.io.FileInputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The QR reader decodes the camera's picture and acts on it; reminders are added from the feed's
 * template, checked, kept and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedScreensTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    @After
    public void defaultPicture() {
        System.clearProperty(Camera.IMAGE_PROPERTY);
    }

    static Bitmap picture(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void qrReaderDecodesAndActsOnTheCode() throws Exception {
        assertEquals("BOOTH-FM-02", QRReaderFragment.decode(picture("stubs/data/qr/booth.png")));
        assertEquals("about", QRReaderFragment.decode(picture("stubs/data/qr/feature.png")));
        assertNull(QRReaderFragment.decode(picture("stubs/www/cdn.appvendor.example/apps/demo/public/images/gallery1.png")));

        SettingsHost host = SettingsHost.start();
        host.open(QRReaderFragment.newInstance(host, new OCVArgs("title", "Scan")));
        MainLooperWait.until(() -> shadowOf(host).peekNextStartedActivity() != null, 5_000);
        assertEquals("https://www.vendor-home.example/events", shadowOf(host).getNextStartedActivity().getDataString());

        System.setProperty(Camera.IMAGE_PROPERTY, "stubs/data/qr/text.png");
        host.findViewById(R.id.qr_scan).performClick();
        TextView result = host.findViewById(R.id.qr_result);
        MainLooperWait.until(() -> result.getText().toString().startsWith("Welcome"), 5_000);
        assertEquals("Welcome to the Spring Safety Expo! Visit 4 booths to enter the raffle.", result.getText().toString());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void remindersAreAddedCheckedKeptAndDeleted() {
        SettingsHost host = SettingsHost.start();
        OCVArgs args = new OCVArgs("title", "Reminders");
        args.put("feed", SettingsFeedsTest.PUBLIC + "reminders.json");
        ReminderFragment reminders = host.open((ReminderFragment) ReminderFragment.newInstance(args, host));
        RecyclerView list = SettingsScreensTest.list(host, R.id.reminders, 0);

        host.findViewById(R.id.reminder_add).performClick();
        MainLooperWait.until(() -> host.fragmentCoordinator.getFragStack().peek() instanceof ReminderDetailFragment, 5_000);
        View form = host.fragmentCoordinator.getFragStack().peek().view;
        ViewGroup fields = form.findViewById(R.id.reminder_fields);
        // label + input per item; the layout's "pharmacy" has no item and is left out
        assertEquals(9, fields.getChildCount());
        form.findViewById(R.id.reminder_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\nMedication\nDose"));
        ((EditText) fields.getChildAt(1)).setText("Lisinopril");
        ((EditText) fields.getChildAt(3)).setText("10 mg");
        MainLooperWait.until(() -> true, 100);
        form.findViewById(R.id.reminder_save).performClick();

        MainLooperWait.until(() -> host.fragmentCoordinator.getFragStack().peek() == reminders, 5_000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Medication Reminder", ((TextView) SettingsScreensTest.row(list, 0).findViewById(R.id.reminder_title)).getText().toString());
        assertEquals(1, reminders.saved().size());
        assertEquals("10 mg", reminders.saved().get(0).getCustomItems().get("dose").getValue());

        SettingsScreensTest.row(list, 0).findViewById(R.id.reminder_close).performClick();
        ((androidx.appcompat.app.AlertDialog) com.norvario.core.dialog.OCVDialog.currentDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooperWait.until(() -> ((RecyclerView) host.findViewById(R.id.reminders)).getAdapter().getItemCount() == 0, 5_000);
        assertEquals(0, reminders.saved().size());
    }
}
