/*
 * Shows a form that registers email, voice-call and SMS contacts plus a 4-digit PIN for one inmate
 * record, and posts them with a language code to one of two registration URLs. onViewInflated
 * reads the inmate and option flags from the fragment arguments. It then fetches a language list
 * into a spinner and wires a submit handler that validates the form and sends the request. The
 * spinner listener and the submit handler share the language field. The submit handler also reuses
 * a single InmateSearchNotification as scratch space for the entered values. Every path that
 * starts the activity's loading indicator ends by stopping it, through a toast, the error dialog
 * or a network callback.
 */
package com.norvario.core.features.inmate_search;

import android.os.Bundle;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.ApprissInmateItem;
import com.norvario.core.models.InmateSearchNotification;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.InmateLanguageParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The loading state is shown through the activity's startLoading and stopLoading, so the fragment
 * shares one indicator with the rest of the activity.
 */
public class InmateNotificationsFragment extends OCVFragment {

    /**
     * This is the chosen (display name, language code) pair and stays null until a language is
     * set.
     */
    Pair<String, String> language = null;
    LoadingView loadingView;

    @Override
    public void onViewInflated() {
        startLoading();

        loadingView = findViewById(R.id.inmate_loading_view);

        // A missing flag falls back to a default: appriss and classic default to false and useSMS
        // defaults to true. A present value is cast straight to Boolean.
        Boolean appriss = arguments.get("appriss") != null ? (Boolean) arguments.get("appriss") : false;
        Boolean useSMS = arguments.get("useSMS") != null ? (Boolean) arguments.get("useSMS") : true;
        Boolean classic = arguments.get("classic") != null ? (Boolean) arguments.get("classic") : false;

        // With useSMS false, the whole SMS registration block is hidden. The texts switch can then
        // not be turned on by the user, so no sms parameter is sent.
        if (!useSMS) {
            findViewById(R.id.sms_register_container).setVisibility(View.GONE);
        }

        final OCVItem inmate;
        // Under appriss the argument holds an ApprissInmateItem, which is wrapped into an OCVItem.
        // With classic also set, the item's inmate ID is copied into the twit ID, which is later
        // sent as offender_id.
        if (appriss) {
            ApprissInmateItem item = (ApprissInmateItem) arguments.get("inmate");
            inmate = new OCVItem(item);

            if (classic) {
                inmate.setTwitID(item.getInmateID());
            }
        } else {
            inmate = (OCVItem) arguments.get("inmate");
        }

        // Created once per inflated view, so each submit overwrites its email, phone and PIN
        // fields rather than starting fresh.
        final InmateSearchNotification notification = new InmateSearchNotification();

        final SwitchCompat receiveEmails = findViewById(R.id.receive_email);
        final SwitchCompat receiveCalls = findViewById(R.id.receive_phone);
        final SwitchCompat receiveTexts = findViewById(R.id.receive_sms);

        // Each switch only shows or hides its input container. Whether a value is checked and sent
        // is decided later from the switch's checked state, not from visibility.
        receiveEmails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.email_container).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        receiveCalls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.phone_container).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        receiveTexts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.sms_container).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        final EditText emailNotification = findViewById(R.id.email_field);
        final EditText phoneVoiceNotification = findViewById(R.id.phone_voice_field);
        final EditText phoneSMSNotification = findViewById(R.id.phone_sms_field);
        final EditText pin = findViewById(R.id.et_pin);
        final EditText pinVerify = findViewById(R.id.et_pin_verify);

        TextView name = findViewById(R.id.tv_inmate_name);
        name.setText(inmate.getTitle());

        final AppCompatSpinner languageSpinner = findViewById(R.id.language_spinner);


        // The language list loads asynchronously, and receive() or error() ends the loading
        // state started above.
        InmateLanguageParser.parse(new ReturnDelegate<Vector<Pair<String, String>>>() {
            @Override
            public void receive(Vector<Pair<String, String>> languages) {
                final ArrayList<String> items = new ArrayList<>();
                final Map<String, String> termMap = new HashMap<>();

                // A null list leaves both collections empty, giving a spinner with no entries and
                // leaving language null.
                if (languages != null) {
                    for (Pair<String, String> item : languages) {
                        // If two entries share a display name, the map keeps the last code while
                        // the spinner lists the name twice.
                        termMap.put(item.first, item.second);
                        items.add(item.first);
                    }
                }

                stopLoading();

                languageSpinner.setAdapter(new ArrayAdapter<>(mAct, R.layout.spinner_item, items));

                // English is preselected only when it is offered. Otherwise language stays null
                // until the user picks an item, and language_cd is sent as null.
                if (items.contains("English")) {
                    languageSpinner.setSelection(items.indexOf("English"));
                    InmateNotificationsFragment.this.language = new Pair<>("English", termMap.get("English"));
                }

                languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The chosen name is read from the row's text, so this cast assumes the
                        // spinner_item layout's root is a TextView. The code is then looked up by
                        // that name in termMap.
                        String item = ((TextView) view).getText().toString();
                        InmateNotificationsFragment.this.language = new Pair<>(item, termMap.get(item));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {}
                });
            }

            @Override
            public void error(String err) {
                // On failure the spinner gets no adapter, so language stays null for any later
                // submit.
                mAct.displayToast("An unknown error occurred, try again later.");
                stopLoading();
            }
        }, "https://cdn.vendor.example/ocvapps/ocv-files/vine-language-map.json");

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch below must call stopLoading itself: the invalid-PIN toast, the error
                // dialog, or the POST callbacks.
                startLoading();
                String errors = "";
                int[] formPin = new int[4];
                int[] formPinVerify = new int[4];

                // Both fields need exactly 4 characters before anything else is checked. Otherwise
                // only a toast is shown and no field is highlighted.
                if (pin.getText().length() == 4 && pinVerify.getText().length() == 4) {
                    for (int i = 0; i < 4; ++i) {
                        // Each character becomes its offset from '0'. For example, "1234" gives
                        // [1,2,3,4], while a letter such as 'a' gives 49.
                        formPin[i] = pin.getText().charAt(i) - '0';
                        formPinVerify[i] = pinVerify.getText().charAt(i) - '0';
                    }

                    notification.setEmail(emailNotification.getText().toString().trim());
                    notification.setPhoneVoice(phoneVoiceNotification.getText().toString().trim());
                    notification.setPhoneSMS(phoneSMSNotification.getText().toString().trim());
                    notification.setPin(formPin);
                    notification.setPinVerify(formPinVerify);

                    boolean error = false;

                    // Each contact check either marks its field red or resets it to the plain
                    // style. A correction therefore clears the earlier highlight on the next
                    // submit.
                    if (receiveEmails.isChecked() && !isEmailValid(notification.getEmail())) {
                        error = true;
                        errors += "Invalid Email\n";
                        findViewById(R.id.invalid_email).setVisibility(View.VISIBLE);
                        findViewById(R.id.email_container).setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                    } else {
                        findViewById(R.id.invalid_email).setVisibility(View.GONE);
                        findViewById(R.id.email_container).setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    }

                    // The voice and SMS numbers are checked independently, and a number is only
                    // checked while its switch is on.
                    if (receiveCalls.isChecked() && !isPhoneValid(notification.getPhoneVoice())) {
                        error = true;
                        errors += "Invalid Phone Number (Call)\n";
                        findViewById(R.id.invalid_number).setVisibility(View.VISIBLE);
                        findViewById(R.id.phone_container).setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                    } else {
                        findViewById(R.id.invalid_number).setVisibility(View.GONE);
                        findViewById(R.id.phone_container).setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    }

                    if (receiveTexts.isChecked() && !isPhoneValid(notification.getPhoneSMS())) {
                        error = true;
                        errors += "Invalid Phone Number (SMS)\n";
                        findViewById(R.id.invalid_number_sms).setVisibility(View.VISIBLE);
                        findViewById(R.id.sms_container).setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                    } else {
                        findViewById(R.id.invalid_number_sms).setVisibility(View.GONE);
                        findViewById(R.id.sms_container).setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    }

                    // All three switches off is an error even when every field is valid.
                    if (!receiveCalls.isChecked() && !receiveEmails.isChecked() && !receiveTexts.isChecked()) {
                        error = true;
                        errors += "You must select at least one notification type!\n";
                    }

                    // Both fields are already 4 characters long here. This check therefore fails
                    // only when some character did not map to a single digit 0-9.
                    if (!isPinValid(notification)) {
                        error = true;
                        errors += "Pin less than 4 characters long\n";
                        pin.setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                    }

                    // The arrays are compared element by element, so "1234" and "1243" trigger the
                    // mismatch message.
                    if (!Arrays.equals(notification.getPin(), notification.getPinVerify()) || !isPinValid(notification)) {
                        error = true;
                        errors += !Arrays.equals(notification.getPin(), notification.getPinVerify()) ? "Pins do not match\n" : "";
                        errors += notification.getPinVerify().length < 4 ? "Verification pin less than 4 digits long\n" : "";
                        pinVerify.setBackground(getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                    }

                    // All collected messages are shown together in one dialog, and nothing is
                    // sent.
                    if (error) {
                        OCVDialog.createAlertDialog(mAct, "Error", "One or more problems were found when attempting to submit your form. Errors: \n" + errors);
                        stopLoading();
                    } else {
                        // The PIN is sent as the raw typed text, not as the int array. language_cd
                        // carries only the code half of the pair.
                        ArrayList<Pair<String, String>> params = new ArrayList<>(Arrays.asList(
                                new Pair<>("siteId", inmate.getSiteID()),
                                new Pair<>("agencyId", inmate.getAgencyID()),
                                new Pair<>("pin", pin.getText().toString()),
                                new Pair<>("offender_id", inmate.getTwitID()),
                                new Pair<>("language_cd", InmateNotificationsFragment.this.language != null ? InmateNotificationsFragment.this.language.second : null)
                        ));

                        // Each contact is added when its switch is on and it matches its pattern.
                        if (receiveTexts.isChecked() && isPhoneValid(notification.getPhoneSMS())) {
                            params.add(new Pair<>("sms", notification.getPhoneSMS()));
                        }

                        if (receiveEmails.isChecked() && isEmailValid(notification.getEmail())) {
                            params.add(new Pair<>("email", notification.getEmail()));
                        }

                        if (receiveCalls.isChecked() && isPhoneValid(notification.getPhoneVoice())) {
                            params.add(new Pair<>("phone", notification.getPhoneVoice()));
                        }

                        // stage is added only when an apprissStage argument is present.
                        if (arguments.get("apprissStage") != null) {
                            params.add(new Pair<>("stage", (String) arguments.get("apprissStage")));
                        }

                        // The appriss flag alone selects which of the two registration URLs
                        // receives the request.
                        String url = appriss ? "https://register-dev.vendor.example/dev/register"
                                : "https://register-prod.vendor.example/Prod/register";
                        // The API key from the arguments is sent as an x-api-key header pair,
                        // alongside the form parameters.
                        mAct.apiCoordinator.POST(url, new ReturnDelegate<String>() {
                            @Override
                            public void receive(final String response) {
                                // Success is judged by the response text containing "200"
                                // anywhere. Only then is the fragment popped from the back stack.
                                if (response.contains("200")) {
                                    mAct.displayToast("Registration Success");
                                    mAct.fragmentCoordinator.popBackStack();
                                } else {
                                    mAct.displayToast("An unknown error occurred, try again later.");
                                }

                                // stopLoading is posted to the UI thread here, after the toast and
                                // any back-stack pop.
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopLoading();
                                    }
                                });
                            }

                            @Override
                            public void error(String err) {
                                mAct.displayToast("An unknown error occurred, try again later.");
                                stopLoading();
                            }
                        }, new Pair<>("x-api-key", (String) arguments.get("apiKey")), params);
                    }

                } else {
                    mAct.displayToast("Must enter 4-digit PIN & Confirm");
                    stopLoading();
                }
            }
        });
    }

    @Override
    public void setLayoutID() {
        // Points the base class's layoutID at the notifications form layout.
        layoutID = R.layout.inmate_search_notifications;
    }

    @Override
    public void onClick(View v) {
    }

    private void startLoading() {
        mAct.startLoading();
    }


    private void stopLoading() {
        mAct.stopLoading();
    }

    /**
     * Attaches the coordinator activity first. It then stores the OCVArgs serialized under the
     * "args" key of the fragment's argument bundle.
     */
    public static BaseFragment newInstance(CoordinatorActivity coordinatorAct, OCVArgs args) {
        InmateNotificationsFragment inmateNotificationsHome = new InmateNotificationsFragment();
        inmateNotificationsHome.setCoordinatorAct(coordinatorAct);

        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        inmateNotificationsHome.setArguments(bundle);

        return inmateNotificationsHome;
    }

    /**
     * The whole trimmed string must match the platform email pattern, so an empty field fails.
     */
    private boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Uses the platform phone pattern against the whole string, so an empty field or text with
     * letters fails.
     */
    private boolean isPhoneValid(CharSequence phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Concatenates the decimal form of each stored digit and requires exactly four characters. For
     * example, [1,2,3,4] gives "1234" and passes, while [1,2,49,4] gives "12494" and fails.
     */
    private boolean isPinValid(InmateSearchNotification notification) {
        int[] pinArray = notification.getPin();
        String pinString = "";

        for (int pin : pinArray) {
            pinString += Integer.toString(pin);
        }

        return pinString.length() == 4;
    }
}
