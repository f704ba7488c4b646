/*
 * Builds the settings screen as a vertical RecyclerView whose rows are rebuilt on every call to
 * onViewInflated. Which rows appear depends on string and boolean resources, the API level, shared
 * preferences and the fragment arguments. Each row is a SettingsItem holding a title, description,
 * icon and Delegate. The anonymous BaseAdapter binds items into SettingsViewHolder cards and
 * routes taps to each delegate, passing the holder when it is a ValueDelegate so the row can
 * relabel itself. Actions push fragments through the activity's fragmentCoordinator, open a Dialog
 * or fire an Intent, and dialog choices are written back to the activity's shared preferences. A
 * long hold on the feedback row flips the "developer" preference and rebuilds the list, which adds
 * or removes the developer-only rows.
 */
package com.norvario.core.features.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.push_2.FCMRegister;
import com.norvario.core.features.push_2.PushFragment;
import com.norvario.core.features.push_3.Push3Handler;
import com.norvario.core.features.push_3.Registration;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.FailableDelegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * The settings page of the app. It provides:
 *  - Features for the end user, such as push registrations.
 *  - Easily accessible privacy links.
 * The fragment is a RecyclerView of items that are added based off of features that are included in the app.
 */
public class SettingsFragment extends OCVFragment {

    /**
     * Looked up from R.id.settings_list each time onViewInflated runs, then passed to the
     * BaseAdapter constructed at the end of that method.
     */
    private RecyclerView settingsRecycler;

    /**
     * Wires the new fragment to its coordinator activity and stores args under the "args" key of
     * the argument bundle, which putSerializable accepts only because OCVArgs is Serializable; the
     * rows later read "city" and "vertical" through the inherited arguments field.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args){
        SettingsFragment fragment = new SettingsFragment();
        fragment.setCoordinatorAct(act);

        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Runs after the settings layout is inflated and again from the developer long-press handler,
     * so each call rebuilds the whole item list and a fresh adapter from the current preferences
     * and resources.
     */
    @Override
    public void onViewInflated(){
        // The loading indicator stays up while the item list is assembled and is cleared just
        // before the adapter is created.
        mAct.startLoading();
        header = "Settings";

        // versionInfo is final so the Licenses delegate and onBind can capture it; tempVerInfo
        // collects the pieces first because a final local can be assigned only once.
        final String versionInfo;
        String tempVerInfo = "";

        // Builds versionName, then versionCode in parentheses, then the featureSetVersion
        // resource, e.g. "1.4.2", 37 and "3" give "1.4.2 (37) | 3". Any exception is swallowed and
        // keeps whatever was built so far, so a failure on the second lookup leaves just the
        // version name and a failure on the first leaves an empty string.
        try {
            tempVerInfo = "" + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            tempVerInfo = tempVerInfo + " (" + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
            tempVerInfo = tempVerInfo + ") | " + getResources().getString(R.string.featureSetVersion);
        } catch (Exception e){}
        versionInfo = tempVerInfo;


        /**
         * The list of items are created and added to a vector so each item is in a column in the settings page.
         */
        final Vector<SettingsItem> settingsItems = new Vector<>();

        // The pushVersion resource picks between two push implementations: "2.1" opens
        // PushFragment, and any other value opens the Registration dialog. The title is also
        // matched in onBind to give this first row a 10dp top margin.
        settingsItems.add(new SettingsItem("Notification Settings", "Register and deregister notification channels", R.drawable.bell, new Delegate() {
            @Override
            public void execute() {
                if(mAct.getString(R.string.pushVersion).equals("2.1")){
                    mAct.fragmentCoordinator.newFragment(PushFragment.newInstance(mAct, new OCVArgs(new SerialPair("title", "Push Notifications"))));
                } else{
                    new Registration(mAct).initDialog();
                }
            }
        }));

        // Verification is offered only on the non-"2.1" push path, the same string test the
        // Notification row uses, so the two rows always agree on which implementation is active.
        if(!this.getString(R.string.pushVersion).equals("2.1")){
            settingsItems.add(new SettingsItem("Verify Push Registration", "Check to make sure your push registration is functioning properly.", R.drawable.badge_check, new Delegate() {
                @Override
                public void execute() {
                    // Only the failure callback reports anything, as a toast, and onSuccess needs
                    // no action here; the trailing "true" is passed to Push3Handler unchanged.
                    Push3Handler.verifyUserPush(mAct, new FailableDelegate() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure() {
                            mAct.displayToast("Your registration could not be verified at this time. Check your internet connection and restart the application.");
                        }
                    }, "true");
                }
            }));
        }

