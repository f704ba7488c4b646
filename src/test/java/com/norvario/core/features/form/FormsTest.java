/*
 * Covers the form feature from end to end. Submit runs required and format checks, and a valid
 * submit hands the answers to a share chooser and closes the form. The answers are kept and filled
 * back in when the form reopens. The tests also cover closed or unreachable forms, and forms that
 * other screens open with a field already filled. Fields are found by their visible label through
 * field(), and after Submit each test waits up to five seconds for the chooser to start.
 */
package com.norvario.core.features.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.stub.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** F7 forms: answered, checked and shared as FormExportFragment does; opened from other screens. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /** The input under a field's label. */
    static TextView field(ManifestActivity a, String label) {
        // Finds the label's TextView and searches its parent row, first for an editable field,
        // then for a text view; if the label is absent, find returns null and getParent throws.
        View row = (View) Phone.find(a.getWindow().getDecorView(), label).getParent();
        return row.findViewById(R.id.section_text_field) != null ? row.findViewById(R.id.section_text_field) : row.findViewById(R.id.section_text_view);
    }

    @Test
    public void aTipIsCheckedThenSharedAndKeptForNextTime() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "tip");
        assertNotNull(Phone.find(Phone.dialog(), "Tips are not monitored around the clock. If this is an emergency, call 911."));
        assertTrue(Phone.texts(a).containsAll(List.of("Submit a Tip", "Images Uploaded: 0/3", "Thank you for helping keep Marlow County safe.")));

        Phone.tap(a, "Submit");
        // The first Submit with every field blank flags the required fields, and Location is
        // checked as one example.
        assertEquals(a.getString(R.string.form_required), String.valueOf(field(a, "Location *").getError()));
        field(a, "When did it happen? *").setText("6/1/2026 6:00 PM");
        field(a, "Location *").setText("Main St and 3rd Ave");
        field(a, "What happened? *").setText("A car parked across the hydrant all week.");
        // A bare email prefix and a phone made of letters pass the required check but fail the
        // format checks, while Location's error clears now that it is filled.
        field(a, "Email").setText("tipster@");
        field(a, "Phone").setText("call me");
        Phone.tap(a, "Submit");
        assertEquals(a.getString(R.string.form_email), String.valueOf(field(a, "Email").getError()));
        assertEquals(a.getString(R.string.form_number), String.valueOf(field(a, "Phone").getError()));
        assertNull(field(a, "Location *").getError());

        // An empty optional email is accepted and shows up in the shared text as "Email= ".
        field(a, "Email").setText("");
        field(a, "Phone").setText("5550100");
        Phone.tap(a, "Submit");
        Phone.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        // The started activity is a chooser, and the real share intent is its EXTRA_INTENT; its
        // text lists answers as label=value, including a tip type this test never set.
        Intent shared = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Type of tip=Drug activity") && text.contains("Location=Main St and 3rd Ave") && text.contains("Email= "));
        assertFalse(Phone.top(a) instanceof FormFragment);

        Phone.open(a, "tip");
        // Reopening the form refills the answers from the last submit.
        assertEquals("Main St and 3rd Ave", field(a, "Location *").getText().toString());
        assertEquals("5550100", field(a, "Phone").getText().toString());
        // shown again (as a tab is), the form flagged for 911 offers the call
        Phone.top(a).setUserVisibleHint(true);
        assertNotNull(Phone.find(Phone.dialog(), "Call 911"));
    }

    @Test
    public void aKeptAnswerWithAnAmpersandOrFromAnOlderFormRefillsTheForm() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "tip");
        field(a, "When did it happen? *").setText("6/1/2026 6:00 PM");
        // An ampersand and an equals sign must survive the round trip, because the kept answers
        // are stored as a query-style string, like the cached value set below.
        field(a, "Location *").setText("Main St & 3rd Ave");
        field(a, "What happened? *").setText("Cars at 3rd=Main all week.");
        Phone.tap(a, "Submit");
        Phone.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Phone.open(a, "tip");
        assertEquals("Main St & 3rd Ave", field(a, "Location *").getText().toString());
        assertEquals("Cars at 3rd=Main all week.", field(a, "What happened? *").getText().toString());

        // an answer kept from an older tip form, which had one field
        a.transactionCoordinator.cache("formCache", "query", "category=Theft&&");
        Phone.open(a, "tip");
        assertTrue(Phone.texts(a).contains("Theft"));
    }

    @Test
    public void aClosedOrMissingFormCannotBeAnswered() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "communitySurvey");
        // A closed form shows its message in a dialog and offers no Submit, and OK on that dialog
        // leaves the form.
        assertNotNull(Phone.find(Phone.dialog(), "The community survey is closed. Thank you to everyone who took part."));
        assertNull(Phone.find(a.getWindow().getDecorView(), "Submit"));
        assertTrue(Phone.tap(Phone.dialog(), "OK"));
        assertFalse(Phone.top(a) instanceof FormFragment);

        // When the feature's url names no form, opening fails and the form screen must not stay on
        // top.
        a.getManifest().getFeatures().get("tip").setUrl("no-such-form");
        Phone.open(a, "tip");
        assertFalse(Phone.top(a) instanceof FormFragment);
    }

    @Test
    public void otherScreensOpenTheirFormsThroughTheFormFeature() throws Exception {
        ManifestActivity a = Phone.start();
        // Each screen's Fill Out Form copies the chosen item's title into the form's Person
        // involved field.
        Phone.open(a, "offenderTips");
        Phone.tap(a, "Doe, Jonathan R.");
        Phone.tap(a, "Fill Out Form");
        assertEquals("Doe, Jonathan R.", field(a, "Person involved").getText().toString());

        Phone.open(a, "news");
        Phone.tap(a, "County Fair Opens Saturday");
        Phone.tap(a, "Fill Out Form");
        assertEquals("County Fair Opens Saturday", field(a, "Person involved").getText().toString());
        Phone.open(a, "prepare");
        Phone.tap(a, "Build a Kit");
        Phone.tap(a, "Fill Out Form");
        assertEquals("Build a Kit", field(a, "Person involved").getText().toString());

        Phone.open(a, "narcan");
        // The begin button gets its click listener only after the screen loads, so the test waits
        // for the listener before clicking and then waits for the report form's title.
        View begin = a.findViewById(R.id.narcan_begin);
        Phone.waitFor(begin::hasOnClickListeners, 5000);
        begin.performClick();
        Phone.waitFor(() -> Phone.texts(a).contains("Naloxone Use Report"), 5000);
        assertTrue(Phone.top(a) instanceof FormFragment);
    }
}
