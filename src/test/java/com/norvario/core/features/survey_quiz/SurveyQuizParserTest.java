package com.norvario.core.features.survey_quiz;

import com.norvario.core.MainLooperWait;
import com.norvario.core.models.SurveyQuiz;
import com.norvario.core.parsers.SurveyQuizParser;
import com.norvario.core.stub.StubServer;
import com.norvario.core.transactions.ReturnDelegate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SurveyQuizParserTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    private static Object parse(String feed) {
        final Object[] result = new Object[1];
        SurveyQuizParser.parse(new ReturnDelegate<Vector<SurveyQuiz>>() {
            @Override
            public void receive(Vector<SurveyQuiz> value) {
                result[0] = value;
            }

            @Override
            public void error(String error) {
                result[0] = error;
            }
        }, feed);
        MainLooperWait.until(() -> result[0] != null, 10_000);
        return result[0];
    }

    @Test
    public void readsTheServedQuizAndBundlesIt() throws Exception {
        SurveyQuiz quiz = ((Vector<SurveyQuiz>) parse("https://cdn.appvendor.example/apps/demo/public/survey-quiz.json")).firstElement();
        assertEquals("Are You Ready?", quiz.getTitle());
        assertTrue(quiz.getRandomizeQuestions());
        assertEquals(8, quiz.getRandomQuestionCount());
        assertEquals(SurveyQuiz.AnswerType.SHOWEACHANSWER, quiz.getAnswerType());
        assertEquals(5, quiz.getQuestions().size());
        SurveyQuiz.Question kit = quiz.getQuestions().get("kit");
        assertEquals(SurveyQuiz.QuestionType.MULTISELECTION, kit.getType());
        assertEquals(Arrays.asList(0, 1, 2), kit.getCorrectIndex());
        assertEquals("Scented candles", kit.getAnswers().get(3).getAnswerTitle());
        assertEquals("tornado", kit.getDefaultResultQuestion());
        SurveyQuiz.Question meeting = quiz.getQuestions().get("meeting");
        assertEquals(SurveyQuiz.QuestionType.SHORTANSWER, meeting.getType());
        assertFalse(meeting.isRequired());

        // the quiz travels to the result screen in a Bundle
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(quiz);
        SurveyQuiz copy = (SurveyQuiz) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("One gallon", copy.getQuestions().get("water").getAnswers().get(0).getAnswerTitle());
    }

    @Test
    public void anUnknownTypeStaysInvalidAndBadJsonFails() {
        SurveyQuiz quiz = ((Vector<SurveyQuiz>) parse("{\"data\":{\"questions\":{\"q\":{\"text\":\"?\",\"type\":\"essay\"}}}}")).firstElement();
        assertEquals(SurveyQuiz.QuestionType.INVALID, quiz.getQuestions().get("q").getType());
        assertEquals(SurveyQuiz.AnswerType.INVALID, quiz.getAnswerType());
        assertTrue(parse("{\"title\":\"no data\"}") instanceof String);
    }
}
