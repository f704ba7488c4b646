/*
 * Runs the app's startup. onCreate records an app-open analytics event and calls build once. build
 * shows a loading state, hides the toolbar, requests location and has the shared ManifestBuilder
 * parse the manifest. When parsing finishes, the callback applies the manifest colors and then
 * either opens the menu directly or gates it behind Cognito sign-in, a remote check of a
 * remembered PIN, or the PIN protection screen. The built flag, the builder and loggedIn are
 * shared by these paths, and onNewIntent routes push notification extras to blog, push history or
 * feature screens according to the push version string.
 */
package com.norvario.core.manifest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.amplifyframework.core.Amplify;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.app_pin_protection.PinProtectionFragment;
import com.norvario.core.features.blog.PaginatedBlogFragment;
import com.norvario.core.features.push_3.Push3Handler;
import com.norvario.core.features.push_3.PushHistoryFragment;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.MessageModel;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.AnalyticsManager;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.io.Serializable;
import java.util.ArrayList;

public class ManifestActivity extends CoordinatorActivity {

    /**
     * Shared manifest parser and layout builder; build takes ManifestBuilder.getInstance() only
     * when nothing was injected earlier through setManifestBuilder.
     */
    protected ManifestBuilder builder = null;
    /**
     * Guards build so parsing starts at most once per activity instance; it is set before the
     * asynchronous parse completes and set again on the success paths.
     */
    boolean built = false;
    /**
     * Set true once a PIN passes, either through the remote check or through the PIN screen;
     * cleared by userLoggedOut and read through isUserLoggedIn.
     */
    protected boolean loggedIn = false;

    /**
     * Declares what the Activity should do before it is started
     * @param savedInstanceState the saved state of the application
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.openApp(this,getResources().getString(R.string.featureSetVersion));

        // build can also be reached from onNewIntent, so the flag keeps a second call from parsing
        // again.
        if(!built){
            build();
        }
    }

    /**
     * builder stays null until build or setManifestBuilder runs, so calling this earlier throws a
     * NullPointerException.
     */
    public Manifest getManifest() {
        return builder.appManifest;
    }

    private void build() {
        if(!built){
            // Set before the parse is started, so a call from onNewIntent while the asynchronous
            // parse is running does not start a second parse.
            built = true;


            // The loading state stays until a menu fragment's afterBuild stops it.
            startLoading();
            findViewById(R.id.toolbar_root).setVisibility(View.GONE);

            locationCoordinator.getLocation();
            if(builder == null){
                // Reuses the process-wide instance, so a builder injected earlier is kept.
                builder = ManifestBuilder.getInstance();
            }
            builder.setActivity(this);
            // The delegate runs once the manifest is parsed, and everything after that depends on
            // builder.appManifest.
            builder.parse(this, new Delegate() {
                @Override
                public void execute() {
                    // Color.parseColor throws on a malformed or missing hex, which would end this
                    // callback before any login or menu step runs; the same hex is saved to
                    // preferences under "primary".
                    setAppColor(Color.parseColor(builder.appManifest.getPrimaryHex()));
                    getPreferences().edit().putString("primary",builder.appManifest.getPrimaryHex()).apply();

                    setTheme();

                    // The status bar color is changed only when the manifest gives one.
                    if(!isNullOrEmpty(builder.appManifest.getStatusBarBackgroundHex())) {
                        setStatusBarColor(Color.parseColor(builder.appManifest.getStatusBarBackgroundHex()));
                    }

                    if(builder.appManifest.isLoginEnabled()){
                        // For Cognito, Amplify is configured first. If logins are not remembered,
                        // any earlier session and cached PIN are cleared before the PIN screen is
                        // shown.
                        if(builder.appManifest.getAuthType()!=null && builder.appManifest.getAuthType().equals("cognito")){
                            setupAuthentication();
                            if(!builder.appManifest.rememberLogin()){
                                userLoggedOut();
                            }
                            pinProtection();
                        }else {
                            // For other auth types, a PIN cached under ("login","pin") is checked
                            // remotely. A match skips the PIN screen, while a missing PIN, a
                            // failed request or a disabled remember-login falls back to
                            // pinProtection.
                            if (builder.appManifest.rememberLogin()) {
                                String pin = "";
                                try {
                                    pin = (String) transactionCoordinator.load("login", "pin");
                                } catch (Exception e) {
                                    Log.i("OCV - Caching Error", "Could not retrieve previous login");
                                    pinProtection();
                                }
                                if (pin != null && !pin.isEmpty()) {
                                    try {
                                        // The request body is the PIN and the manifest's pin ID
                                        // joined by a slash, for example "1234/abc", and the reply
                                        // is judged by a substring match.
                                        apiCoordinator.POST("https://api.appvendor.example/apps/pin/check/", pin + "/" + builder.appManifest.getPinID(), new ReturnDelegate<String>() {
                                            @Override
                                            public void receive(String ret) {
                                                if (ret.contains("PIN verified")) {
                                                    displayToast("PIN Verified.");
                                                    // The flags are set before openManifest so later
                                                    // checks see a verified session.
                                                    built = true;
                                                    loggedIn = true;
                                                    openManifest();
                                                } else {
                                                    displayToast("Your credentials have changed. Please log in again.");
                                                    pinProtection();
                                                }
                                            }

                                            @Override
                                            public void error(String error) {
                                                displayToast("Could not verify previous credentials. Please log in again.");
                                                pinProtection();
                                            }
                                        });
                                    } catch (Exception e) {
                                        Log.i("OCV - Caching Error", "Could not retrieve previous login");
                                        pinProtection();
                                    }
                                } else {
                                    pinProtection();
                                }
                            } else {
                                pinProtection();
                            }
                        }
                    }else{
                        openManifest();
                    }
                }
            });
            // Runs right after the parse is started, without waiting for its callback.
            built = true;
        }
    }

