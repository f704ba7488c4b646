/*
 * Shows the app's main menu, built from a manifest by the shared ManifestBuilder. onCreateView
 * requests permissions, decides whether ads show, inflates the menu layout once (inside the ad
 * layout when ads are on) and hands its child fragment manager to the coordinator. onResume can
 * switch the builder to a keyed manifest, rebuilds when needed and then offers the launch popup,
 * and afterBuild ends the activity's loading state. onStop resets the builder's current manifest
 * to the app manifest, so a keyed manifest applies only while this fragment is shown. Launch popup
 * state is kept in the builder and also in the transaction cache under
 * ("manifest","launchPopupShown").
 */
package com.norvario.core.manifest;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.core.manifest.models.LaunchPopupObject;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;

import java.io.Serializable;

/**
 * This Fragment is used to display the app's manifest
 */
public class ManifestFragment extends OCVFragment {

    /**
     * Read once at construction, so a builder set later through setManifestBuilder is not seen by
     * a fragment that already exists.
     */
    protected ManifestBuilder builder = ManifestBuilder.getInstance();

    /**
     * Creates a manifest fragment without a toolbar
     */
    public ManifestFragment(){
        // With usesToolbar true, onResume rebuilds on every resume.
        usesToolbar = false;
    }

    /**
     * Creates the base view of the entire app
     * @param inflater creates the view
     * @param container the parent view
     * @param savedInstanceState the Bundle
     * @return the created view
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        validate();

        mAct.permissionCoordinator.requestPermissions(60);
        mAct.permissionCoordinator.requestPermission(59);

        // show ads when enabled or when an ad feed is given
        showAds = (arguments != null && arguments.get("ads") != null && (boolean) arguments.get("ads"))
                        || arguments.get("adFeed") != null;

        if(usesToolbar){
            mAct.setToolbar(header, subheader, null);
        }

        // Child fragments opened through the coordinator go into this fragment's child manager.
        mAct.fragmentCoordinator.setChildFragmentManager(getChildFragmentManager());

        try {
            // The view is inflated only once; a later onCreateView returns the same view.
            if (view == null) {
                if(showAds){
                    // With ads on, ad_root is the outer view and the menu layout is added into its
                    // frag_container, so setupAds and findViewById act on the ad layout.
                    view = inflater.inflate(R.layout.ad_root,null);
                    ManifestActionRunner.getInstance(mAct);
                    // setup ads
                    setupAds();
                    FrameLayout frame = (FrameLayout) findViewById(R.id.frag_container);
                    frame.addView(inflater.inflate(layoutID,null));
                }else{
                    view = inflater.inflate(layoutID, null);
                }
                this.savedInstanceState = savedInstanceState;
                onViewInflated();
                OCVLog.i("OCV - Information","["+this.getClass().getSimpleName()+" opened]");
            }
        } catch (Exception ex) {
            Log.e("OCV - Critical Error",String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            // Any inflation error leaves an empty View, so the fragment still returns a view.
            view = new View(mAct);
        }

        return view;
    }

    @Override
    public void onClick(@NonNull View v) {
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.main_menu;
    }

    @Override
    public void onViewInflated() {

    }

    /**
     * A feed argument, or the lack of a parsed app manifest, triggers a full build from that feed
     * or from the manifestFeed string. Otherwise the already parsed manifest is laid out.
     * "preview" is true whenever that argument exists, and both paths call afterBuild when they
     * finish.
     */
    public void build(){
        // Build the menu widgets
        if (arguments.get("feed") != null || builder.appManifest == null) {
            builder.build(this, mAct, (ConstraintLayout) findViewById(R.id.manifest_root), (arguments.containsKey("feed")?(String) arguments.get("feed"):mAct.getString(R.string.manifestFeed)), new Delegate() {
                @Override
                public void execute() {
                    afterBuild();
                }
            }, arguments.get("preview") != null);
        } else {
            builder.buildAfterParse(mAct, (ConstraintLayout) findViewById(R.id.manifest_root), new Delegate() {
                @Override
                public void execute() {
                    afterBuild();
                }
            }, usesToolbar);
        }
        // Marked built right away, before either asynchronous callback has run.
        builder.currentManifest.setBuilt(true);
    }

    /**
     * Tells the activity that layout is done and ends the loading state that
     * ManifestActivity.build started.
     */
    public void afterBuild() {
        mAct.onLayoutCompleted();
        mAct.unblockLoadingChanges();
        mAct.stopLoading();
    }

