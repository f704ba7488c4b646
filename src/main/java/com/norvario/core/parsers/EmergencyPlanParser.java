/*
 * Reads a JSON object describing an emergency plan and turns the string fields of its "data"
 * section into one EmergencyPlanData holding the checklist, be-prepared and emergency feeds and
 * the my-plan form ID. The static parse entry point builds a parser from the caller's return
 * delegate and source and starts it on AsyncTask's shared thread pool executor, while the instance
 * parse method walks the tokens of the fetched source text. The result is a one-element Vector on
 * success, an empty Vector when the source can't be fetched or the JSON ends early, and null when
 * the top level isn't an object or an exception is thrown.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.EmergencyPlanData;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

public class EmergencyPlanParser extends BaseParser<EmergencyPlanData> {


    /**
     * Private, so instances come only from the static parse method, which passes null for both
     * optional delegates.
     */
    private EmergencyPlanParser(@Nullable Delegate progressDialogD, @Nullable Delegate controlDelegate, @NonNull ReturnDelegate<Vector<EmergencyPlanData>> returnD, String src) {
        super(progressDialogD, controlDelegate,returnD,src);
    }

    @Override
    public Vector<EmergencyPlanData> parse(String src) {

        // The single item is added up front, so later setter calls change the element already in
        // the result. For example, {"data":{"checklistFeed":"a"}} gives one item whose checklist
        // feed is "a" while its other fields are left unset, and input with no "data" key still
        // gives one item with no fields set.
        Vector<EmergencyPlanData> result = new Vector<>();
        EmergencyPlanData item = new EmergencyPlanData();
        result.add(item);
        String jsonString;

        try {
            // A failure to fetch the source is logged and reported as an empty Vector rather than
            // null.
            jsonString = getSourceString(src);
        } catch (Exception e) {
            OCVLog.e("OCV - Parse Error", "Could not parse blog, there was an error getting the feed");
            return new Vector<>();
        }

        JsonFactory f = new JsonFactory();
        // Try-with-resources closes the Jackson parser on every exit path, including the early
        // returns inside the loops.
        try(JsonParser jp = f.createJsonParser(jsonString)) {

            if (jp.nextToken() == null) return new Vector<>();
            if (jp.getCurrentToken().equals(JsonToken.START_OBJECT)) {
                // Each field name is handled by reading its value in the matching case, and the
                // loop ends at the object's closing brace; input that ends before that brace
                // returns an empty Vector.
                while (true) {
                    if (jp.nextToken() == null) return new Vector<>();
                    if (jp.getCurrentToken().equals(JsonToken.END_OBJECT)) break;
                    if (jp.getCurrentToken().equals(JsonToken.FIELD_NAME)) {
                        switch (jp.getCurrentName()) {
                            // The "_id" value is discarded by scanning forward to the first
                            // END_OBJECT. Running out of input here only exits the inner loop, and
                            // the outer loop's next read then returns an empty Vector.
                            case "_id":
                                if (jp.nextToken() == null) return new Vector<>();
                                if (jp.getCurrentToken().equals(JsonToken.START_OBJECT)) {
                                    while (true) {
                                        if (jp.nextToken() == null) break;
                                        if (jp.getCurrentToken().equals(JsonToken.END_OBJECT))
                                            break;
                                    }
                                }
                                break;
                            case "appID":
                                // Steps onto the app ID value without reading it, so the next pass
                                // starts at the following token.
                                jp.nextToken();
                                break;
                            case "data":
                                if (jp.nextToken() == null) return new Vector<>();
                                if (jp.getCurrentToken().equals(JsonToken.START_OBJECT)) {
                                    // Each of the four known keys reads its value, and a value
                                    // that isn't a string is skipped, leaving that field of the
                                    // item unchanged.
                                    while (true) {
                                        if (jp.nextToken() == null) return new Vector<>();
                                        if (jp.getCurrentToken().equals(JsonToken.END_OBJECT))
                                            break;
                                        if (jp.getCurrentToken().equals(JsonToken.FIELD_NAME)) {
                                            switch (jp.getCurrentName()) {
                                                case "checklistFeed":
                                                    if (jp.nextToken() == null)
                                                        return new Vector<>();
                                                    if(jp.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                        item.setChecklistFeed(jp.getText());
                                                    }
                                                    break;
                                                case "bePreparedFeed":
                                                    if (jp.nextToken() == null)
                                                        return new Vector<>();
                                                    if(jp.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                        item.setBePreparedFeed(jp.getText());
                                                    }
                                                    break;
                                                case "emergencyFeed":
                                                    if (jp.nextToken() == null)
                                                        return new Vector<>();
                                                    if(jp.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                        item.setEmergencyFeed(jp.getText());
                                                    }
                                                    break;
                                                case "myPlanFormID":
                                                    if (jp.nextToken() == null)
                                                        return new Vector<>();
                                                    if(jp.getCurrentToken().equals(JsonToken.VALUE_STRING)) {
                                                        item.setMyPlanFormID(jp.getText());
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            } else {
                // a top-level value that is not an object yields no result
                return null;
            }
        } catch (Exception e) {
            // Exceptions, such as those from malformed JSON, give null, as a non-object top level
            // does, rather than an empty Vector.
            OCVLog.e("OCV - Parse Error", "Emergency Plan could not be parsed for following reason\n" + e.getMessage());
            return null;
        }
        return result;
    }

    /**
     * Returns before parsing finishes. THREAD_POOL_EXECUTOR lets the task run alongside other
     * AsyncTasks instead of queuing on the serial default executor.
     */
    public static void parse(@NonNull ReturnDelegate<Vector<EmergencyPlanData>> delegate, String src){
        new EmergencyPlanParser(null,null,delegate,src).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