        // Access Controls is only shown on API 23+.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens the system app details screen for this package, using
            // ACTION_APPLICATION_DETAILS_SETTINGS with a "package:" URI built from the activity's
            // package name.
            settingsItems.add(new SettingsItem("Access Controls", "View and change permissions, uninstall, etc.", R.drawable.location_arrow, new Delegate() {
                @Override
                public void execute() {
                    Intent myIntent = new Intent();
                    myIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", mAct.getPackageName(), null);
                    myIntent.setData(uri);
                    mAct.startActivity(myIntent);
                }
            }));
        }

        // The Language row is added only when more than one language is configured; with none or
        // one there is nothing to switch to.
        if(mAct.languages != null && mAct.languages.size() > 1) {
            settingsItems.add(new SettingsItem("Language", "Change the language of Blogs and Pages in the app.", R.drawable.settingslangauge, new Delegate() {
                @Override
                public void execute() {
                    // "current_language" defaults to "English" when unset; this value feeds the
                    // dialog description, and the loop below reads the preference again for each
                    // language.
                    final String currentLang = mAct.getPreferences().getString("current_language", "English");

                    final Dialog dialog = new Dialog(mAct);
                    // Inflating with a null parent and attachToRoot false lets setContentView own
                    // the view; the transparent window background leaves only the layout's own
                    // background visible.
                    dialog.setContentView(LayoutInflater.from(mAct).inflate(R.layout.dialog_language_settings, null, false));
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    // Change the text to include their current language
                    TextView title = dialog.findViewById(R.id.widget_language_desc);
                    // The sentence naming the current language comes first, followed by the
                    // language_settings_desc resource text.
                    title.setText("Your current language is " + currentLang + ". " + mAct.getResources().getString(R.string.language_settings_desc));

                    // Create the divider that will be used between language options
                    View divider = new View(mAct);
                    // This 1dp gray divider sits above the first option, and the loop adds another
                    // after each option, so every option is bounded above and below.
                    divider.setBackgroundColor(Color.GRAY);
                    divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mAct.getDP(1)));

                    final LinearLayout container = dialog.findViewById(R.id.languages_container);
                    container.addView(divider);

                    // One button is created per language except the stored one, e.g. languages
                    // English, Spanish and French with English stored offer only Spanish and
                    // French.
                    for(String s : mAct.languages){
                        if(!mAct.getPreferences().getString("current_language", "English").equals(s)){
                            // Buttons use the OCVOption style through the four-argument
                            // constructor with no default style attribute, then get a ripple
                            // foreground, 25sp centered text and 10dp padding on every side.
                            final Button language = new Button(mAct, null, 0, R.style.OCVOption);
                            final String lang = s;
                            language.setText(s);
                            language.setForeground(getResources().getDrawable(R.drawable.ripple_bg_rounded));
                            language.setTextSize(25);
                            language.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            language.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
                            language.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A selection only saves the preference and closes the dialog;
                                    // nothing here reloads content, so the new language applies
                                    // wherever "current_language" is next read.
                                    mAct.getPreferences().edit().putString("current_language", lang).apply();
                                    dialog.dismiss();
                                }
                            });

                            container.addView(language);
                            View newDiv = new View(mAct);
                            newDiv.setBackgroundColor(Color.GRAY);
                            newDiv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mAct.getDP(1)));
                            container.addView(newDiv);
                        }
                    }

                    // Cancel just closes the dialog and leaves the stored language unchanged.
                    dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }));
        }

        // The weather rows appear whenever the "has_weather" key exists in preferences, whatever
        // its stored value.
        if(mAct.getPreferences().contains("has_weather")) {
            settingsItems.add(new SettingsItem("Weather Widget Settings", "Toggle between using the current location for weather and the built-in location", R.drawable.cloud_sun,
                    new Delegate() {
                        @Override
                        public void execute() {
                            // The built-in location name comes from the "city" argument and is
                            // read fresh on each tap.
                            final String city = (String) arguments.get("city");
                            // Get the "button" user is currently on to inform them and add it to the prompt
                            String currentSetting;
                            // A true "weather_location" means the device location is used, and
                            // false (the default) means the built-in city; the prompt names
                            // whichever is active.
                            if(mAct.getPreferences().getBoolean("weather_location", false)){
                                currentSetting = "your current location";
                            } else{
                                currentSetting = city;
                            }

                            final Dialog dialog = new Dialog(mAct);
                            dialog.setContentView(LayoutInflater.from(mAct).inflate(R.layout.dialog_weather_settings, null, false));
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            TextView desc = dialog.findViewById(R.id.widget_settings_desc);
                            // The prompt ends with the active setting, so it reads as the resource
                            // text followed by either "your current location." or the city name
                            // and a period.
                            desc.setText(mAct.getResources().getString(R.string.weather_settings_desc) + " " + currentSetting + ".");

                            dialog.findViewById(R.id.widget_settings_local).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Each choice button writes the flag and closes the dialog;
                                    // this one selects the device location.
                                    mAct.getPreferences().edit().putBoolean("weather_location", true).apply();
                                    dialog.dismiss();
                                }
                            });

                            // Change the text on the button
                            ((Button) dialog.findViewById(R.id.widget_settings_county)).setText("Show " + city);
                            // The second button was relabelled "Show <city>" just above; tapping
                            // it stores false so the built-in city is used.
                            dialog.findViewById(R.id.widget_settings_county).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view){
                                    mAct.getPreferences().edit().putBoolean("weather_location", false).apply();
                                    dialog.dismiss();
                                }
                            });

                            // Cancel closes the dialog without touching "weather_location".
                            dialog.findViewById(R.id.widget_settings_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    }
                    ));

            // The label comes from the "units" preference: "auto" shows Auto, "ca" shows Canada,
            // "us" shows United States, and any other value shows SI Units. It is computed once
            // when the list is built.
            settingsItems.add(new SettingsItem("Weather Units - " + (mAct.getPreferences().getString("units", "auto").equals("auto") ?  "Auto" :
                    mAct.getPreferences().getString("units", "auto").equals("ca") ? "Canada" :
                    mAct.getPreferences().getString("units", "auto").equals("us") ? "United States" : "SI Units"), "Cycle through the units shown in the Weather Widget and Weather feature.",
                    R.drawable.ruler, new ValueDelegate<SettingsViewHolder>() {
                @Override
                public void execute(){
                    // Cycles auto to ca to us and back to auto; any value other than "auto" or
                    // "ca", including "us" or an unrecognised one, resets to "auto".
                    String current = mAct.getPreferences().getString("units", "auto");
                    String next = "";
                    switch(current){
                        case "auto":
                            next = "ca";
                            break;
                        case "ca":
                            next = "us";
                            break;
                        default:
                            next = "auto";
                            break;
                    }

                    SharedPreferences.Editor editor = mAct.getPreferences().edit();
                    editor.putString("units", next);

                    // apply() updates the in-memory preferences immediately, so the re-read in
                    // execute(holder) sees the new value even though the disk write is
                    // asynchronous.
                    editor.apply();
                }

                // Called from onBind's click listener with the row's holder: it runs the cycle,
                // then rebuilds the label from the saved value, e.g. "auto" becomes "ca" and the
                // title becomes "Weather Units - Canada".
                @Override
                public void execute(SettingsViewHolder holder){
                    // Execute basic action
                    execute();

                    // Set Text
                    String text = "Weather Units - " + (mAct.getPreferences().getString("units", "auto").equals("auto") ?  "Auto" :
                            mAct.getPreferences().getString("units", "auto").equals("ca") ? "Canada" :
                            mAct.getPreferences().getString("units", "auto").equals("us") ? "United States" : "SI Units");

                    // Only the visible title view changes; the SettingsItem keeps the title it was
                    // created with, and onBind sets holder.title from that stored title when the
                    // row is bound again.
                    holder.title.setText(text);
                }
            }));
        }

        //Add the "Share Our App" row
        settingsItems.add(new SettingsItem("Share Our App", "Share a link to the " + getString(R.string.app_name) + " app!", R.drawable.share_alt, new Delegate() {
            @Override
            public void execute() {
                // The title "Share Our App" is matched in onBind to give this row a 10dp top
                // margin, so renaming it changes the spacing.
                mAct.transactionCoordinator.shareApp();
            }
        }));

        //If the user is a developer
        if(mAct.getPreferences().getBoolean("developer", false)) {
            // These three rows exist only while the "developer" preference is true; the long-press
            // toggle on the feedback row flips it and rebuilds the list.
            settingsItems.add(new SettingsItem("Last Session Log", "View the log of the last session", R.drawable.checklist, new Delegate() {
                @Override
                public void execute() {
                    mAct.fragmentCoordinator.newFragment(LogFragment.newInstance(mAct, null));
                }
            }));

            settingsItems.add(new SettingsItem("Push Token", "Share the push token", R.drawable.report, new Delegate() {
                @Override
                public void execute() {
                    // The token source follows the pushVersion switch: FCMRegister for "2.1",
                    // otherwise the stored "push3_token" preference, with a fallback message when
                    // none is saved.
                    if(getString(R.string.pushVersion).equals("2.1")) {
                        mAct.share(FCMRegister.getPushToken());
                    } else{
                        mAct.share(mAct.getPreferences().getString("push3_token", "No push token found!"));
                    }
                }
            }));

            settingsItems.add(new SettingsItem("Feature Version Submission", "Submit the app's current versions to the Control Panel", R.drawable.formsubmittip, new Delegate() {
                @Override
                public void execute(){
                    // The dialog collects the credentials sent with the version data; nothing is
                    // posted until the submit button is tapped.
                    final Dialog dialog = new Dialog(mAct, R.style.OCVDefaultDialog);
                    dialog.setContentView(LayoutInflater.from(mAct).inflate(R.layout.version_dialog, null, false));

                    final EditText username = (EditText) dialog.findViewById(R.id.feature_username);
                    final EditText password = (EditText) dialog.findViewById(R.id.feature_password);
                    dialog.findViewById(R.id.feature_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Package info is read at tap time to send versionCode as
                                // "parseFeed" and versionName as "version", along with the "os"
                                // value and the featureSetVersion resource under the
                                // "features[Core Feature Version]" key.
                                PackageInfo pInfo = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0);
                                mAct.apiCoordinator.POST("https://api.vendor.example/", "apps/feature/version", new ReturnDelegate<String>() {
                                    @Override
                                    public void receive(String response) {
                                        // A response is treated as a success when its text
                                        // contains "200"; only then does the dialog close,
                                        // otherwise a toast is shown, the response is logged and
                                        // the dialog stays open.
                                        if (response.contains("200")) {
                                            dialog.dismiss();
                                        } else {
                                            mAct.displayToast("Error submitting the versioning");
                                            OCVLog.e("Sample - Information", response);
                                        }
                                    }

                                    @Override
                                    public void error(String message) {

                                    }
                                }, new Pair<String, String>("email", username.getText().toString()), new Pair<String, String>("pass", password.getText().toString()),
                                        new Pair<String, String>("parseFeed", pInfo.versionCode + ""), new Pair<String, String>("version", pInfo.versionName), new Pair<String, String>("os", "android"),
                                        new Pair<String, String>("features[Core Feature Version]", getString(R.string.featureSetVersion)));
                            } catch (PackageManager.NameNotFoundException e) {
                                // The lookup uses the app's own package name; on
                                // NameNotFoundException the stack trace is printed and nothing is
                                // posted.
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                }
            }));
        }

        settingsItems.add(new SettingsItem("Review on App Store", "Opens the Play Store where you can review the app", R.drawable.star, new Delegate() {
            @Override
            public void execute() {
                // A view intent for this package's store page, restricted by setPackage to the
                // store app's package so it does not resolve to a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mAct.getPackageName()));
                intent.setPackage("com.android.vending");

                startActivity(intent);
            }
        }));

        // A long press on this row toggles developer mode
        settingsItems.add(new SettingsItem("Developer Feedback", "Submit feedback directly to the development team.", R.drawable.comments, new Delegate() {
            @Override
            public void execute() {
                // A normal tap opens DevFeedbackFragment; the trailing true makes this the only
                // devSecret item, so onBind gives it the long-press developer toggle.
                mAct.fragmentCoordinator.newFragment(DevFeedbackFragment.newInstance(mAct, new OCVArgs()));
            }
        }, true));

        // The row is added only when the "vertical" argument is set and is not "none" in any
        // letter case. Its delegate is empty because onBind installs its own click listener that
        // opens VerticalsFragment.
        if(arguments.get("vertical") != null && !((String) arguments.get("vertical")).equalsIgnoreCase("none")){
            settingsItems.add(new SettingsItem("Vertical", "Vertical for current app.", R.drawable.moreplus, new Delegate() {
                @Override
                public void execute(){

                }
            }));
        }

        //Add the Accessibility Statement feed
        settingsItems.add(new SettingsItem("Accessibility Statement", "View developer accessibility statement.", R.drawable.accessibility_statement, new Delegate() {
            @Override
            public void execute() {
                // The statement is opened as a PageFragment feed, while the Privacy Policy row
                // below uses WebviewFragment with a "link" argument.
                mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(new Pair<String, Serializable>("title", "Accessibility Statement"), new Pair<String, Serializable>("feed", "https://cdn.vendor.example/legal/accessibilityStatement.json"))));
            }
        }));

        //Add the "Licenses" row
        settingsItems.add(new SettingsItem("Licenses", versionInfo, R.drawable.file_certificate, new Delegate() {
            // This row's description is versionInfo, the same string the App Version row displays.
            @Override
            public void execute() {
                //Inflate the license ScrollView
                ScrollView view = (ScrollView) LayoutInflater.from(mAct).inflate(R.layout.license_view, null, false);

                //Assign the TextView to the license_text element in the layout
                TextView textView = (TextView) view.findViewById(R.id.license_text);

                // Pull in community licenses
                Resources resources = getResources();
                // The raw licenses resource is read line by line. readLine strips line
                // terminators, so "\n" is re-appended to keep the file's line breaks.
                // Try-with-resources closes the reader, and after an IOException the text read so
                // far is still shown.
                InputStream inputStream = resources.openRawResource(R.raw.licenses);

                StringBuilder builder = new StringBuilder();

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                        builder.append("\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //Set the TextView as the compiled license text
                textView.setText(builder.toString());

                // The inflated ScrollView, now holding the license text, becomes the dialog body
                // under the given title.
                OCVDialog.createDialog(mAct, "License Information", view);
            }
        }));

        //Add the custom Privacy Policy feed
        if (getResources().getBoolean(R.bool.customPrivacyPolicy)) {
            // This extra policy row appears only when the customPrivacyPolicy bool resource is
            // true; its name and link come from the customPrivacyPolicyName and
            // customPrivacyPolicyLink strings.
            settingsItems.add(new SettingsItem(getString(R.string.customPrivacyPolicyName) + " Privacy Policy", "View " + getString(R.string.customPrivacyPolicyName) + " privacy policy.", R.drawable.lock_alt, new Delegate() {
                @Override
                public void execute() {
                    mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(new Pair<String, Serializable>("title", getString(R.string.customPrivacyPolicyName) + " Privacy Policy"), new Pair<String, Serializable>("feed", getString(R.string.customPrivacyPolicyLink)))));
                }
            }));
        }

        //Add the Privacy Policy feed
        settingsItems.add(new SettingsItem("Privacy Policy", "View developer privacy policy." , R.drawable.lock_alt, new Delegate() {
            @Override
            public void execute() {
                mAct.fragmentCoordinator.newFragment(WebviewFragment.newInstance(mAct, new OCVArgs(new Pair<String, Serializable>("title", "Privacy Policy"), new Pair<String, Serializable>("link", "https://cdn.vendor.example/legal/privacy-english.html"))));
            }
        }));

        // Add the EULA row
        settingsItems.add(new SettingsItem("EULA", "View developer EULA", R.drawable.shield_check, new Delegate() {
            @Override
            public void execute(){
                // Unlike the privacy rows, the EULA is passed to the transactionCoordinator's
                // openLink instead of a fragment.
                mAct.transactionCoordinator.openLink("https://cdn.vendor.example/legal/eula-english.html");
            }
        }));

        // If the user is currently logged in.
        if(((ManifestActivity) mAct).isUserLoggedIn()) {
            // Sign Out appears only when the host activity reports a logged-in user; the cast
            // requires mAct to be a ManifestActivity.
            settingsItems.add(new SettingsItem("Sign Out", "Tap to sign out of the app.", R.drawable.exit, new Delegate() {
                @Override
                public void execute() {
                    ((ManifestActivity) mAct).userLoggedOut();
                    // recreate() rebuilds the activity after logout, so the screens, including
                    // this settings list, are rebuilt in the signed-out state.
                    mAct.recreate();
                }
            }));
        }

        // The delegate is empty because onBind matches the "App Version" title and replaces the
        // card contents with a plain TextView of versionInfo.
        settingsItems.add(new SettingsItem("App Version", "Version information for this app.", R.drawable.moreplus, new Delegate() {
            @Override
            public void execute() {

            }
        }));

        // Initialize and set the Adapter onto the RecyclerView; set RV manager
        settingsRecycler = (RecyclerView) findViewById(R.id.settings_list);
        settingsRecycler.setLayoutManager(new LinearLayoutManager(mAct));

        mAct.stopLoading();

        // onBind branches on item titles, so "Vertical", "App Version", "Share Our App" and
        // "Notification Settings" must match the strings used when the items were added.
        new BaseAdapter<SettingsViewHolder, SettingsItem>(mAct, settingsRecycler, settingsItems, R.layout.settings_item){
            @Override
            protected SettingsViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new SettingsViewHolder(getView(parent));
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onBind(final SettingsViewHolder holder, final SettingsItem item, int listPosition) {
                // Get the card view to alter if some items need to have a lighter background
                CardView card = holder.itemView.findViewById(R.id.settings_card);

                // In case the item is being cycled, reset all the CardView information without creating a new holder
                if(card.getChildAt(0) instanceof TextView){
                    // An App Version bind leaves a TextView as the card's only child. When the
                    // holder is reused, the holder's layout is put back into the card, and
                    // resetSettingsCell restores the height, elevation, radius, padding and white
                    // background.
                    card.removeAllViews();
                    card.addView(holder.layout);
                    resetSettingsCell(card);
                }
                // A holder that showed the Vertical row gets its icon, title and description back
                if(holder.layout.getChildAt(0) != holder.icon){
                    // A Vertical bind replaces icon and title with an image, so a first child
                    // other than icon marks such a holder. The content description is cleared and
                    // icon, title and chevron are re-added.
                    holder.layout.setContentDescription(null);
                    holder.layout.removeAllViews();
                    holder.layout.addView(holder.icon);
                    holder.layout.addView(holder.title);
                    holder.layout.addView(holder.chevron);
                }

                // The branding image is chosen from the "vertical" argument; unknown values fall
                // back to the same image and description as "myOCV". The content description gives
                // screen readers text for this image-only row.
                if(item.getTitle().equals("Vertical")){
                    ImageView image = new ImageView(mAct);
                    int res;
                    // The argument cannot be null here, because the Vertical row is only added
                    // when "vertical" is set.
                    switch((String)arguments.get("vertical")){
                        case "myOCV":
                            res = R.drawable.buildby_ocv;
                            holder.layout.setContentDescription("Built by Sample Studio");
                            break;
                        case "theFireDepartmentApp":
                            res = R.drawable.buildby_fire;
                            holder.layout.setContentDescription("Built by Sample Rescue Studio");
                            break;
                        case "theSheriffApp":
                            res = R.drawable.buildby_sheriff;
                            holder.layout.setContentDescription("Built by Sample Badge Studio");
                            break;
                        case "myEMAApp":
                            res = R.drawable.buildby_ema;
                            holder.layout.setContentDescription("Built by Sample Readiness Studio");
                            break;
                        case "thePublicHealthApp":
                            res = R.drawable.buildby_publichealth;
                            holder.layout.setContentDescription("Built by Sample Wellness Studio");
                            break;
                        case "thePoliceApp":
                            res = R.drawable.buildby_police;
                            holder.layout.setContentDescription("Built by Sample Patrol Studio");
                            break;
                        default:
                            res = R.drawable.buildby_ocv;
                            holder.layout.setContentDescription("Built by Sample Studio");
                            break;
                    }

                    image.setImageDrawable(getResources().getDrawable(res));
                    // The image gets a fixed 100dp by 50dp size with layout weight 0.9 inside the
                    // row's LinearLayout.
                    image.setLayoutParams(new LinearLayout.LayoutParams(mAct.getDP(100), mAct.getDP(50), 0.9f));

                    ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).topMargin = mAct.getDP(10);

                    // Only the image and chevron remain; the check near the top of onBind restores
                    // the standard children when this holder is reused.
                    holder.layout.removeAllViews();
                    holder.layout.addView(image);
                    holder.layout.addView(holder.chevron);

                    // This listener replaces any earlier one on the layout, so the Vertical item's
                    // own empty delegate is never called.
                    holder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mAct.fragmentCoordinator.newFragment(VerticalsFragment.newInstance(new OCVArgs(), mAct));
                        }
                    });
                } else if(item.getTitle().equals("App Version")){
                    ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).topMargin = mAct.getDP(10);

                    // The card is flattened to zero radius, zero elevation, no compat padding and
                    // an almostwhite background, and its only child becomes a TextView of
                    // versionInfo with 8dp left padding. Removing the holder's layout here is what
                    // the reset at the top of onBind detects.
                    card.removeAllViews();
                    card.setRadius(0);
                    card.setCardElevation(0);
                    card.setUseCompatPadding(false);
                    card.setCardBackgroundColor(mAct.getResources().getColor(R.color.almostwhite));
                    TextView text = new TextView(mAct);
                    text.setPadding(mAct.getDP(8), 0, 0, 0);
                    text.setText(versionInfo);
                    card.addView(text);
                } else {
                    // Notification Settings, always the first item, and Share Our App get a 10dp
                    // gap above; every other standard row uses -8dp, pulling its card 8dp up
                    // toward the one before.
                    if(item.getTitle().equals("Share Our App") || item.getTitle().equals("Notification Settings")) {
                        ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).topMargin = mAct.getDP(10);
                    } else{
                        ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).topMargin = mAct.getDP(-8);
                    }

                    holder.title.setText(item.getTitle());
                    holder.icon.setImageDrawable(getResources().getDrawable(item.getIconRes()));

                    holder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ValueDelegate items get the holder so they can update the visible
                            // row, as the weather units row does; all other delegates run through
                            // item.execute().
                            if(item.getDelegate() instanceof ValueDelegate){
                                ((ValueDelegate) item.getDelegate()).execute(holder);
                            } else {
                                item.execute();
                            }
                        }
                    });

                    // Only the Developer Feedback item is built with devSecret true, so only its
                    // row gets this touch handler.
                    if(item.isDevSecret()){
                        holder.layout.setOnTouchListener(new View.OnTouchListener() {
                            // Raw screen coordinates of the press, compared on MOVE to cancel the
                            // hold when the finger drifts.
                            float initalX = -1;
                            float initialY = -1;

                            // The no-argument Handler binds to the current thread's looper, which
                            // is the UI thread during binding, so mLongPressed runs there.
                            final Handler handler = new Handler();
                            // Fires once the hold delay has elapsed: it flips "developer", shows a
                            // toast and calls onViewInflated, so the list is rebuilt with or
                            // without the developer rows.
                            Runnable mLongPressed = new Runnable() {
                                public void run() {
                                    // Change the dev status
                                    if(mAct.getPreferences().getBoolean("developer", false)){
                                        mAct.getPreferences().edit().putBoolean("developer", false).apply();
                                        mAct.displayToast("You are now not a developer! Boo!");
                                    } else{
                                        mAct.getPreferences().edit().putBoolean("developer", true).apply();
                                        mAct.displayToast("You are now a developer! Yay!");
                                    }

                                    onViewInflated();

                                    handler.removeCallbacks(mLongPressed);
                                }
                            };

                            @Override
                            public boolean onTouch(View v, MotionEvent ev) {
                                // DOWN marks the view pressed and schedules the toggle after 8000
                                // ms. MOVE cancels it once the finger has moved more than 1px on
                                // both axes. UP clears the pressed state, cancels any pending
                                // toggle and calls performClick, so a short tap still opens the
                                // feedback screen.
                                switch (ev.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        v.setPressed(true);
                                        handler.postDelayed(mLongPressed, 8000);
                                        initalX = ev.getRawX();
                                        initialY = ev.getRawY();
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        // Both axes must exceed 1px, so a purely horizontal or
                                        // purely vertical drift keeps the timer running.
                                        if(Math.abs(ev.getRawX() - initalX) > 1 && Math.abs(ev.getRawY() - initialY) > 1){
                                            handler.removeCallbacks(mLongPressed);
                                            v.setPressed(false);
                                            return false;
                                        }
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        v.setPressed(false);
                                        handler.removeCallbacks(mLongPressed);
                                        v.performClick();
                                        break;
                                }
                                // Returning true consumes the event, so the row's click is
                                // triggered only by the performClick on UP; the cancelling MOVE
                                // returns false instead.
                                return true;
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Private View Holder used to hold the elements of each Settings Item
     */
    private class SettingsViewHolder extends BaseViewHolder{
        /**
         * bindViews fills these fields from the settings_item layout; layout is the
         * settings_container row whose children onBind swaps for the special rows.
         */
        TextView title;
        ImageView icon;
        MaterialIconView chevron;
        LinearLayout layout;

        public SettingsViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the row's views by id; the four fields stay null until this runs.
         */
        @Override
        public void bindViews(){
            title = (TextView) findViewById(R.id.settings_title);
            icon = (ImageView) findViewById(R.id.settings_icon);
            chevron = (MaterialIconView) findViewById(R.id.item_go);

            layout = (LinearLayout) findViewById(R.id.settings_container);
        }
    }

    class SettingsItem {
        /**
         * The item has no setters. Its title is also the key onBind switches on, and onClick may
         * be a ValueDelegate that expects the holder.
         */
        private String title;
        private String description;
        private int iconRes;
        private Delegate onClick;
        /**
         * Defaults to false; only the five-argument constructor sets it, marking the row for the
         * long-press developer toggle.
         */
        private boolean devSecret = false;

        public SettingsItem(String title, String description, int iconRes, @NonNull Delegate onClick){
            this.title = title;
            this.description = description;
            this.iconRes = iconRes;
            this.onClick = onClick;
        }

        SettingsItem(String title, String description, int iconRes, @NonNull Delegate onClick, boolean devSecret){
            this.title = title;
            this.description = description;
            this.iconRes = iconRes;
            this.onClick = onClick;
            this.devSecret = devSecret;
        }

        /**
         * Calls the delegate's no-argument execute; for a ValueDelegate this skips the holder
         * update, which is why onBind calls execute(holder) for those instead.
         */
        public void execute(){
            onClick.execute();
        }

        public String getTitle(){
            return this.title;
        }

        public String getDescription(){
            return this.description;
        }

        public int getIconRes(){
            return this.iconRes;
        }

        public Delegate getDelegate(){
            return this.onClick;
        }

        public boolean isDevSecret(){
            return this.devSecret;
        }
    }

    /**
     * Restores the standard card look after an App Version bind flattened it: 48dp minimum height,
     * 3dp elevation, 14dp corner radius, compat padding on and a white background.
     */
    private void resetSettingsCell(CardView view){
        view.setMinimumHeight(mAct.getDP(48));
        view.setCardElevation((float) mAct.getDP(3));
        view.setRadius((float) mAct.getDP(14));
        view.setUseCompatPadding(true);
        view.setCardBackgroundColor(mAct.getResources().getColor(R.color.white));
    }

    /**
     * Row taps go through the listeners set in onBind rather than this fragment-level handler.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void setLayoutID() {
        // The base fragment inflates settings_frag, which must contain the settings_list
        // RecyclerView looked up in onViewInflated.
        this.layoutID = R.layout.settings_frag;
    }
}