    /**
     * Rebuilds the menu when needed and shows the launch popup
     */
    @Override
    public void onResume() {
        Log.d("OCV - Information",getClass().getSimpleName() + "onResume");

        // A manifestKey argument switches the builder's current manifest before the rebuild check
        // runs.
        boolean hasManifestKey = arguments.get("manifestKey") != null;

        if (hasManifestKey) {
            builder.setManifestByKey((String) arguments.get("manifestKey"));
        }

        // Rebuilds when the toolbar variant is used, when the current manifest reports isMinZero,
        // or when it is not built yet; otherwise the existing layout is reused.
        if (usesToolbar || builder.currentManifest.isMinZero() || !builder.currentManifest.isBuilt()) {
            build();
        }

        launchPopup();
        super.onResume();
    }

    /**
     * Re-sets the current changed manifest to the app manifest
     */
    @Override
    public void onStop() {
        builder.currentManifest = builder.appManifest;
        super.onStop();
    }

    public void launchPopup() {
        // The cache entry is created as false on first use, so the boolean cast below finds a
        // value.
        Object shown = mAct.transactionCoordinator.load("manifest","launchPopupShown");

        if(shown==null){
            mAct.transactionCoordinator.cache("manifest","launchPopupShown",false);
        }

        // Shown only when a popup exists and none is open. A show-once popup depends on the cached
        // flag, which persists in the transaction cache, while others depend on the builder's
        // in-memory shown flag. Example: with showOnce false and the builder flag false, it
        // appears on each resume until accepted.
        if(builder.appManifest.getLaunchPopupObject()!=null
                && !builder.isLaunchPopupCurrent()
                && ((!builder.appManifest.getLaunchPopupObject().isShowOnce() && !builder.isLaunchPopupShown())
                        || (builder.appManifest.getLaunchPopupObject().isShowOnce()
                        && !((boolean)mAct.transactionCoordinator.load("manifest","launchPopupShown")))
                    )) {
            final LaunchPopupObject launchPopupObject = builder.appManifest.getLaunchPopupObject();

            // Marked current so a resume while the dialog is open does not add a second one; each
            // dismiss path clears it.
            builder.setLaunchPopupCurrent(true);
            final Dialog dialog = new Dialog(mAct);
            final LayoutInflater dialogInflater = LayoutInflater.from(mAct);

            final View dialogLayout = dialogInflater.inflate(R.layout.dialog_launch, null, false);
            dialog.setContentView(dialogLayout);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // The title view is made visible only for a non-empty title.
            if(launchPopupObject.getTitle()!=null && !launchPopupObject.getTitle().equals("")) {

                final TextView title = (TextView) dialog.findViewById(R.id.launch_popup_title);
                title.setText(launchPopupObject.getTitle());

                title.setVisibility(View.VISIBLE);
            }


            final TextView description = (TextView) dialog.findViewById(R.id.launch_popup_description);
            if(launchPopupObject.getDescription()!=null && !launchPopupObject.getDescription().equals("")) {
                description.setText(launchPopupObject.getDescription());
            }else{
                description.setVisibility(View.GONE);
            }


            final TextView accept = (TextView) dialog.findViewById(R.id.launch_popup_accept);
            if(launchPopupObject.getAcceptText()!=null && !launchPopupObject.getAcceptText().equals("")) {
                accept.setText(launchPopupObject.getAcceptText());
            }else{
                accept.setVisibility(View.GONE);
            }


            View dividerTemplate = new View(mAct);
            dividerTemplate.setBackgroundColor(Color.GRAY);
            // Each divider is a gray line one dp high spanning the width.
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mAct.getDP(1));
            dividerTemplate.setLayoutParams(dividerParams);

            LinearLayout dialogContainer = (LinearLayout)dialog.findViewById(R.id.launch_popup_container);
            dialogContainer.addView(dividerTemplate);

            // Holds up to 20 items. Filled slots run consecutively from 0, and unused slots stay
            // null and are skipped below.
            DialogItem[] actions = new DialogItem[20];
            int index = 0;

            // Built-in legal links come first, in this order, and each opens its page and then
            // closes the dialog.
            if(launchPopupObject.isOcvPrivacyPolicy()){
                actions[index] = new DialogItem("View Privacy Policy", new Delegate() {
                    @Override
                    public void execute() {
                        mAct.fragmentCoordinator.newFragment(WebviewFragment.newInstance(mAct,
                                new OCVArgs(
                                        new Pair<String, Serializable>("title", "Privacy Policy"),
                                        new Pair<String, Serializable>("link", "https://cdn.appvendor.example/legal/apps-privacy-english.html")
                                )
                        ));
                        dialog.dismiss();
                        builder.setLaunchPopupCurrent(false);
                    }
                });
                index++;
            }
            if(launchPopupObject.isOcvEULA()) {
                actions[index] = new DialogItem("View EULA", new Delegate() {
                    @Override
                    public void execute() {
                        mAct.transactionCoordinator.openLink("https://cdn.appvendor.example/legal/apps-eula-english.html");
                        dialog.dismiss();
                        builder.setLaunchPopupCurrent(false);
                    }
                });
                index++;
            }
            if(launchPopupObject.isOcvAccessibilityStatement()){
                actions[index] = new DialogItem("View Accessibility Statement", new Delegate() {
                    @Override
                    public void execute() {
                        mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(
                                new Pair<String, Serializable>("title", "Accessibility Statement"),
                                new Pair<String, Serializable>("feed", "https://cdn.appvendor.example/legal/accessibilityStatement.json"),
                                new Pair<String, Serializable>("manifest", builder.appManifest)
                        )));
                        dialog.dismiss();
                        builder.setLaunchPopupCurrent(false);
                    }
                });
                index++;
            }
            if(launchPopupObject.isOcvPII()){
                actions[index] = new DialogItem("View PII", new Delegate() {
                    @Override
                    public void execute() {
                        mAct.transactionCoordinator.openLink("https://appvendor.example/pii");
                        dialog.dismiss();
                        builder.setLaunchPopupCurrent(false);
                    }
                });
                index++;
            }

            // Each action key is looked up in the manifest's features and labeled with that
            // feature's title, and the runner is given OCVDialog.currentDialog.
            for(final String actionKey : launchPopupObject.getActions()){
                final FeatureObject featureObject = builder.appManifest.getFeatures().get(actionKey);
                actions[index] = new DialogItem(featureObject.getTitle(),new Delegate() {
                    @Override
                    public void execute() {
                        ManifestActionRunner.getInstance(mAct).runFeature(builder.appManifest,featureObject,OCVDialog.currentDialog);
                        dialog.dismiss();
                        builder.setLaunchPopupCurrent(false);
                    }
                });
                index++;
            }
            // Each item becomes a styled button followed by a gray divider. Its click runs the
            // item's delegate and then dismisses again and clears the current flag, repeating what
            // the delegate already did.
            for(final DialogItem dialogItem: actions){
                if(dialogItem != null) {
                    Button dialogOption = new Button(mAct, null, 0, R.style.OCVOption);

                    dialogOption.setText(dialogItem.getText());
                    dialogOption.setForeground(mAct.getResources().getDrawable(R.drawable.ripple_bg_rounded));
                    dialogOption.setTextSize(20);
                    dialogOption.setTextAlignment(Button.TEXT_ALIGNMENT_CENTER);
                    dialogOption.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
                    dialogOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogItem.getDelegate().execute();
                            dialog.dismiss();
                            builder.setLaunchPopupCurrent(false);
                        }
                    });

                    dialogContainer.addView(dialogOption);

                    View divider = new View(mAct);
                    divider.setBackgroundColor(Color.GRAY);
                    LinearLayout.LayoutParams dividerParamsRepeating = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mAct.getDP(1));
                    divider.setLayoutParams(dividerParamsRepeating);

                    dialogContainer.addView(divider);
                }
            }

            // Only accept records the popup as shown, in both the cache and the builder. Other
            // options close it without marking it, so it can appear again on the next resume.
            View acceptButton = dialog.findViewById(R.id.launch_popup_accept);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAct.transactionCoordinator.cache("manifest","launchPopupShown",true);
                    builder.setLaunchPopupShown(true);
                    dialog.dismiss();
                    builder.setLaunchPopupCurrent(false);
                }
            });

            dialog.show();
        }
    }

    /**
     * Creates a new instance of this Fragment
     * @param act the Activity
     * @param args the arguments passed to this Fragment
     * @return a new instance of this Fragment
     */
    @NonNull
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args){
        // Arguments travel as a serialized OCVArgs under "args", and setCoordinatorAct attaches
        // the activity directly.
        BaseFragment fragment = new ManifestFragment();
        fragment.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args",args);
        fragment.setArguments(bundle);
        return fragment;
    }
}
