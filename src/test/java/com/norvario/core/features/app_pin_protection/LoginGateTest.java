/*
 * Robolectric tests of the login gate placed in front of the app when the stub manifest named by
 * the stub.manifest system property asks for a PIN or a username and password. Each test logs in
 * by filling the two fields and tapping Log In, then checks whether the fragment stack shows the
 * login screen or the home alone. Each new activity from Phone.start stands for a relaunch, which
 * is where remembered credentials are checked. The @After method clears the property and
 * reconnects, because tests switch manifests and go offline.
 */
package com.norvario.core.features.app_pin_protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.amplifyframework.analytics.AnalyticsCategory;
import com.amplifyframework.analytics.AnalyticsEvent;
import com.norvario.core.R;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;
import com.norvario.core.stub.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pushservice.PushService;

/** E2 login (PIN and cognito), E3 remembered PIN, S7 sign out, Back on the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LoginGateTest {

    @After
    public void reset() {
        // Without clearing the property, the next test would start with this test's login
        // manifest.
        System.clearProperty("stub.manifest");
        Phone.connect();
    }

    static void logIn(ManifestActivity a, String user, String password) {
        a.<EditText>findViewById(R.id.edit_username).setText(user);
        a.<EditText>findViewById(R.id.edit_password).setText(password);
        Phone.tap(a, "Log In");
    }

    static boolean atLogin(ManifestActivity a) {
        // Only the top of the fragment stack is checked, so the login screen counts even with
        // other fragments under it.
        return a.fragmentCoordinator.getFragStack().peek() instanceof PinProtectionFragment;
    }

    static boolean atHome(ManifestActivity a) {
        // Home means the home fragment alone on the stack; a home with any screen opened over it
        // does not count.
        return a.fragmentCoordinator.getFragStack().size() == 1 && a.fragmentCoordinator.getFragStack().peek() instanceof ManifestFragment;
    }

    @Test
    public void pinLoginIsRememberedUntilSignOut() throws Exception {
        System.setProperty("stub.manifest", "manifest_login.json");
        ManifestActivity a = Phone.start();
        assertTrue(Phone.texts(a).containsAll(List.of("Request access", "Forgot your PIN?")));
        Phone.tap(a, "Request access");
        assertTrue(a.fragmentCoordinator.getFragStack().peek() instanceof WebviewFragment);
        a.onBackPressed();
        Phone.settle(500);
        Phone.tap(a, "Forgot your PIN?");
        assertEquals("https://www.norvario-county.example/staff/forgot-pin", shadowOf(a).getNextStartedActivity().getDataString());

        // A push registration is made before the failed login so the test can check that the
        // failure removes it, allowing up to ten seconds.
        PushService.getInstance().register("roads");
        logIn(a, "B-1042", "1234");
        assertEquals("Sign in unsuccessful, please check your credentials.", ShadowToast.getTextOfLatestToast());
        assertTrue(atLogin(a));
        Phone.waitFor(() -> PushService.getInstance().getRegistrations().isEmpty(), 10_000);
        // An empty user name with the right PIN is refused and the login screen stays.
        logIn(a, "", "4321");
        assertTrue(atLogin(a));
        logIn(a, "B-1042", "4321");
        assertTrue(atHome(a));

        // The new activity verifies the remembered PIN, shows a toast and goes straight to home
        // without the form.
        ManifestActivity again = Phone.start();
        assertEquals("PIN Verified.", ShadowToast.getTextOfLatestToast());
        assertTrue(atHome(again));
        Phone.open(again, "settings");
        assertTrue(Phone.tap(again, "Sign Out"));
        assertTrue(atLogin(Phone.start()));
    }

    @Test
    public void aChangedOrUncheckableRememberedPinAsksAgain() throws Exception {
        System.setProperty("stub.manifest", "manifest_login.json");
        ManifestActivity a = Phone.start();
        // The remembered PIN is overwritten with one that no longer verifies, so the next start
        // asks again with the changed-credentials toast.
        a.transactionCoordinator.cache("login", "pin", "9999");
        assertTrue(atLogin(Phone.start()));
        assertEquals("Your credentials have changed. Please log in again.", ShadowToast.getTextOfLatestToast());

        a.transactionCoordinator.cache("login", "pin", "4321");
        // With the correct PIN stored but no network, the start cannot check it and asks again
        // with a different message.
        Phone.online(false);
        assertTrue(atLogin(Phone.start()));
        assertEquals("Could not verify previous credentials. Please log in again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cognitoSignsInOnlyItsUsersAndBackLeaves() throws Exception {
        System.setProperty("stub.manifest", "manifest_cognito.json");
        ManifestActivity a = Phone.start();
        // The wrong password is refused with a toast about the connection, not the credentials.
        logIn(a, "demo", "tester5678");
        assertEquals("There was an error with sign in, please check your internet connection and try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(atLogin(a));
        logIn(a, "demo", "demo1234");
        assertTrue(atHome(a));
        // The last recorded analytics event must be the successful login, carrying the user name
        // as a property.
        List<AnalyticsEvent> events = AnalyticsCategory.recordedEvents();
        assertEquals("LoginSuccessful", events.get(events.size() - 1).getName());
        assertEquals("demo", events.get(events.size() - 1).getProperties().get("username"));

        // With this manifest a new start shows the login again, unlike the remembered PIN, and
        // Back from the login finishes the activity.
        ManifestActivity b = Phone.start();
        assertTrue(atLogin(b));
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }
}