    /**
     * Only Cognito sessions are signed out through Amplify, and the result is only logged. The
     * local loggedIn flag and the remembered PIN are cleared for every auth type.
     */
    public void userLoggedOut(){
        if(builder.appManifest.getAuthType()!=null && builder.appManifest.getAuthType().equals("cognito")) {
            Amplify.Auth.signOut(
                    () -> Log.i("Amplify.Auth", "Signed out Successfully"),
                    error -> Log.e("Amplify.Auth", error.toString())
            );
        }
        loggedIn = false;
        // Caching null removes the remembered PIN, so a later launch has no PIN to verify
        // remotely.
        transactionCoordinator.cache("login", "pin", null);
    }

    /**
     * Shows the PIN protection screen, which opens the manifest once passed
     */
    protected void pinProtection(){
        // The fragment receives the manifest and its pin ID, and it calls openManifestAfterPin
        // once the PIN is accepted.
        fragmentCoordinator.newFragment(PinProtectionFragment.newInstance(new OCVArgs(
                new SerialPair<>("toolbar", false),
                new SerialPair<>("manifest", builder.appManifest), new SerialPair<>("pinID", builder.appManifest.getPinID())
        ),this, openManifestAfterPin));
    }

    /**
     * Marks the user logged in, opens the menu, then removes the oldest entry of the fragment
     * stack.
     */
    private final Delegate openManifestAfterPin = new Delegate() {
        @Override
        public void execute() {
            loggedIn = true;
            openManifest();
            fragmentCoordinator.getFragStack().remove(0);
        }
    };

    /**
     * Configures the Amplify plugins and logs the current auth session. Failures are only logged,
     * so the login flow carries on even if Amplify could not be set up.
     */
    private void setupAuthentication() {
        try{
            AmplifySetup setup = new AmplifySetup();
            setup.configurePlugins(getApplicationContext(),getApplication());


            Amplify.Auth.fetchAuthSession(
                    result -> Log.i("AmplifyQuickstart", result.toString()),
                    error -> Log.e("AmplifyQuickstart", error.toString())
            );
        }catch(Exception e){
            Log.e("OCV - Error","Could not intialize Amplify: "+e.getMessage());
        }
    }

    /**
     * Handles all incoming intents and implicit intents for native and push notification link opening
     * @param intent any intent to open the app
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Push handling reads builder.appManifest, so build runs here if it has not run yet.
        if(!built){
            build();
        }

        // With push version "2.1" the extras type, featureType, id and message are used. Any other
        // value initializes the newer push client, loads its token and expects featureObject or
        // pushID extras.
        if(!getString(R.string.pushVersion).equals("2.1")) {
            Push3Handler.initClient(this);
            Push3Handler.loadToken(this);
        }
        // The manifest is attached to the incoming intent before the superclass handles it; the
        // extras below are read from getIntent(), not from the parameter.
        intent.putExtra("manifest",builder.appManifest);

        super.onNewIntent(intent);
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            Bundle bundle = this.getIntent().getExtras();
            if (getString(R.string.pushVersion).equals("2.1")) {

                String type = bundle.getString("type");
                String featureType = bundle.getString("featureType");
                String pushID = bundle.getString("id");
                String message = bundle.getString("message");

                // The blog feed address is built from the app ID and the push type.
                String feed = "https://apps.appvendor.example/feed/blog/" + apiCoordinator.getAppID() + "/" + type;
                // Nothing opens when featureType is missing. "blog" in any letter case opens that
                // feed, and any other value opens the push history list.
                if (featureType != null) {
                    if (featureType.equalsIgnoreCase("blog")) {
                        fragmentCoordinator.newFragment(PaginatedBlogFragment.newInstance(new OCVArgs(
                                new SerialPair<String, Serializable>("title", getString(R.string.app_name)),
                                new SerialPair<String, Serializable>("feed", feed),
                                new SerialPair<String, Serializable>("subtypes", new ArrayList<String>()),
                                new SerialPair("message", message),
                                new SerialPair("pushID", pushID)
                        ), this));
                    } else {
                        fragmentCoordinator.newFragment(PaginatedBlogFragment.newInstance(new OCVArgs(
                                new SerialPair<String, Serializable>("title", "Push Notifications"),
                                new SerialPair<String, Serializable>("subtitle", "Push History"),
                                new SerialPair<String, Serializable>("feed", "push"),
                                new SerialPair<String, Serializable>("subtypes", new ArrayList<String>()),
                                new SerialPair("message", message),
                                new SerialPair("pushID", pushID)
                        ), this));
                    }
                }
            } else {
                if (bundle.containsKey("featureObject")) {
                    //Push carries a feature to open the linked content
                    try {
                        // The serialized OpenItem is copied into a FeatureObject: a non-empty
                        // submenuID replaces the url, and type is turned into a string. A missing
                        // or wrongly typed extra throws and is logged as a parse error.
                        MessageModel.OpenItem item = (MessageModel.OpenItem) bundle.getSerializable("featureObject");
                        FeatureObject featureObject = new FeatureObject();
                        featureObject.setImage(item.image);
                        featureObject.setTitle(item.title);
                        featureObject.setAnalyticsName(item.analyticsName);
                        featureObject.setUrl(item.url);
                        if (item.submenuID != null && !item.submenuID.equals("")) {
                            featureObject.setUrl(item.submenuID);
                        }
                        featureObject.setType("" + item.type);

                        // The pushID extra is passed along and may be null.
                        ManifestActionRunner.getInstance(this).runFeatureFromPush(builder.appManifest, featureObject, null, bundle.getString("pushID"));
                    } catch (Exception ex) {
                        OCVLog.e("OCV - Parse Error", "Malformed featureObject attached to push notification.");
                    }
                }else{
                    //Push has no extra functionality, just open the Push History to the push
                    if(bundle.containsKey("pushID")){
                        fragmentCoordinator.newFragment(PushHistoryFragment.newInstance(this, new OCVArgs(
                                "pushID",bundle.getString("pushID"))));
                    }
                }
            }
        }
    }

    /**
     * When true, back presses go to every registered ExtraLifecycleDelegate instead of the default
     * back handling.
     */
    public boolean silenceBack;

