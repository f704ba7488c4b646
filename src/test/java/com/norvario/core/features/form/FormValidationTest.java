package com.norvario.core.features.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvario.core.MainLooperWait;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.Field;
import com.norvario.core.models.Section;
import com.norvario.core.stub.StubServer;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The form rules through the app's own classes: required, empty and wrong fields, prefilling,
 * and the tip form sent to the stand-in back end.
 */
@RunWith(RobolectricTestRunner.class)
public class FormValidationTest {

    public static class Host extends CoordinatorActivity {
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    private static Field field(String id, String type, String subtype, boolean required) {
        Field f = new Field();
        f.setFieldID(id);
        f.setTitle(id);
        f.setType(type);
        f.setSubtype(subtype);
        f.setRequired(required);
        return f;
    }

    /** The input of a section's field (child 0 is the section title). */
    private static <T extends View> T input(SectionController c, int field, int id) {
        return c.getChildAt(field + 1).findViewById(id);
    }

    @Test
    public void emptyRequiredAndWrongFieldsShowTheirErrors() {
        CoordinatorActivity act = Robolectric.buildActivity(Host.class).setup().get();
        Section section = new Section();
        section.setTitle("About you");
        section.getFields().add(field("name", "0", "0", true));
        section.getFields().add(field("email", "0", "2", false));
        section.getFields().add(field("age", "0", "1", false));
        section.getFields().add(field("notes", "1", "0", true));
        section.getFields().add(field("when", "2", "0", true));
        Map<String, Object> data = new HashMap<>();
        SectionController c = new SectionController(act, section, data, new Pair<>("notes", "Seen near the park"));

        assertEquals("name *", ((TextView) input(c, 0, R.id.section_text)).getText().toString());
        EditText name = input(c, 0, R.id.section_text_field);
        EditText email = input(c, 1, R.id.section_text_field);
        EditText age = input(c, 2, R.id.section_text_field);
        TextView when = input(c, 4, R.id.section_text_view);
        assertEquals("Seen near the park", ((EditText) input(c, 3, R.id.section_text_field)).getText().toString());

        email.setText("ana.example.com");
        age.setText("4x2");
        assertFalse(c.submit());
        assertEquals(act.getString(R.string.form_required), String.valueOf(name.getError()));
        assertEquals(act.getString(R.string.form_email), String.valueOf(email.getError()));
        assertEquals(act.getString(R.string.form_number), String.valueOf(age.getError()));
        assertEquals(act.getString(R.string.form_required), String.valueOf(when.getError()));
        assertEquals("Seen near the park", data.get("notes"));

        name.setText("  Ana  ");
        email.setText("");
        age.setText("42");
        when.setText("6/1/2025 6:00 PM");
        assertTrue(c.submit());
        assertNull(name.getError());
        assertNull(email.getError());
        assertEquals("Ana", data.get("name"));
        assertFalse(data.containsKey("email"));
        assertEquals("42", data.get("age"));
    }

    @Test
    public void earlierAnswersFillTheFields() {
        CoordinatorActivity act = Robolectric.buildActivity(Host.class).setup().get();
        Section section = new Section();
        section.getFields().add(field("name", "0", "0", false));
        Field choice = field("choice", "3", "0", true);
        choice.getElements().add("Yes");
        choice.getElements().add("No");
        section.getFields().add(choice);
        Vector<Pair<String, String>> cached = new Vector<>();
        cached.add(new Pair<>("name", " "));
        cached.add(new Pair<>("choice", "No"));
        Map<String, Object> data = new HashMap<>();
        SectionController c = new SectionController(act, section, data, cached);
        // no section title: the fields are the only children
        assertEquals("", ((EditText) c.getChildAt(0).findViewById(R.id.section_text_field)).getText().toString());
        assertEquals("No", ((Spinner) c.getChildAt(1).findViewById(R.id.section_spinner)).getSelectedItem());
        assertTrue(c.submit());
        assertEquals("No", data.get("choice"));
    }

    @Test
    public void theTipFormIsSentOnceEveryFieldIsRight() {
        CoordinatorActivity act = Robolectric.buildActivity(Host.class).setup().get();
        final FormFragment form = FormFragment.newInstance(act, new OCVArgs(new SerialPair<>("form", "tip"),
                new SerialPair<>("autofillFieldID", "location"), new SerialPair<>("autofillFieldValue", "Main St and 3rd Ave")));
        act.fragmentCoordinator.newFragment(form);
        MainLooperWait.until(() -> !form.sectionControllers.isEmpty(), 10_000);

        // the 911 alert, the title, the autofilled field, the image section and the submit button
        assertEquals("Call 911", String.valueOf(((AlertDialog) OCVDialog.currentDialog).getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        assertEquals("Submit a Tip", form.header);
        SectionController incident = form.sectionControllers.get(0);
        assertEquals("Main St and 3rd Ave", ((EditText) input(incident, 2, R.id.section_text_field)).getText().toString());
        assertEquals("Images Uploaded: 0/3", ((TextView) form.findViewById(R.id.section_images_uploaded)).getText().toString());
        Button submit = form.findViewById(R.id.form_submit);
        assertEquals("Submit", submit.getText().toString());

        submit.performClick();
        assertEquals(act.getString(R.string.form_required), String.valueOf(((EditText) input(incident, 3, R.id.section_text_field)).getError()));

        ((TextView) input(incident, 1, R.id.section_text_view)).setText("6/1/2025 6:00 PM");
        ((EditText) input(incident, 3, R.id.section_text_field)).setText("A car parked across the hydrant all week.");
        EditText email = input(form.sectionControllers.get(1), 1, R.id.section_text_field);
        email.setText("tipster@");
        submit.performClick();
        assertEquals(act.getString(R.string.form_email), String.valueOf(email.getError()));

        email.setText("tipster@mail.example");
        submit.performClick();
        MainLooperWait.until(() -> OCVDialog.currentDialog instanceof AlertDialog && OCVDialog.currentDialog.isShowing()
                && act.getString(R.string.form_sent).equals(String.valueOf(((AlertDialog) OCVDialog.currentDialog).findViewById(android.R.id.message) == null ? ""
                : ((TextView) ((AlertDialog) OCVDialog.currentDialog).findViewById(android.R.id.message)).getText())), 10_000);
        assertEquals("Main St and 3rd Ave", form.data.get("location"));
        assertEquals("Drug activity", form.data.get("category"));
    }

    @Test
    public void aClosedFormShowsItsMessageAndNoSubmitButton() {
        CoordinatorActivity act = Robolectric.buildActivity(Host.class).setup().get();
        final FormFragment form = FormFragment.newInstance(act, new OCVArgs(new SerialPair<>("form", "https://cdn.appvendor.example/apps/demo/public/forms/community-survey.json")));
        act.fragmentCoordinator.newFragment(form);
        MainLooperWait.until(() -> form.form != null, 10_000);
        assertEquals(View.GONE, form.findViewById(R.id.form_submit).getVisibility());
        assertTrue(form.sectionControllers.isEmpty());
        TextView message = ((AlertDialog) OCVDialog.currentDialog).findViewById(android.R.id.message);
        assertEquals("The community survey is closed. Thank you to everyone who took part.", message.getText().toString());
    }
}
