/*
 * Builds a single SurveyQuiz from a JSON feed on a thread-pool AsyncTask and hands it, in a
 * one-element Vector, to a ReturnDelegate. The static parse creates and starts the task.
 * parse(String) fills the quiz's own fields, then each question with its answers and correct
 * indices. value maps enum names case-insensitively, with a fallback.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.SurveyQuiz;
import com.norvario.core.transactions.ReturnDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Vector;

/**
 * Reads a survey / quiz feed, {"data": {title, ..., "questions": {key: question}}}, into one
 * SurveyQuiz. Keys are the model's property names; enum values are their names in any case.
 */
public class SurveyQuizParser extends BaseParser<SurveyQuiz> {

    private SurveyQuizParser(@NonNull ReturnDelegate<Vector<SurveyQuiz>> delegate, String feed) {
        super(null, null, delegate, feed);
    }

    @Override
    protected Vector<SurveyQuiz> parse(String feed) {
        Vector<SurveyQuiz> result = new Vector<>();
        try {
            // Only "data", "questions" and each question object are required; every other field
            // uses an opt call, so a missing title reads as an empty string, a missing flag as
            // false and a missing count as 0.
            JSONObject data = new JSONObject(getSourceString(feed)).getJSONObject("data");
            SurveyQuiz quiz = new SurveyQuiz();
            quiz.setTitle(data.optString("title"));
            quiz.setRandomizeQuestions(data.optBoolean("randomizeQuestions"));
            quiz.setRandomQuestionCount(data.optInt("randomQuestionCount"));
            quiz.setStartText(data.optString("startText"));
            quiz.setCompletionText(data.optString("completionText"));
            quiz.setFirstQuestion(data.optString("firstQuestion"));
            // A missing or unknown answerType becomes INVALID instead of failing the feed.
            quiz.setAnswerType(value(SurveyQuiz.AnswerType.class, data.optString("answerType"), SurveyQuiz.AnswerType.INVALID));

            JSONObject questions = data.getJSONObject("questions");
            for (Iterator<String> keys = questions.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject q = questions.getJSONObject(key);
                SurveyQuiz.Question question = new SurveyQuiz.Question();
                question.setText(q.optString("text"));
                question.setImageURL(q.optString("imageURL"));
                question.setType(value(SurveyQuiz.QuestionType.class, q.optString("type"), SurveyQuiz.QuestionType.INVALID));
                question.setRequired(q.optBoolean("isRequired"));
                question.setDefaultResultQuestion(q.optString("defaultResultQuestion"));
                question.setContent(q.optString("content"));
                // A question without an answers array keeps an empty answer list, since the null
                // check ends the loop before its first pass.
                JSONArray answers = q.optJSONArray("answers");
                for (int i = 0; answers != null && i < answers.length(); i++) {
                    JSONObject a = answers.getJSONObject(i);
                    SurveyQuiz.Answer answer = new SurveyQuiz.Answer();
                    answer.setAnswerTitle(a.optString("answerTitle"));
                    answer.setAnswerPopup(a.optString("answerPopup"));
                    answer.setResultQuestion(a.optString("resultQuestion"));
                    question.getAnswers().add(answer);
                }
                // Indices are read as ints; a non-numeric entry throws a JSONException, which
                // fails the whole feed.
                JSONArray correct = q.optJSONArray("correctIndex");
                for (int i = 0; correct != null && i < correct.length(); i++) {
                    question.getCorrectIndex().add(correct.getInt(i));
                }
                // Questions are kept by their feed key rather than in a list.
                quiz.getQuestions().put(key, question);
            }
            result.add(quiz);
        } catch (JSONException e) {
            // The JSONException is rethrown unchecked, so no partial quiz is returned.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Returns the first constant whose name equals name ignoring case, e.g. "invalid" gives
     * INVALID; an empty name matches nothing and gives the fallback.
     */
    private static <E extends Enum<E>> E value(Class<E> type, String name, E fallback) {
        for (E e : type.getEnumConstants()) {
            if (e.name().equalsIgnoreCase(name)) return e;
        }
        return fallback;
    }

    public static void parse(@NonNull ReturnDelegate<Vector<SurveyQuiz>> delegate, String feed) {
        new SurveyQuizParser(delegate, feed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