    @Override
    public void onBackPressed() {
        if(silenceBack){
            for(ExtraLifecycleDelegate eld : extraLifecycleDelegates){
                eld.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    /**
     * A configured featureToOpen takes priority. Otherwise a tab bar selects ManifestTabFragment
     * and its absence selects ManifestFragment, both with ads on and the manifest's ad feed.
     */
    private void openManifest() {
        if(!isNullOrEmpty(builder.appManifest.getFeatureToOpen())){
            openToFeature(builder.appManifest.getFeatureToOpen());
        }else{
            if (builder.appManifest != null && builder.appManifest.getTabBar() != null) {
                fragmentCoordinator.newFragment(ManifestTabFragment.newInstance(this, new OCVArgs(
                        new SerialPair<String, Serializable>("toolbar", false),
                        new SerialPair<String, Serializable>("ads", true),
                        new SerialPair<String, Serializable>("adFeed", builder.appManifest != null ? builder.appManifest.getAdFeed() : null)
                )));
            } else {
                fragmentCoordinator.newFragment(ManifestFragment.newInstance(this, new OCVArgs(
                        new SerialPair<String, Serializable>("toolbar", false),
                        new SerialPair<String, Serializable>("ads", true),
                        new SerialPair<String, Serializable>("adFeed", builder.appManifest != null ? builder.appManifest.getAdFeed() : null)
                )));
            }
        }
        // ocvSetup runs after the first screen is queued, on every path.
        ocvSetup();

        // Also set on the remote PIN path, which enters here without passing through build's own
        // assignment.
        built = true;
    }

    /**
     * A name that is missing from the features map passes null to the runner.
     */
    private void openToFeature(String featureName) {
        FeatureObject feature = builder.appManifest.getFeatures().get(featureName);
        fragmentCoordinator.newFragment(ManifestActionRunner.getInstance(this).getFragmentFromFeature(feature, builder.appManifest, true));
    }

    /**
     * Also replaces the shared instance, so ManifestFragment, which reads getInstance when it is
     * constructed, uses the same builder.
     */
    public void setManifestBuilder(ManifestBuilder manifestBuilder){
        builder = manifestBuilder;
        ManifestBuilder.setInstance(manifestBuilder);
    }

    /**
     * Sets a plain title toolbar. If the right-side settings view is visible, the builder draws
     * the settings widget into the large toolbar, passing the primary color for both color
     * arguments, and the original view is then hidden but keeps its space.
     */
    public void setSingleFeatureToolbar(String title){
        setToolbar(title,null,false);

        RelativeLayout toolbarLarge = (RelativeLayout) findViewById(R.id.toolbar_relative);
        ImageView icon = (ImageView) findViewById(R.id.toolbar_icon);

        View settings = findViewById(R.id.toolbar_right);
        if(settings.getVisibility()==View.VISIBLE){
            builder.setActivity(this);
            builder.buildSettingsWidget(getManifest().getPrimaryHex(),getManifest().getPrimaryHex(),toolbarLarge,icon,21);
            settings.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replays the launch intent through onNewIntent when it has extras, so a push that started the
     * app is handled like one that arrives later.
     */
    public void handlePush() {
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            onNewIntent(getIntent());
        }
    }

    public boolean isUserLoggedIn() {
        return loggedIn;
    }
}
