/*
 * Robolectric tests of the survey and quiz feature. open replaces the feature's subtypes in the
 * manifest before opening it and waits for loading to end. view looks up ids in the fragment on
 * top of the stack, and answer walks the questions and taps the choices that ANSWERS assigns by
 * keyword. The tests cover the question counter, the progress bar, the score, the permission
 * prompt and the share intent for the score picture, retaking the quiz, a feed that holds no quiz,
 * and random drawing.
 */
package com.norvario.core.features.survey_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;
import com.norvario.core.stub.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/** F28: the survey / quiz, its score, and sharing a picture of it. */
@RunWith(RobolectricTestRunner.class)
public class SurveyQuizTest {
    /** A word of each question, then the answers marked. */
    static final String[][] ANSWERS = {{"water", "One gallon"}, {"kit", "Flashlight", "First aid kit", "Extra batteries"},
            {"tornado", "An interior room on the lowest floor"}, {"smoke", "Once a year"}};

    static <T extends View> T view(ManifestActivity a, int id) {
        // Searches only the top fragment's view, so a view left in a fragment below it is not
        // returned. Returns null when the top fragment has no view with that id.
        return a.fragmentCoordinator.getFragStack().peek().getView().findViewById(id);
    }

    static ManifestActivity open(String... subtypes) throws Exception {
        ManifestActivity a = Phone.start();
        // The subtypes replace the feature's list before it opens. An empty call opens the plain
        // quiz, and "quizSubmission" switches to grading on one press.
        a.getManifest().getFeatures().get("survey").setSubtypes(new ArrayList<>(List.of(subtypes)));
        Phone.open(a, "survey");
        // Allows up to 20_000 ms for the feed to load before any view is read.
        Phone.waitFor(() -> !a.isLoading(), 20_000);
        return a;
    }

    /** Answers every question as ANSWERS says, pressing Submit, and Next where grading stays. */
    static void answer(ManifestActivity a) {
        // The loop ends once the top fragment has no question view, as on the score screen.
        while (view(a, R.id.question) != null) {
            String question = ((TextView) view(a, R.id.question)).getText().toString();
            // Next stays hidden until Submit has been pressed.
            assertFalse(view(a, R.id.next).isShown());
            // A question that contains "meet" gets a typed answer instead of taps.
            if (question.contains("meet")) ((EditText) view(a, R.id.section_text_field_small)).setText("The oak tree");
            for (String[] answer : ANSWERS) {
                // For each ANSWERS row whose keyword appears in the question, the answers from
                // index 1 onward are tapped. A question that matches no row gets no taps.
                for (int i = 1; question.contains(answer[0]) && i < answer.length; i++) Phone.tap(a, answer[i]);
            }
            Phone.tap(a, "Submit");
            // If the same question is still shown after Submit, grading stayed on it and Next
            // moves on. With one-press grading, the next question is already showing.
            if (view(a, R.id.question) != null && question.equals(((TextView) view(a, R.id.question)).getText().toString())) Phone.tap(a, "Next");
        }
    }

    @Test
    public void theQuizRunsToItsScoreAndSharesAPicture() throws Exception {
        ManifestActivity a = open();
        // The intro dialog shows the quiz description before the first question.
        assertNotNull(Phone.find(OCVDialog.currentDialog.getWindow().getDecorView(), "Five quick questions on getting your household ready for an emergency."));
        assertEquals("1 of 5", ((TextView) view(a, R.id.questionCounter)).getText());
        // Question 1 of 5 fills the bar to 1 / 5 = 20 percent.
        assertEquals(20, ((ProgressBar) view(a, R.id.progress_bar)).getProgress());
        answer(a);
        assertTrue(Phone.texts(a).containsAll(List.of("4/5", "Thanks for taking the quiz! Visit the Preparedness section to build your own plan.")));

        // Without storage permission, the first Share Score press asks for it. After the grant,
        // the second press starts an ACTION_SEND with an image stream.
        Phone.tap(a, "Share Score");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().endsWith("needs access to your photos and files to save and share a picture of your score."));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Phone.tap(a, "Share Score");
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("content://media/external/images/media/1", String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM)));

        // Retake reloads the quiz and starts again at question 1.
        Phone.tap(a, "Retake");
        Phone.waitFor(() -> !a.isLoading(), 20_000);
        assertEquals("1 of 5", ((TextView) view(a, R.id.questionCounter)).getText());
    }

    @Test
    public void quizSubmissionGradesOnOnePressWithoutFreeAnswers() throws Exception {
        ManifestActivity a = open("quizSubmission");
        // This variant counts four questions, one fewer than the plain quiz, and its score is out
        // of 4.
        assertEquals("1 of 4", ((TextView) view(a, R.id.questionCounter)).getText());
        answer(a);
        assertTrue(Phone.texts(a).contains("3/4"));
        // Exit pops the quiz, leaving the menu fragment on top.
        Phone.tap(a, "Exit");
        assertTrue(a.fragmentCoordinator.getFragStack().peek() instanceof ManifestFragment);
    }

    @Test
    public void aFeedThatIsNoQuizClosesWithItsError() throws Exception {
        ManifestActivity a = Phone.start();
        // A wellness-check feed lacks the quiz's data key, so opening fails. The screen closes
        // back to the menu and the toast carries the JSON error.
        a.getManifest().getFeatures().get("survey").setUrl("https://cdn.appvendor.example/apps/demo/public/wellness-check.json");
        Phone.open(a, "survey");
        assertTrue(a.fragmentCoordinator.getFragStack().peek() instanceof ManifestFragment);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No value for data"));
    }

    @Test
    public void aRandomDrawCanPickAnyQuestion() throws Exception {
        SurveyQuizFragment quiz = (SurveyQuizFragment) Phone.top(open());
        // Reflection reaches the private questions map and randomizeQuestions(Vector, int). Each
        // one-question draw adds its keys to the set, and after 200 draws all five keys are
        // expected.
        Field pool = SurveyQuizFragment.class.getDeclaredField("questions");
        Method draw = SurveyQuizFragment.class.getDeclaredMethod("randomizeQuestions", Vector.class, int.class);
        pool.setAccessible(true);
        draw.setAccessible(true);
        Vector<Object> questions = new Vector<>(((Map<?, ?>) pool.get(quiz)).values());
        Set<Object> drawn = new HashSet<>();
        // one question at a time: each of the five comes up
        for (int i = 0; i < 200; i++) drawn.addAll(((Map<?, ?>) draw.invoke(quiz, questions, 1)).keySet());
        assertEquals(5, drawn.size());
    }
}
