/*
 * Turns manifest feature entries into on-screen actions. Each feature's type string selects one of
 * three paths: a registered extension, a dialog or system action handled inline, or a fragment
 * that getFragmentFromFeature builds and the activity's fragment coordinator pushes. Submenus are
 * rendered by buildSubmenu into list bars or a grid of circles, and presentSubmenu wraps them in a
 * normal or bottom dialog; each item's tap calls back into runFeature. A popup attached to a
 * feature is shown first by handlePopup, and the follow-up action waits for that dialog's
 * dismissal. One shared instance holds the current activity, the extension map, the last push id
 * and a dispatch timestamp that drops rapid repeat calls, and it reads and edits OCVDialog's
 * static dialog stack.
 */
package com.norvario.core.runners;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.coordinators.FragmentCoordinator;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.appriss_vine.ApprissVineSearchFragment;
import com.norvario.core.features.asset_tracker.AssetTrackerFragment;
import com.norvario.core.features.blog.NewsBlogFragment;
import com.norvario.core.features.blog.PaginatedBlogFragment;
import com.norvario.core.features.calendar.CalendarFragment;
import com.norvario.core.features.checklist.OCVChecklistFragment;
import com.norvario.core.features.conference_booth_tracker.ConferenceBoothFragment;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.features.contacts.ContactsSingleFragment;
import com.norvario.core.features.cpr.CPRFragment;
import com.norvario.core.features.emergency_info.EmergencyInfoFragment;
import com.norvario.core.features.faq.FAQFragment;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.features.gallery.GalleryFragment;
import com.norvario.core.features.gcalendar.GCalendarFragment;
import com.norvario.core.features.goals.GoalsFragment;
import com.norvario.core.features.map.MapFragment;
import com.norvario.core.features.map_2.MapFragment2;
import com.norvario.core.features.narcan.NarcanFragment;
import com.norvario.core.features.notes.NotesFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.page.PageSheriffFragment;
import com.norvario.core.features.pdfviewer.PDFViewerFragment;
import com.norvario.core.features.preparedness.PreparednessFragment;
import com.norvario.core.features.push_2.PushFragment;
import com.norvario.core.features.push_3.PushHistoryFragment;
import com.norvario.core.features.qr_reader.QRReaderFragment;
import com.norvario.core.features.reminders.ReminderFragment;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.features.sex_offenders.SexOffendersFragment;
import com.norvario.core.features.social_media.SocialMediaComboFragment;
import com.norvario.core.features.submenu.SubmenuFragment;
import com.norvario.core.features.survey_quiz.SurveyQuizFragment;
import com.norvario.core.features.weather.WeatherFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.features.wellness_check.WellnessCheckFragment;
import com.norvario.core.features.whereami.WhereAmIFragment;
import com.norvario.core.features.youtube_playlist.YouTubePlaylistFragment;
import com.norvario.core.kmodels.SocialMediaComboFeed;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;
import com.norvario.core.manifest.ManifestPreviewItem;
import com.norvario.core.manifest.ManifestPreviewParser;
import com.norvario.core.manifest.runners.ManifestResourceRunner;
import com.norvario.core.manifest.ManifestTabFragment;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.core.manifest.models.FoobarObject;
import com.norvario.core.models.Extension;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.Popup;
import com.norvario.core.models.Submenu;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.SocialMediaDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CircleView;
import com.norvario.core.widget.DigestView;
import com.norvario.core.widget.ListBar;
import com.norvario.core.widget.Slider;
import com.norvario.core.widget.WeatherWidget;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Single shared runner; the private constructor leaves getInstance as the only way to obtain it,
 * and each call rebinds it to the activity passed in.
 */
public class ManifestActionRunner implements FragmentCoordinator.ActionRunner {

    /**
     * Activity used for every view, resource lookup, toast and fragment push; it is overwritten on
     * each getInstance call, so it is always the most recent activity handed in.
     */
    private CoordinatorActivity mAct;
    /**
     * The shared instance returned by getInstance, created on first use and kept for the life of
     * the process.
     */
    private static ManifestActionRunner instance;
    /**
     * Push id recorded by runFeatureFromPush and passed to PushHistoryFragment when pushVersion
     * isn't "2.1"; nothing in this class resets it, so later history opens still receive the last
     * push's id.
     */
    private String pushID = null;

    /**
     * Extensions keyed by feature type. runFeature consults this map before any built-in case, so
     * a registered key takes over that type completely.
     */
    private Map<String, Extension> extensions = new HashMap<>();

    /**
     * Besides rebinding mAct, registers the instance as the activity's
     * fragmentCoordinator.actionRunner, so popup buttons that dispatch through the coordinator
     * come back here. Example: after an activity is recreated, getInstance(newActivity) moves both
     * mAct and the registration to the new activity while extensions, pushID and lastDispatch
     * carry over unchanged.
     */
    public static ManifestActionRunner getInstance(CoordinatorActivity activity) {
        if (instance == null) {
            instance = new ManifestActionRunner();
        }
        // Assigned on every call, not only at creation, so a reference to an earlier activity is
        // not kept.
        instance.mAct = activity;
        activity.fragmentCoordinator.actionRunner = instance;
        return instance;
    }

    private ManifestActionRunner() {

    }

    /**
     * Runs the manifest's drawer entry; a null manifest or a missing drawer object does nothing.
     * The drawer object's title, type and url are copied into a temporary FeatureObject, with an
     * empty analytics name, so the ordinary runFeature path can handle it.
     */
    public void openDrawer(Manifest manifest) {
        if (manifest != null && manifest.getDrawerObject() != null) {
            FeatureObject featureObject = new FeatureObject();
            featureObject.setTitle(manifest.getDrawerObject().getDrawerTitle());
            featureObject.setType(manifest.getDrawerObject().getType());
            featureObject.setAnalyticsName("");
            featureObject.setUrl(manifest.getDrawerObject().getUrl());

            // Type "15" only toggles the navigation drawer; "25" and "34" go through runFeature,
            // which shows them as a bottom submenu or a full-screen submenu dialog. Any other
            // drawer type is ignored.
            switch (manifest.getDrawerObject().getType()) {
                case "15":
                    mAct.drawerCoordinator.toggleDrawer();
                    break;
                case "25":
                case "34":
                    runFeature(manifest, featureObject, OCVDialog.currentDialog);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same as runFeature but records the push id first, so a push-history fragment built during
     * this dispatch, or any later one, receives it.
     */
    public void runFeatureFromPush(Manifest manifest, FeatureObject featureObject, Dialog currentDialog, String pushId) {
        pushID = pushId;
        runFeature(manifest, featureObject, currentDialog);
    }

    /**
     * Time in milliseconds at which the last built-in action finished; runFeature drops calls
     * arriving within 500 ms of it.
     */
    private long lastDispatch = 0;

    /**
     * Main dispatch entry. The work is wrapped in a Delegate so it can either run at once or be
     * handed to OCVDialog.pinProtect when the feature carries a PIN id. A call made within 500 ms
     * of the previous finished dispatch does nothing.
     */
    public void runFeature(Manifest manifest, final FeatureObject featureObject, final Dialog currentDialog) {
        Delegate delegate = new Delegate() {
            @Override
            @SuppressLint("RtlHardcoded")
            public void execute() {
                // An extension registered for this type takes over entirely. Its delegate runs
                // only when it is a ValueDelegate, receiving the feature object; with any other
                // delegate type nothing happens. Either way the method returns before lastDispatch
                // is stamped, so extension runs do not start the 500 ms window.
                if (extensions.containsKey(featureObject.getType())) {
                    if (extensions.get(featureObject.getType()).getDelegate() instanceof ValueDelegate) {
                        ((ValueDelegate<FeatureObject>)extensions.get(featureObject.getType()).getDelegate()).execute(featureObject);
                    }
                    return;
                }

                // Stays null unless hasValidPopup finds the feature's popup id in the manifest's
                // popup map.
                Popup popup = null;
                if (hasValidPopup(manifest, featureObject)) {
                    popup = manifest.getPopups().get(featureObject.getPopupID());
                }

                // Each type has a name and a numeric code that share a case. Types not listed here
                // fall to default, which asks getFragmentFromFeature for a fragment and pushes it.
                switch (featureObject.getType()) {
                    case "blogSlider":
                    case "12":
                        // A Slider built from the feature url, with its flag set to true, shown
                        // inside a dialog titled with the feature title.
                        Slider sliderView = new Slider(mAct, featureObject.getUrl(), true);
                        OCVDialog.createDialog(mAct, featureObject.getTitle(), sliderView);
                        break;
                    case "submenu":
                    case "15":
                        // With a popup, the popup is shown first and the submenu appears only
                        // after that dialog is dismissed. The listener is attached to
                        // OCVDialog.currentDialog right after handlePopup, so this order depends
                        // on the popup's dialog being the current one at that point.
                        if (popup != null) {
                            handlePopup(popup);
                            OCVDialog.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    presentSubmenu(manifest, featureObject);
                                }
                            });
                        } else {
                            presentSubmenu(manifest, featureObject);
                        }
                        break;
                    case "digestPopup":
                    case "17":
                        // DigestView fed by the feature url and shown in a titled dialog.
                        DigestView digestView = new DigestView(mAct, featureObject.getUrl());
                        OCVDialog.createDialog(mAct, featureObject.getTitle(), digestView);
                        break;
                    case "shareOurApp":
                    case "18":
                        // Sharing is handled by the activity's transaction coordinator.
                        mAct.transactionCoordinator.shareApp();
                        break;
                    case "openExternalApp":
                    case "19":
                        String packagesName = featureObject.getAndroidURL();
                        Intent launchIntent = mAct.getPackageManager().getLaunchIntentForPackage(packagesName);
                        if (launchIntent != null) {
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mAct.startActivity(launchIntent);
                        } else {
                            Intent store = new Intent(Intent.ACTION_VIEW);
                            store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            store.setData(Uri.parse("market://details?id=" + featureObject.getAndroidURL()));
                            mAct.startActivity(store);
                        }
                        break;
                    case "fullScreenSubmenu":
                    case "34":
                        // Same popup-then-submenu order as the plain submenu case, but
                        // presentSubmenu receives "fullScreen", which produces a bottom dialog
                        // with a full-height scroll area and faded edges.
                        if (popup != null) {
                            handlePopup(popup);
                            OCVDialog.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    presentSubmenu(manifest, featureObject, "fullScreen");
                                }
                            });
                        } else {
                            presentSubmenu(manifest, featureObject, "fullScreen");
                        }
                        break;
                    case "pushSettings":
                    case "41":
                        // Only the exact resource string "2.1" continues into the bottom-submenu
                        // case below. Any other value, for example "2.0", opens the activity's
                        // wizard and stops here.
                        if (!(mAct.getResources().getString(R.string.pushVersion).equals("2.1"))) {
                            mAct.displayWizard();
                            break;
                        }
                        // With push version 2.1 the settings are shown as a bottom submenu.
                    case "bottomSubmenu":
                    case "25":
                        // Popup first, then presentBottomSubmenu once it is dismissed; without a
                        // popup the bottom submenu opens immediately.
                        if (popup != null) {
                            handlePopup(popup);
                            OCVDialog.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    presentBottomSubmenu(manifest, featureObject);
                                }
                            });
                        } else {
                            presentBottomSubmenu(manifest, featureObject);
                        }
                        break;
                    case "manifestPreview":
                    case "300":
                        // The toast appears first because the preview list is fetched through
                        // ManifestPreviewParser from the feature url, and the entry dialog is
                        // built only once receive is called.
                        mAct.displayToast("Downloading available options...");
                        ManifestPreviewParser.parse(
                                new ReturnDelegate<Vector<ManifestPreviewItem>>() {
                                    @Override
                                    public void receive(Vector<ManifestPreviewItem> previews) {
                                        // Previews are indexed by name so the typed ID can be
                                        // looked up directly; when two previews share a name, the
                                        // later one in the list wins.
                                        final HashMap<String, ManifestPreviewItem> previewMap = new HashMap<>();
                                        for (ManifestPreviewItem preview : previews) {
                                            previewMap.put(preview.getName(), preview);
                                        }

                                        // Inflated without a parent and handed to OCVDialog as the
                                        // dialog content; the fields and buttons are then looked
                                        // up inside this view.
                                        View v = LayoutInflater.from(mAct).inflate(R.layout.manifest_preview_popup, null);
                                        OCVDialog.createDialog(mAct, "Enter information", v);

                                        final EditText previewID = v.findViewById(R.id.preview_id);
                                        final EditText previewPass = v.findViewById(R.id.preview_pass);

                                        final Button cancel = v.findViewById(R.id.cancel_preview);
                                        final Button submit = v.findViewById(R.id.submit_preview);

                                        cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                OCVDialog.dismiss();
                                            }
                                        });

                                        submit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The typed ID must name a preview and the typed
                                                // password must equal its pin exactly. Example: for
                                                // pin "1234", the input "1234" passes but " 1234"
                                                // does not. An open preview shows its open message,
                                                // pushes a ManifestFragment whose feed is the
                                                // preview's link, then closes the entry dialog. A
                                                // closed preview shows its close message in an alert
                                                // and leaves the entry dialog open.
                                                ManifestPreviewItem m = previewMap.get(previewID.getText().toString());
                                                if (m != null && m.getPin().equals(previewPass.getText().toString())) {
                                                    if (m.isOpen()) {
                                                        mAct.displayToast(m.getOpenMessage());
                                                        mAct.fragmentCoordinator.newFragment(
                                                                ManifestFragment.newInstance(
                                                                        mAct,
                                                                        new OCVArgs(
                                                                                new SerialPair<>("title", "Preview"),
                                                                                new SerialPair<>("toolbar", true),
                                                                                new SerialPair<>("preview", true),
                                                                                new SerialPair<>("feed", m.getLink())
                                                                        )
                                                                )
                                                        );
                                                        OCVDialog.dismiss();
                                                    } else {
                                                        OCVDialog.createAlertDialog(mAct, m.getCloseMessage());
                                                    }
                                                } else {
                                                    // Shown both for an unknown ID and for a wrong
                                                    // password, without saying which.
                                                    mAct.displayToast("Invalid ID or password.");
                                                }
                                            }
                                        });
                                    }

                                    // A failed fetch leaves only the toast on screen; no entry
                                    // dialog opens.
                                    @Override
                                    public void error(String error) {
                                    }
                                }, featureObject.getUrl()
                        );
                        break;
                    // Moves the pager of the top fragment to page index 1, the second page. The
                    // top of the fragment stack must be a ManifestTabFragment, or the cast throws
                    // ClassCastException.
                    case "1000":
                        ((ManifestTabFragment) mAct.fragmentCoordinator.getFragStack().peek()).getTabBarLayout().pager.setCurrentItem(1);
                        break;
                    case "3":
                        // Social media features open a dialog built from the title, subtypes and
                        // feed url rather than a fragment; with a popup, the dialog waits for the
                        // popup's dismissal. Because this case catches "3", the "3" case in
                        // getFragmentFromFeature is never reached through runFeature.
                        if (popup != null) {
                            handlePopup(popup);
                            OCVDialog.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    OCVDialog.createSocialMediaDialog(mAct, new OCVArgs(
                                            new SerialPair<>("title", featureObject.getTitle()),
                                            new SerialPair<>("subtypes", featureObject.getSubtypes()),
                                            new SerialPair<>("feed", featureObject.getUrl())
                                    ));
                                }
                            });
                        } else {
                            OCVDialog.createSocialMediaDialog(mAct, new OCVArgs(
                                    new SerialPair<>("title", featureObject.getTitle()),
                                    new SerialPair<>("subtypes", featureObject.getSubtypes()),
                                    new SerialPair<>("feed", featureObject.getUrl())
                            ));
                        }
                        break;
                    default:
                        // Can be null, for example for an external webview, which opens its link
                        // as a side effect, or for an unknown type; nothing is pushed in that
                        // case.
                        BaseFragment fragment = getFragmentFromFeature(featureObject, manifest, true);
                        if (fragment != null) {
                            mAct.fragmentCoordinator.newFragment(fragment);
                        }
                        break;
                }

                // Stamped after the action, so the 500 ms window is measured from when the last
                // built-in action finished.
                lastDispatch = System.currentTimeMillis();
            }
        };

        // Example: with lastDispatch at 10,000 ms, a call at 10,400 gives a difference of 400 and
        // is dropped, while a call at 10,501 goes through. For PIN-protected features the check
        // happens before the PIN prompt, and lastDispatch is stamped only when the delegate
        // actually runs.
        if (System.currentTimeMillis() - lastDispatch > 500) {
            // A non-empty PIN id hands the delegate to OCVDialog.pinProtect instead of running it
            // here.
            if (!mAct.isNullOrEmpty(featureObject.getPinID())) {
                OCVDialog.pinProtect(mAct, featureObject.getPinID(), delegate);
            } else {
                delegate.execute();
            }
        }
    }

    /**
     * True only when a manifest is given, the feature's popup id is non-empty, and that id is a
     * key in the manifest's popup map. Example: popup id "7" with popups holding "7" gives true;
     * an empty id or an absent key gives false. The result is boxed as a Boolean and unboxed by
     * the callers here.
     */
    public Boolean hasValidPopup(Manifest manifest, FeatureObject featureObject) {
        return manifest != null &&
                !mAct.isNullOrEmpty(featureObject.getPopupID()) &&
                manifest.getPopups().containsKey(featureObject.getPopupID());
    }

    /**
     * Builds the fragment for a feature type and returns it without pushing it. Settings travel as
     * named pairs in an OCVArgs, and most cases forward showToolbar as "toolbar". Returns null for
     * unlisted types and for external webviews. Several cases call manifest methods directly and
     * therefore need a non-null manifest.
     */
    public BaseFragment getFragmentFromFeature(FeatureObject featureObject, Manifest manifest, boolean showToolbar) {

        // Manifest-wide values become null when there is no manifest, and those arguments then
        // reach the fragment as null.
        String apiKey = manifest != null ? manifest.getxAPIKey() : null;
        String blogDisclaimer = manifest != null ? manifest.getBlogDisclaimer() : null;
        String adFeed = manifest != null ? manifest.getAdFeed() : null;
        // Repeats runFeature's popup lookup so the fragment can receive the feature's popup
        // itself.
        Popup popup = null;
        if (hasValidPopup(manifest, featureObject)) {
            popup = manifest.getPopups().get(featureObject.getPopupID());
        }

        switch (featureObject.getType()) {
            case "blog":
            case "0":
                // Any one of the three news layout subtypes selects NewsBlogFragment; other
                // subtypes, or none, select the paginated blog.
                if (featureObject.getSubtypes().contains("newsLayout1") || featureObject.getSubtypes().contains("newsLayout2") || featureObject.getSubtypes().contains("newsLayout3")) {
                    // Across these cases, "ads" is true whenever the feature has its own ad feed,
                    // while "adFeed" carries the manifest's feed, so a feature can turn ads on
                    // while the manifest supplies the feed.
                    BaseFragment newsBlog = NewsBlogFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair<>("title", featureObject.getTitle()),
                            new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                            new SerialPair<>("feed", featureObject.getUrl()),
                            new SerialPair<>("toolbar", showToolbar),
                            new SerialPair<>("appIDOverride", featureObject.getAppIDOverride()),
                            new SerialPair<>("subtypes", featureObject.getSubtypes()),
                            new SerialPair<>("blogDisclaimer", blogDisclaimer),
                            new SerialPair<>("formAutofillFieldID", featureObject.getFormAutofillFieldID()),
                            new SerialPair<>("ads", featureObject.getAdFeed() != null),
                            new SerialPair<>("adFeed", adFeed),
                            new SerialPair<>("detailButton", featureObject.getDetailButton()),
                            new SerialPair<>("popup", popup)));

                    return newsBlog;
                } else {
                    // The paginated blog also receives the API key and the form detail and
                    // analytics ids, none of which the news variant is given.
                    BaseFragment paginatedBlog = PaginatedBlogFragment.newInstance(
                            new OCVArgs(
                                    new SerialPair<>("title", featureObject.getTitle()),
                                    new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                                    new SerialPair<>("feed", featureObject.getUrl()),
                                    new SerialPair<>("subtypes", featureObject.getSubtypes()),
                                    new SerialPair<>("detailButton", featureObject.getDetailButton()),
                                    new SerialPair<>("appIDOverride", featureObject.getAppIDOverride()),
                                    new SerialPair<>("toolbar", showToolbar),
                                    new SerialPair<>("apiKey", apiKey),
                                    new SerialPair<>("blogDisclaimer", blogDisclaimer),
                                    new SerialPair<>("formDetailID", featureObject.getFormDetailID()),
                                    new SerialPair<>("formAutofillFieldID", featureObject.getFormAutofillFieldID()),
                                    new SerialPair<>("formAnalyticsID", featureObject.getFormAnalyticsID()),
                                    new SerialPair<>("ads", featureObject.getAdFeed() != null),
                                    new SerialPair<>("adFeed", adFeed),
                                    new SerialPair<>("popup", popup)),
                            mAct);

                    return paginatedBlog;
                }
            case "contact":
            case "1":
                // Layout flags are derived from subtypes. Search defaults to on and the 911 popup
                // to off, which is exactly what an empty subtype list produces.
                ArrayList<String> subtypes = featureObject.getSubtypes();
                boolean singleLocation = false;
                boolean singlePerson = false;
                boolean directory = false;
                boolean iconCard = false;
                boolean hasSearch = true;
                boolean has911Popup = false;
                if (!subtypes.isEmpty()) {
                    // The layout checks form an else-if chain, so only the first match in this
                    // order counts. Example: the subtypes "directoryLayout" and "iconCardLayout"
                    // together set directory to true and leave iconCard false.
                    if (subtypes.contains("singleLocationLayout")) {
                        singleLocation = true;
                    } else if (subtypes.contains("singlePersonLayout")) {
                        singlePerson = true;
                    } else if (subtypes.contains("directoryLayout")) {
                        directory = true;
                    } else if (subtypes.contains("iconCardLayout")) {
                        iconCard = true;
                    }
                    // Independent of the layout chain: "notSearchable" turns search off and "911"
                    // turns the 911 popup on.
                    hasSearch = !subtypes.contains("notSearchable");
                    has911Popup = subtypes.contains("911");
                }

                // Every layout other than single-location and single-person, including directory
                // and icon-card, goes to ContactsFragment. Here the ad feed falls back to the
                // feature's own when the manifest has none, and primaryColor reads the manifest
                // without a null check.
                if (!singleLocation && !singlePerson) {
                    ContactsFragment contactsFragment = ContactsFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair<>("title", featureObject.getTitle()),
                            new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                            new SerialPair<>("feed", featureObject.getUrl()),
                            new SerialPair<>("hasSearch", hasSearch),
                            new SerialPair<>("911popup", has911Popup),
                            new SerialPair<>("subtypes", subtypes),
                            new SerialPair<>("primaryColor", manifest.getPrimaryHex()),
                            new SerialPair<>("toolbar", showToolbar),
                            new SerialPair<>("directory", directory),
                            new SerialPair<>("ads", featureObject.getAdFeed() != null),
                            new SerialPair<>("adFeed", adFeed == null ? featureObject.getAdFeed() : adFeed),
                            new SerialPair<>("popup", popup),
                            new SerialPair<>("iconCard", iconCard)
                    ));

                    return contactsFragment;
                }

                // Single layouts use ContactsSingleFragment, which receives both single flags so
                // it can tell a location from a person.
                ContactsSingleFragment contactsSingleFragment = ContactsSingleFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("feed", featureObject.getUrl()),
                        new SerialPair<>("hasSearch", hasSearch),
                        new SerialPair<>("911popup", has911Popup),
                        new SerialPair<>("singleLocation", singleLocation),
                        new SerialPair<>("singlePerson", singlePerson),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed == null ? featureObject.getAdFeed() : adFeed),
                        new SerialPair<>("primaryColor", manifest.getPrimaryHex()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("directory", directory),
                        new SerialPair<>("popup", popup)
                ));

                return contactsSingleFragment;
            case "digestFeature":
            case "24":
                if (!featureObject.getUrl().startsWith("https://")) {

                    SocialMediaComboFeed socialMediaComboFeed = new SocialMediaComboFeed(null, featureObject.getUrl());

                    // A new Moshi instance with the Kotlin reflection adapter factory is built on
                    // every call to this branch.
                    String jsonString = new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build().adapter(SocialMediaComboFeed.class).toJson(socialMediaComboFeed);

                    BaseFragment socialMediaComboFragment = SocialMediaComboFragment.newInstance(new OCVArgs(
                            new SerialPair<>("title", featureObject.getTitle()),
                            new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                            new SerialPair<>("feed", jsonString),
                            new SerialPair<>("toolbar", showToolbar),
                            new SerialPair<>("ads", featureObject.getAdFeed() != null),
                            new SerialPair<>("adFeed", adFeed),
                            new SerialPair<>("popup", popup)
                    ), mAct);

                    return socialMediaComboFragment;
                }
                // Feeds given as an https link are passed to the combo feature as they are.
            case "3":
            // Reached directly for "3", "47" and "socialMedia", and by fall-through for https
            // digest urls. Through runFeature, "3" is handled by its own dialog case, so "3"
            // arrives here only when this method is called directly.
            case "47":
            case "socialMedia":
                BaseFragment newFragment = SocialMediaComboFragment.newInstance(new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("feed", featureObject.getUrl()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ), mAct);

                return newFragment;
            case "page":
            case "2":
                // The "sheriffsWelcomeLayout" subtype selects PageSheriffFragment. Both page
                // fragments take the same arguments, with the ad feed falling back to the
                // feature's own.
                if (featureObject.getSubtypes().contains("sheriffsWelcomeLayout")) {
                    PageSheriffFragment pageSheriffFragment = PageSheriffFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair<>("title", featureObject.getTitle()),
                            new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                            new SerialPair<>("feed", featureObject.getUrl()),
                            new SerialPair<>("toolbar", showToolbar),
                            new SerialPair<>("ads", featureObject.getAdFeed() != null),
                            new SerialPair<>("adFeed", adFeed == null ? featureObject.getAdFeed() : adFeed),
                            new SerialPair<>("popup", popup)));

                    return pageSheriffFragment;
                } else {
                    PageFragment pageFragment = PageFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair<>("title", featureObject.getTitle()),
                            new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                            new SerialPair<>("feed", featureObject.getUrl()),
                            new SerialPair<>("toolbar", showToolbar),
                            new SerialPair<>("ads", featureObject.getAdFeed() != null),
                            new SerialPair<>("adFeed", adFeed == null ? featureObject.getAdFeed() : adFeed),
                            new SerialPair<>("popup", popup)));

                    return pageFragment;
                }
            case "map":
            case "4":
                // The "v3" subtype selects MapFragment; otherwise MapFragment2 is used, whose
                // factory takes the activity as its last argument instead of its first.
                if (featureObject.getSubtypes().contains("v3")) {
                    MapFragment mapFragment = MapFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair<>("title", featureObject.getTitle()),
                            new SerialPair<>("subtypes", featureObject.getSubtypes()),
                            new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                            new SerialPair<>("feed", featureObject.getUrl()),
                            new SerialPair<>("toolbar", showToolbar),
                            new SerialPair<>("ads", featureObject.getAdFeed() != null),
                            new SerialPair<>("adFeed", adFeed),
                            new SerialPair<>("popup", popup)
                    ));

                    return mapFragment;
                } else {
                    BaseFragment mapFragment2 = MapFragment2.newInstance(new OCVArgs(
                                    new SerialPair<>("title", featureObject.getTitle()),
                                    new SerialPair<>("subtypes", featureObject.getSubtypes()),
                                    new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                                    new SerialPair<>("feed", featureObject.getUrl()),
                                    new SerialPair<>("toolbar", showToolbar),
                                    new SerialPair<>("ads", featureObject.getAdFeed() != null),
                                    new SerialPair<>("adFeed", adFeed),
                                    new SerialPair<>("popup", popup)
                            ),
                            mAct
                    );

                    return mapFragment2;
                }
            case "form":
            case "5":
                // The feature url is passed under "form"; its title only fills its autofill field.
                FormFragment formFragment = FormFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("form", featureObject.getUrl()),
                        new SerialPair<>("autofillFieldID", featureObject.getFormAutofillFieldID()),
                        new SerialPair<>("autofillFieldValue", featureObject.getTitle()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));

                return formFragment;
            case "webview":
            case "6":
                // The "external" subtype opens the url through the transaction coordinator and
                // returns null, so runFeature pushes nothing. Otherwise the url is loaded in an
                // in-app WebviewFragment under the key "link".
                if (featureObject.getSubtypes().contains("external")) {
                    mAct.transactionCoordinator.openLink(featureObject.getUrl());
                    return null;
                } else {
                    WebviewFragment webviewFragment = WebviewFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair<>("title", featureObject.getTitle()),
                            new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                            new SerialPair<>("link", featureObject.getUrl()),
                            new SerialPair<>("toolbar", showToolbar),
                            new SerialPair<>("ads", featureObject.getAdFeed() != null),
                            new SerialPair<>("adFeed", adFeed),
                            new SerialPair<>("popup", popup)
                    ));

                    return webviewFragment;
                }
            case "whereAmI":
            case "7":
                // No feed is passed; the fragment receives only the title, analytics name,
                // toolbar, ads and popup.
                WhereAmIFragment whereAmIFragment = WhereAmIFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));

                return whereAmIFragment;
            case "pushHistory":
            case "8":
                // Uses the same pushVersion test as runFeature. With "2.1", history is a paginated
                // blog over the fixed feed "push" with an empty subtype list. With other versions,
                // PushHistoryFragment receives the stored pushID. Both paths use the fixed title
                // "Alert History" instead of the feature title.
                if (mAct.getResources().getString(R.string.pushVersion).equals("2.1")) {
                    BaseFragment blogHistory = PaginatedBlogFragment.newInstance(new OCVArgs(
                            new SerialPair<>("title", "Alert History"),
                            new SerialPair<>("feed", "push"),
                            new SerialPair<>("subtypes", new ArrayList<String>()),
                            new SerialPair<>("toolbar", showToolbar),
                            new SerialPair<>("ads", featureObject.getAdFeed() != null),
                            new SerialPair<>("adFeed", adFeed),
                            new SerialPair<>("popup", popup)
                    ), mAct);

                    return blogHistory;
                } else {
                    PushHistoryFragment pushHistory = PushHistoryFragment.newInstance(mAct, new OCVArgs(
                            new SerialPair<>("title", "Alert History"),
                            new SerialPair<>("toolbar", showToolbar),
                            new SerialPair<>("ads", featureObject.getAdFeed() != null),
                            new SerialPair<>("adFeed", adFeed),
                            new SerialPair<>("popup", popup),
                            new SerialPair<>("pushID", pushID)
                    ));

                    return pushHistory;
                }
            case "weather":
            case "9":
                // Location and city come from the manifest's defaults, or null without a manifest,
                // but bgHex reads the manifest without a null check, so this case needs one. The
                // analytics id passed here is the feature title.
                WeatherFragment weatherFragment = WeatherFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getTitle()),
                        new SerialPair<>("vertical", manifest != null ? manifest.getVertical() : null),
                        new SerialPair<>("lat", manifest != null ? manifest.getDefaultLat() : null),
                        new SerialPair<>("lon", manifest != null ? manifest.getDefaultLong() : null),
                        new SerialPair<>("city", manifest != null ? manifest.getWeatherCountyName() : null),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("bgHex", manifest.getWeatherBGHex()),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));

                return weatherFragment;
            case "googleCalendar":
            case "10":
                GCalendarFragment gcalendarFragment = GCalendarFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("feed", featureObject.getUrl()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));

                return gcalendarFragment;
            case "sexOffenders":
            case "14":
                // Besides the feed, receives the subtypes and the form detail and autofill ids.
                BaseFragment sexOffendersFragment = SexOffendersFragment.newInstance(new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("feed", featureObject.getUrl()),
                        new SerialPair<>("subtypes", featureObject.getSubtypes()),
                        new SerialPair<>("formDetailID", featureObject.getFormDetailID()),
                        new SerialPair<>("formAutofillFieldId", featureObject.getFormAutofillFieldID()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ), mAct);

                return sexOffendersFragment;
            case "settings":
            case "16":
                // Receives the manifest's city and vertical, each null without a manifest, and no
                // feed.
                BaseFragment settings = SettingsFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("city", manifest != null ? manifest.getWeatherCountyName() : null),
                        new SerialPair<>("vertical", manifest != null ? manifest.getVertical() : null),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));

                return settings;
            case "ocvCalendar":
            case "22":
                // primaryColor is read from the manifest without a null check, so a manifest is
                // required.
                CalendarFragment calendar = CalendarFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("feed", featureObject.getUrl()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("primaryColor", manifest.getPrimaryHex()),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));

                return calendar;
            case "notes":
            case "23":
                // Only the title, analytics name and toolbar are passed: no feed, ads or popup.
                NotesFragment notesFragment = NotesFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("toolbar", showToolbar))
                );

                return notesFragment;
            case "photoGallery":
            case "26":
                BaseFragment galleryFragment = GalleryFragment.newInstance(new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsId", featureObject.getAnalyticsName()),
                        new SerialPair<>("feed", featureObject.getUrl()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ), mAct);

                return galleryFragment;
            case "cprAndChoking":
            case "32":
                CPRFragment cprFragment = CPRFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsId", featureObject.getAnalyticsName()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));

                return cprFragment;
            case "pdfViewer":
            case "33":
                PDFViewerFragment pdfViewerFragment = PDFViewerFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsId", featureObject.getAnalyticsName()),
                        new SerialPair<>("link", featureObject.getUrl()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));

                return pdfViewerFragment;
            case "assetTracker":
            case "31":
                BaseFragment assetTrackerFragment = AssetTrackerFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));

                return assetTrackerFragment;
            case "faqFeature":
            case "35":
                FAQFragment faqFragment = FAQFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("feed", featureObject.getUrl()),
                        new SerialPair<>("subtypes", featureObject.getSubtypes()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));

                return faqFragment;
            case "youtubePlaylist":
            case "37":
                // The feature url carries the playlist id, passed under "playlistId".
                YouTubePlaylistFragment youTubePlaylistFragment = YouTubePlaylistFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("playlistId", featureObject.getUrl()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));

                return youTubePlaylistFragment;
            case "qrReader":
            case "38":
                QRReaderFragment qrReaderFragment = QRReaderFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("subtypes", featureObject.getSubtypes()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));

                return qrReaderFragment;
            case "ocvGoals":
            case "39":
                BaseFragment goalsFragment = GoalsFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));

                return goalsFragment;
            case "checklist":
            case "40":
                BaseFragment checklistFragment = OCVChecklistFragment.newInstance(new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("feed", featureObject.getUrl()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ), mAct);

                return checklistFragment;
            case "pushChannelSettings":
            case "41":
                // Through runFeature, the code "41" is caught by the push-settings case there, so
                // this case is reached through runFeature only by the name "pushChannelSettings".
                PushFragment pushFragment = PushFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));
                return pushFragment;
            case "conferenceBooths":
            case "43":
                ConferenceBoothFragment conferenceBoothFragment = ConferenceBoothFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("feed", featureObject.getUrl()),
                        new SerialPair<>("subtypes", featureObject.getSubtypes()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ));

                return conferenceBoothFragment;
            case "surveyQuiz":
            case "44":
                // No toolbar argument is passed here; reminders below likewise omit both toolbar
                // and popup.
                BaseFragment surveyQuizFragment = SurveyQuizFragment.newInstance(
                        new OCVArgs(
                                new SerialPair<>("title", featureObject.getTitle()),
                                new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                                new SerialPair<>("subtypes", featureObject.getSubtypes()),
                                new SerialPair<>("feed", featureObject.getUrl()),
                                new SerialPair<>("ads", featureObject.getAdFeed() != null),
                                new SerialPair<>("adFeed", adFeed),
                                new SerialPair<>("popup", popup)
                        ), mAct);

                return surveyQuizFragment;
            case "reminders":
            case "45":
                BaseFragment reminderFragment = ReminderFragment.newInstance(
                        new OCVArgs(
                                new SerialPair<>("title", featureObject.getTitle()),
                                new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                                new SerialPair<>("feed", featureObject.getUrl()),
                                new SerialPair<>("ads", featureObject.getAdFeed() != null),
                                new SerialPair<>("adFeed", adFeed)
                        ), mAct);

                return reminderFragment;
            // The feature url is the key into the manifest's submenu map, and the matching Submenu
            // is passed whole; an unknown key passes null. runFeature handles "15", "25" and "34"
            // itself as dialogs, so through runFeature this case is reached only by "fullSubmenu",
            // "46" and "48".
            case "fullSubmenu":
            case "15":
            case "25":
            case "34":
            case "46":
            case "48":
                SubmenuFragment submenuFragment = SubmenuFragment.newInstance(mAct,
                        new OCVArgs(
                                new SerialPair<>("title", featureObject.getTitle()),
                                new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                                new SerialPair<>("submenu", manifest.getSubmenus().get(featureObject.getUrl())),
                                new SerialPair<>("ads", featureObject.getAdFeed() != null),
                                new SerialPair<>("adFeed", adFeed),
                                new SerialPair<>("toolbar", showToolbar),
                                new SerialPair<>("popup", popup)
                        ));

                return submenuFragment;
            case "apprissVine":
            case "49":
                // Also receives the API key, the app id override and the manifest's Appriss stage,
                // which is null without a manifest. Subtypes go under the singular key "subtype".
                BaseFragment apprissVineSearchFragment = ApprissVineSearchFragment.newInstance(
                        new OCVArgs(
                                new SerialPair<>("title", featureObject.getTitle()),
                                new SerialPair<>("subtype", featureObject.getSubtypes()),
                                new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                                new SerialPair<>("feed", featureObject.getUrl()),
                                new SerialPair<>("toolbar", showToolbar),
                                new SerialPair<>("ads", featureObject.getAdFeed() != null),
                                new SerialPair<>("adFeed", adFeed),
                                new SerialPair<>("apiKey", apiKey),
                                new SerialPair<>("appIDOverride", featureObject.getAppIDOverride()),
                                new SerialPair<>("apprissStage", manifest != null ? manifest.getApprissStage() : null),
                                new SerialPair<>("popup", popup)
                        ), mAct);

                return apprissVineSearchFragment;
            case "wellnessCheck":
            case "50":
                BaseFragment wellnessCheckFragment = WellnessCheckFragment.newInstance(new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("feed", featureObject.getUrl()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ), mAct);

                return wellnessCheckFragment;
            case "preparedness":
            case "51":
                // Receives the API key, the app id override, the detail button and all three form
                // ids alongside the feed.
                BaseFragment preparednessFragment = PreparednessFragment.newInstance(new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("apiKey", apiKey),
                        new SerialPair<>("appIDOverride", featureObject.getAppIDOverride()),
                        new SerialPair<>("feed", featureObject.getUrl()),
                        new SerialPair<>("detailButton", featureObject.getDetailButton()),
                        new SerialPair<>("formDetailID", featureObject.getFormDetailID()),
                        new SerialPair<>("formAutofillFieldID", featureObject.getFormAutofillFieldID()),
                        new SerialPair<>("formAnalyticsID", featureObject.getFormAnalyticsID()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ), mAct);

                return preparednessFragment;
            case "emergencyInfo":
            case "52":
                BaseFragment emergencyInfoFragment = EmergencyInfoFragment.newInstance(new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("feed", featureObject.getUrl()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ), mAct);

                return emergencyInfoFragment;
            case "manifestMenu":
            case "53":
                // The title is not the feature's own. It comes from the manifest that
                // ManifestBuilder holds for the feature url, and that same url is passed as
                // "manifestKey".
                BaseFragment manifestFragment = ManifestFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair<>("title", ManifestBuilder.getInstance().getManifestForKey(featureObject.getUrl()).getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("manifestKey", featureObject.getUrl()),
                        new SerialPair<>("popup", popup)
                ));

                return manifestFragment;
            case "narcanGuide":
            case "54":
                // The whole manifest object is passed along under "manifest".
                BaseFragment narcanFragment = NarcanFragment.newInstance(new OCVArgs(
                        new SerialPair<>("title", featureObject.getTitle()),
                        new SerialPair<>("analyticsID", featureObject.getAnalyticsName()),
                        new SerialPair<>("feed", featureObject.getUrl()),
                        new SerialPair<>("manifest", manifest),
                        new SerialPair<>("toolbar", showToolbar),
                        new SerialPair<>("ads", featureObject.getAdFeed() != null),
                        new SerialPair<>("adFeed", adFeed),
                        new SerialPair<>("popup", popup)
                ), mAct);

                return narcanFragment;
            default:
                break;
        }

        // Reached for types without a case; runFeature then pushes nothing.
        return null;
    }

    /**
     * Pops the top entry from OCVDialog's static stack and makes the new top current, or null when
     * the stack becomes empty. Example: [A, B] with B on top leaves [A] with currentDialog A; [A]
     * leaves an empty stack and null; an empty stack is left untouched. Only the bookkeeping
     * changes; no dialog is dismissed here.
     */
    public void updateDialogStack() {
        if (OCVDialog.dialogs.size() > 0) {
            OCVDialog.dialogs.pop();

            if (OCVDialog.dialogs.size() > 0) {
                OCVDialog.currentDialog = OCVDialog.dialogs.peek();
            } else {
                OCVDialog.currentDialog = null;
            }
        }
    }

    /**
     * Uses fullScreen false and hideSeparator true.
     */
    public void buildSubmenu(ViewGroup layout, final Manifest manifest, Submenu submenu, boolean isDrawer) {
        buildSubmenu(layout, manifest, submenu, isDrawer, false);
    }

    /**
     * Uses hideSeparator true, so list bars get no divider rows unless the six-argument form is
     * called with false.
     */
    public void buildSubmenu(ViewGroup layout, final Manifest manifest, Submenu submenu, boolean isDrawer, boolean fullScreen) {
        buildSubmenu(layout, manifest, submenu, isDrawer, fullScreen, true);
    }

    /**
     * Appends a submenu's views to layout in a fixed order: background colour, header image,
     * header text, foobar, header block, items as a list or grid, then footer image. When layout
     * stacks its children vertically, as presentSubmenu's contentView does, this order is also the
     * on-screen order. isDrawer decides whether an item tap works on the drawer or on the dialog.
     */
    @SuppressLint("RtlHardcoded")
    public void buildSubmenu(final ViewGroup layout, final Manifest manifest, final Submenu submenu, final boolean isDrawer, boolean fullScreen, boolean hideSeparator) {

        // Colours in this method go through Color.parseColor, which accepts forms such as
        // "#RRGGBB" and "#AARRGGBB" and throws IllegalArgumentException for anything else.
        if (!mAct.isNullOrEmpty(submenu.getBackgroundHex())) {
            layout.setBackgroundColor(Color.parseColor(submenu.getBackgroundHex()));
        }

        if (!mAct.isNullOrEmpty(submenu.getHeader())) {
            ImageView header = new ImageView(mAct);
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Capped at getDP(100) in height, with adjustViewBounds so the view keeps the image's
            // aspect ratio.
            header.setMaxHeight(mAct.getDP(100));
            header.setAdjustViewBounds(true);
            header.setId(View.generateViewId());

            // Glide loads asynchronously; the view is added at once and filled in when the load
            // completes.
            Glide.with(mAct).load(submenu.getHeader()).into(header);

            layout.addView(header);
        }

        if (!mAct.isNullOrEmpty(submenu.getHeaderText())) {
            TextView header = new TextView(mAct);
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header.setText(submenu.getHeaderText());
            header.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
            // The text colour comes from the submenu's text hex with no empty check, so header
            // text needs a valid text hex.
            header.setTextColor(Color.parseColor(submenu.getTextHex()));

            layout.addView(header);
        }

        if (submenu.getFoobar() != null) {
            RelativeLayout foobarView = (RelativeLayout) LayoutInflater.from(mAct).inflate(R.layout.foobar, null, false);
            FoobarObject foobar = submenu.getFoobar();

            // Alpha is a fraction string. Example: "0.5" gives 0.5 × 255 = 127.5, truncated to
            // 127, and setAlphaComponent replaces the colour's own alpha with it; "1" gives 255.
            foobarView.setBackgroundColor(
                    ColorUtils.setAlphaComponent(
                            Color.parseColor(foobar.getBackgroundColor()),
                            (int)(Float.valueOf(foobar.getAlpha()) * 255)
                    )
            );

            TextView title = foobarView.findViewById(R.id.foobar_title);
            TextView text = foobarView.findViewById(R.id.foobar_subtitle);
            // The cases fall through. "0"/"zero" hides the whole text block and the title, then
            // continues into the "1" steps. "1"/"one" hides the subtitle and makes the title fill
            // the bar with auto-sized text. Any other value keeps both lines as inflated.
            switch (foobar.getNumLines()) {
                case "0":
                case "zero":
                    foobarView.findViewById(R.id.foobar_text).setVisibility(View.GONE);
                    title.setVisibility(View.GONE);
                case "1":
                case "one":
                    text.setVisibility(View.GONE);
                    title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Auto-size runs from 16 to 20 sp with a step of 2, so the title takes 16, 18
                    // or 20 sp.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(title, 16, 20, 2, TypedValue.COMPLEX_UNIT_SP);
                default:
                    break;
            }

            title.setText(foobar.getTopLineText());
            // A top-line colour that fails to parse is logged, and the title keeps its default
            // colour.
            try {
                title.setTextColor(Color.parseColor(foobar.getTopLineTextColor()));
            } catch (Exception e) {
                Log.e("ManifestActionRunner", "Error setting Submenu TopLine's text color: " + e.toString());
            }

            // Style and alignment are applied only when an alignment is given. The font style
            // string must then be non-null, and only "bold" produces bold. An unknown alignment
            // leaves the gravity unchanged.
            if (foobar.getTopLineTextAlignment() != null) {
                title.setTypeface(null, foobar.getTopLineFontStyle().equals("bold") ? Typeface.BOLD : Typeface.NORMAL);
                switch (foobar.getTopLineTextAlignment()) {
                    case "left":
                        title.setGravity(Gravity.LEFT);
                        break;
                    case "center":
                        title.setGravity(Gravity.CENTER);
                        break;
                    case "right":
                        title.setGravity(Gravity.RIGHT);
                        break;
                    default:
                        break;
                }
            }

            text.setText(foobar.getBottomLineText());
            // A bottom-line colour that fails to parse is dropped without a log, and the default
            // colour stays.
            try {
                text.setTextColor(Color.parseColor(foobar.getBottomLineTextColor()));
            } catch (Exception e) {

            }

            if (foobar.getBottomLineTextAlignment() != null) {
                // Based on the sans-serif-light family, bold only for the style "bold".
                text.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), foobar.getBottomLineFontStyle().equals("bold") ? Typeface.BOLD : Typeface.NORMAL);
                switch (foobar.getBottomLineTextAlignment()) {
                    case "left":
                        text.setGravity(Gravity.LEFT);
                        break;
                    case "center":
                        text.setGravity(Gravity.CENTER);
                        break;
                    case "right":
                        text.setGravity(Gravity.RIGHT);
                        break;
                    default:
                        break;
                }
            }

            // Append left icon.
            ImageView leftIcon = foobarView.findViewById(R.id.foobar_left_icon);
            // "settings" and "menu" use bundled icons with their matching actions, "weather"
            // replaces the icon with a WeatherWidget, and any other value is loaded as an image
            // URL. Bundled left icons are not tinted, unlike the right and centre ones.
            if (!mAct.isNullOrEmpty(foobar.getLeftIcon())) {
                switch (foobar.getLeftIcon()) {
                    case "settings":
                        leftIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                        leftIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSettings(manifest);
                            }
                        });
                        break;
                    case "menu":
                        leftIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                        leftIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.drawerCoordinator.toggleDrawer();
                            }
                        });
                        break;
                    case "weather":
                        // The widget takes the foobar's background and top-line colours and the
                        // manifest's nav bar setting, so a weather icon requires a non-null
                        // manifest.
                        WeatherWidget widget = new WeatherWidget(mAct, foobar.getBackgroundColor(), foobar.getTopLineTextColor(), true, manifest.isShowNavBar());
                        RelativeLayout.LayoutParams weatherParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                mAct.getDP(50)
                        );
                        // getDP(50) tall, aligned to the bar's start with getDP(4) side margins.
                        // The original icon is made INVISIBLE rather than GONE so it keeps its
                        // space in the layout.
                        weatherParams.setMargins(mAct.getDP(4), 0, mAct.getDP(4), 0);
                        weatherParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                        widget.setLayoutParams(weatherParams);
                        foobarView.addView(widget);
                        leftIcon.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        Glide.with(mAct).load(foobar.getLeftIcon()).into(leftIcon);
                        break;
                }
            } else {
                // INVISIBLE hides the icon while keeping its space in the layout.
                leftIcon.setVisibility(View.INVISIBLE);
            }

            // Append right icon.
            if (!mAct.isNullOrEmpty(foobar.getRightIcon())) {
                ImageView rightIcon = foobarView.findViewById(R.id.foobar_right_icon);
                // Same choices as the left icon, but bundled icons are tinted with the top-line
                // text colour, so that colour must parse.
                switch (foobar.getRightIcon()) {
                    case "settings":
                        rightIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                        rightIcon.setColorFilter(Color.parseColor(foobar.getTopLineTextColor()));
                        rightIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSettings(manifest);
                            }
                        });
                        break;
                    case "menu":
                        rightIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                        rightIcon.setColorFilter(Color.parseColor(foobar.getTopLineTextColor()));
                        rightIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.drawerCoordinator.toggleDrawer();
                            }
                        });
                        break;
                    case "weather":
                        // getDP(40) tall with getDP(4) margins on every side, pinned to the
                        // parent's right edge and centred vertically.
                        WeatherWidget widget = new WeatherWidget(mAct, foobar.getBackgroundColor(), foobar.getTopLineTextColor(), true, manifest.isShowNavBar());
                        RelativeLayout.LayoutParams weatherParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                mAct.getDP(40)
                        );
                        weatherParams.setMargins(mAct.getDP(4), mAct.getDP(4), mAct.getDP(4), mAct.getDP(4));
                        weatherParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        weatherParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        widget.setLayoutParams(weatherParams);
                        rightIcon.setVisibility(View.INVISIBLE);
                        foobarView.addView(widget);
                        break;
                    default:
                        Glide.with(mAct).load(foobar.getRightIcon()).into(rightIcon);
                        break;
                }
            } else {
                foobarView.findViewById(R.id.foobar_right_icon).setVisibility(View.INVISIBLE);
            }

            // Append center icon.
            if (!mAct.isNullOrEmpty(foobar.getCenterIcon())) {
                // The centre icon is made visible only here. "settings" and "menu" mirror the
                // right icon, while "weather" has no case and is loaded as an image URL like any
                // other string. An empty value uses GONE, so the icon takes no space.
                foobarView.findViewById(R.id.foobar_center_icon).setVisibility(View.VISIBLE);
                ImageView centerIcon = foobarView.findViewById(R.id.foobar_center_icon);
                switch (foobar.getCenterIcon()) {
                    case "settings":
                        centerIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                        centerIcon.setColorFilter(Color.parseColor(foobar.getTopLineTextColor()));
                        centerIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSettings(manifest);
                            }
                        });
                        break;
                    case "menu":
                        centerIcon.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                        centerIcon.setColorFilter(Color.parseColor(foobar.getTopLineTextColor()));
                        centerIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.drawerCoordinator.toggleDrawer();
                            }
                        });
                        break;
                    default:
                        Glide.with(mAct).load(foobar.getCenterIcon()).into(centerIcon);
                        break;
                }
            } else {
                foobarView.findViewById(R.id.foobar_center_icon).setVisibility(View.GONE);
            }

            layout.addView(foobarView);
        }

        // Next, append header.
        LinearLayout headerLayout = new LinearLayout(mAct);
        // The block is added only when at least one of the image URL, title or subtitle is
        // non-null; these are null checks, so an empty string still shows the block.
        boolean shouldShowHeader = false;

        if (submenu.getHeaderImageURL() != null) {
            shouldShowHeader = true;
            ImageView headerImage = new ImageView(mAct);
            headerImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Capped at getDP(100) but without adjustViewBounds, unlike the header image above.
            headerImage.setMaxHeight(mAct.getDP(100));
            headerImage.setId(View.generateViewId());

            Glide.with(mAct).load(submenu.getHeaderImageURL()).into(headerImage);

            headerLayout.addView(headerImage);
        }

        if (submenu.getHeaderTitle() != null) {
            shouldShowHeader = true;
            TextView headerTitle = new TextView(mAct);
            headerTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headerTitle.setText(submenu.getHeaderTitle());
            headerTitle.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
            headerTitle.setTextColor(Color.parseColor(submenu.getTextHex()));

            headerLayout.addView(headerTitle);
        }

        if (submenu.getHeaderSubtitle() != null) {
            shouldShowHeader = true;
            TextView headerSubtitle = new TextView(mAct);
            headerSubtitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headerSubtitle.setText(submenu.getHeaderSubtitle());
            headerSubtitle.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
            headerSubtitle.setTextColor(Color.parseColor(submenu.getTextHex()));

            headerLayout.addView(headerSubtitle);
        }

        if (shouldShowHeader) {
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(mAct.getDP(10), 0, mAct.getDP(10), mAct.getDP(10));
            headerLayout.setLayoutParams(params);
            headerLayout.setPadding(0, 0, 0, mAct.getDP(10));
            // Rounded bottom background, tinted with the button hex or, when that is "", with the
            // app colour; the button hex must be non-null for the equals test.
            headerLayout.setBackground(mAct.getResources().getDrawable(R.drawable.rounded_almostwhite_bottom));
            if (!submenu.getButtonHex().equals("")) {
                headerLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(submenu.getButtonHex())));
            } else {
                mAct.updateBGToAppColor(headerLayout);
            }

            layout.addView(headerLayout);
        }

        // Type "0" submenus are a vertical list of bars; any other type is a grid of up to three circles per row.
        switch (submenu.getType()) {

            // List layout: each item becomes one ListBar in a vertical stackContainer, optionally
            // followed by a divider.
            case "0":
                LinearLayout stackContainer = new LinearLayout(mAct);
                stackContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                stackContainer.setOrientation(LinearLayout.VERTICAL);
                layout.addView(stackContainer);

                for (String featureID : submenu.getItems()) {
                    // Each item id must be a key in the manifest's feature map; the feature
                    // returned is used without a null check.
                    final FeatureObject feature = manifest.getFeatures().get(featureID);
                    ListBar listBar;

                    // The bar's icon is chosen in this order: remote image URL, then bundled icon
                    // name resolved by ManifestResourceRunner, then text only.
                    if (!mAct.isNullOrEmpty(feature.getImageURL())) {
                        listBar = new ListBar(mAct, feature.getTitle(), feature.getImageURL(), submenu.getTextHex(), submenu.getTextHex(), new Delegate() {
                            @Override
                            public void execute() {
                                // In a dialog, the dialog is dismissed and popped from OCVDialog's
                                // stack before the feature runs, so runFeature receives the dialog
                                // beneath it, or null if none remains. In the drawer, the drawer
                                // is toggled instead. getInstance(mAct) re-registers the runner
                                // with the same activity before dispatching.
                                if (!isDrawer) {
                                    OCVDialog.dismiss();

                                    updateDialogStack();
                                } else {
                                    mAct.drawerCoordinator.toggleDrawer();
                                }

                                getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                            }
                        }, !fullScreen, hideSeparator, submenu.getButtonHex());
                    } else if (!mAct.isNullOrEmpty(feature.getImage())) {
                        if (fullScreen) {
                            listBar = new ListBar(mAct, feature.getTitle(), ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()), submenu.getTextHex(), submenu.getTextHex(), new Delegate() {
                                @Override
                                public void execute() {
                                    if (!isDrawer) {
                                        OCVDialog.dismiss();

                                        updateDialogStack();
                                    } else {
                                        mAct.drawerCoordinator.toggleDrawer();
                                    }

                                    getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                }
                            }, !fullScreen, hideSeparator, submenu.getButtonHex());
                        } else {
                            listBar = new ListBar(mAct, feature.getTitle(), ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()), submenu.getTextHex(), submenu.getTextHex(), new Delegate() {
                                @Override
                                public void execute() {
                                    if (!isDrawer) {
                                        OCVDialog.dismiss();

                                        updateDialogStack();
                                    } else {
                                        mAct.drawerCoordinator.toggleDrawer();
                                    }

                                    getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                }
                            }, !fullScreen, hideSeparator, submenu.getButtonHex());
                        }
                    } else {
                        listBar = new ListBar(mAct, feature.getTitle(), submenu.getTextHex(), submenu.getTextHex(), new Delegate() {
                            @Override
                            public void execute() {
                                if (!isDrawer) {
                                    OCVDialog.dismiss();

                                    updateDialogStack();
                                } else {
                                    mAct.drawerCoordinator.toggleDrawer();
                                }

                                getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                            }
                        }, !fullScreen, hideSeparator, submenu.getButtonHex());
                    }

                    // Bars are tinted with the button hex when it is set, and otherwise given the
                    // app colour.
                    if (!submenu.getButtonHex().equals("")) {
                        listBar.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(submenu.getButtonHex())));
                    } else {
                        mAct.updateBGToAppColor(listBar);
                    }

                    stackContainer.addView(listBar);

                    // Divider rows are getDP(2) tall. Their colour falls back from the submenu's
                    // separator hex to the manifest's type-0 separator hex to its primary hex.
                    // Under the default overloads hideSeparator is true and no dividers are added.
                    if (!hideSeparator) {
                        View rowDivider = new View(mAct);
                        rowDivider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(2)));
                        if (!mAct.isNullOrEmpty(submenu.getSeparatorHex())) {
                            rowDivider.setBackgroundColor(Color.parseColor(submenu.getSeparatorHex()));
                        } else if (!mAct.isNullOrEmpty(manifest != null ? manifest.getType0SeparatorHex() : null)) {
                            rowDivider.setBackgroundColor(Color.parseColor(manifest != null ? manifest.getType0SeparatorHex() : null));
                        } else {
                            rowDivider.setBackgroundColor(Color.parseColor(manifest != null ? manifest.getPrimaryHex() : null));
                        }

                        stackContainer.addView(rowDivider);
                    }
                }

                // Full-screen lists centre the text of every bar; divider views have no
                // list_item_text and are skipped.
                if (fullScreen) {
                    for (int i = 0; i < stackContainer.getChildCount(); i++) {
                        View v = stackContainer.getChildAt(i);
                        if (v.findViewById(R.id.list_item_text) != null) {
                            v.findViewById(R.id.list_item_text).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    }
                }

                break;
            default:
                // Grid layout: items fill rows of three equal slots inside topContainer.
                LinearLayout topContainer = new LinearLayout(mAct);
                topContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                topContainer.setOrientation(LinearLayout.VERTICAL);
                layout.addView(topContainer);

                final LinearLayout firstRow = new LinearLayout(mAct);
                firstRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                firstRow.setGravity(Gravity.CENTER);
                firstRow.setOrientation(LinearLayout.HORIZONTAL);
                // Runs once, after the first layout pass, then removes itself. Row height is the
                // layout's measured height divided by three, but never less than getDP(100). Each
                // circle's side is the smaller of the row height minus 1.2 × its caption height
                // and a third of the layout width. Example: if getDP(100) is 300 px and the layout
                // is 900 × 1080 px, the row is 300 px; a 50 px caption gives 300 − 60 = 240, a
                // third of the width is 360, so circles are 240 px.
                firstRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        firstRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Integer division. Example: 899 / 3 = 299, which is below 300 when
                        // getDP(100) is 300, so the floor applies.
                        if (layout.getMeasuredHeight() / 3 < mAct.getDP(100)) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)firstRow.getLayoutParams();
                            params.height = mAct.getDP(100);
                            firstRow.setLayoutParams(params);

                            for (int i = 0; i < firstRow.getChildCount(); i++) {
                                View v = firstRow.getChildAt(i);
                                if (v instanceof CircleView) {
                                    View constraint = v.findViewById(R.id.circle_constraint);
                                    ViewGroup.LayoutParams circleParams = constraint.getLayoutParams();

                                    circleParams.width = circleParams.height = Math.min(params.height - (int)(v.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2), layout.getMeasuredWidth() / 3);
                                }
                            }
                        } else {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)firstRow.getLayoutParams();
                            params.height = layout.getMeasuredHeight() / 3;
                            firstRow.setLayoutParams(params);

                            for (int i = 0; i < firstRow.getChildCount(); i++) {
                                View v = firstRow.getChildAt(i);
                                if (v instanceof CircleView) {
                                    View constraint = v.findViewById(R.id.circle_constraint);
                                    ViewGroup.LayoutParams circleParams = constraint.getLayoutParams();

                                    circleParams.width = circleParams.height = Math.min(params.height - (int)(v.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2), layout.getMeasuredWidth() / 3);
                                }
                            }
                        }


                        return;
                    }
                });
                // A weight sum of 3, with each circle at weight 1 and width 0, makes every slot a
                // third of the row even in a last row with fewer items, whose circles the row's
                // gravity centres.
                firstRow.setWeightSum(3f);
                LinearLayout row = firstRow;
                // Counts the items in the current row; the fourth item closes the row and starts a
                // new one. Example: 7 items make rows of 3, 3 and 1. A row is added to
                // topContainer only when it is full or after the loop, so an empty item list still
                // adds one empty first row.
                int featureCount = 0;
                for (String id : submenu.getItems()) {
                    final FeatureObject featureObject = manifest.getFeatures().get(id);

                    featureCount++;
                    if (featureCount > 3) {
                        topContainer.addView(row);

                        final LinearLayout currentRow = new LinearLayout(mAct);
                        currentRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        currentRow.setOrientation(LinearLayout.HORIZONTAL);
                        currentRow.setWeightSum(3f);
                        currentRow.setGravity(Gravity.CENTER);
                        // Each later row gets the same one-shot sizing as the first row.
                        currentRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                currentRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if (layout.getMeasuredHeight() / 3 < mAct.getDP(100)) {
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)currentRow.getLayoutParams();
                                    params.height = mAct.getDP(100);
                                    currentRow.setLayoutParams(params);

                                    for (int i = 0; i < currentRow.getChildCount(); i++) {
                                        View v = currentRow.getChildAt(i);
                                        if (v instanceof CircleView) {
                                            View constraint = v.findViewById(R.id.circle_constraint);
                                            ViewGroup.LayoutParams circleParams = constraint.getLayoutParams();

                                            circleParams.width = circleParams.height = Math.min(params.height - (int)(v.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2), layout.getMeasuredWidth() / 3);
                                        }
                                    }
                                } else {
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)currentRow.getLayoutParams();
                                    params.height = layout.getMeasuredHeight() / 3;
                                    currentRow.setLayoutParams(params);

                                    for (int i = 0; i < currentRow.getChildCount(); i++) {
                                        View v = currentRow.getChildAt(i);
                                        if (v instanceof CircleView) {
                                            View constraint = v.findViewById(R.id.circle_constraint);
                                            ViewGroup.LayoutParams circleParams = constraint.getLayoutParams();

                                            circleParams.width = circleParams.height = Math.min(params.height - (int)(v.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2), layout.getMeasuredWidth() / 3);
                                        }
                                    }
                                }

                                return;
                            }
                        });

                        row = currentRow;
                        // Reset to 1, not 0, because the current item goes into the new row.
                        featureCount = 1;
                    }

                    CircleView circleView;
                    // Without a bundled icon name, the circle uses the feature's image URL;
                    // otherwise it uses the bundled icon. The circle's text colour prefers the
                    // feature's own text hex over the submenu's.
                    if (mAct.isNullOrEmpty(featureObject.getImage())) {
                        circleView = new CircleView(mAct, featureObject.getTitle(), submenu.getTextHex(), mAct.isNullOrEmpty(featureObject.getTextHex()) ? submenu.getTextHex() : featureObject.getTextHex(), featureObject.getImageURL(), new Delegate() {
                            @Override
                            public void execute() {
                                // In the grid, the feature runs first and the dialog is dismissed
                                // afterwards, without any change to the dialog stack; in the
                                // drawer nothing else happens. Submenus of type "1" pass true as
                                // the circle's last flag.
                                getInstance(mAct).runFeature(manifest, featureObject, OCVDialog.currentDialog);

                                if (!isDrawer) {
                                    OCVDialog.dismiss();
                                }
                            }
                        }, submenu.getType().equals("1"));
                    } else {
                        circleView = new CircleView(mAct, featureObject.getTitle(), submenu.getTextHex(), mAct.isNullOrEmpty(featureObject.getTextHex()) ? submenu.getTextHex() : featureObject.getTextHex(), ManifestResourceRunner.getInstance(mAct).getMenuIcon(featureObject.getImage()), new Delegate() {
                            @Override
                            public void execute() {
                                getInstance(mAct).runFeature(manifest, featureObject, OCVDialog.currentDialog);

                                if (!isDrawer) {
                                    OCVDialog.dismiss();
                                }
                            }
                        }, submenu.getType().equals("1"));
                    }

                    // Zero width with weight 1 lets the row's weight sum split the width into
                    // thirds.
                    circleView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

                    row.addView(circleView);
                }

                // Adds the last row, which may be partly filled.
                topContainer.addView(row);

                break;
        }

        // Next, append footer.
        if (!mAct.isNullOrEmpty(submenu.getFooter())) {
            ImageView footerImage = new ImageView(mAct);
            footerImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams)footerImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            footerImage.setScaleType(ImageView.ScaleType.CENTER);
            footerImage.setId(View.generateViewId());

            Glide.with(mAct).load(submenu.getFooter()).into(footerImage);

            layout.addView(footerImage);
        }
    }

    /**
     * Shortcut for presentSubmenu with "bottom".
     */
    void presentBottomSubmenu(Manifest manifest, FeatureObject featureObject) {
        presentSubmenu(manifest, featureObject, "bottom");
    }

    /**
     * Shortcut for presentSubmenu with "normal".
     */
    void presentSubmenu(Manifest manifest, FeatureObject featureObject) {
        presentSubmenu(manifest, featureObject, "normal");
    }

    /**
     * Builds and shows a submenu dialog. The content is a RelativeLayout holding a background
     * image and, above it, a ScrollView around a vertical LinearLayout that buildSubmenu fills.
     * The types "fullScreen" and "bottom" produce a bottom dialog; any other value produces a
     * regular dialog.
     */
    void presentSubmenu(Manifest manifest, FeatureObject featureObject, String type) {
        // The feature url is the key into the manifest's submenu map; the result is null without a
        // manifest or for an unknown key, and the calls below read the submenu directly.
        Submenu submenu = manifest != null ? manifest.getSubmenus().get(featureObject.getUrl()) : null;

        RelativeLayout submenuContainer = new RelativeLayout(mAct);
        submenuContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView backgroundImage = new ImageView(mAct);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Added before the scroll view so it is drawn beneath it.
        submenuContainer.addView(backgroundImage);

        showSubmenuBackground(submenu, submenuContainer, backgroundImage);

        ScrollView buttonContainer = new ScrollView(mAct);

        // In full screen the scroll view fills the dialog with a getDP(20) fading edge at top and
        // bottom; otherwise it wraps its content.
        if (type.equals("fullScreen")) {
            buttonContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            buttonContainer.setVerticalFadingEdgeEnabled(true);
            buttonContainer.setFadingEdgeLength(mAct.getDP(20));
        } else {
            buttonContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        // The id is needed so the background image can align its bottom to the scroll view.
        buttonContainer.setId(View.generateViewId());
        backgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // After this add, the background image is pinned to the top and to the scroll view's
        // bottom, so it spans exactly the scroll area's height.
        submenuContainer.addView(buttonContainer);

        ((RelativeLayout.LayoutParams)backgroundImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((RelativeLayout.LayoutParams)backgroundImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, buttonContainer.getId());

        LinearLayout contentView = new LinearLayout(mAct);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonContainer.addView(contentView);

        Boolean fullScreen = type.equals("fullScreen");

        // Both bottom-dialog types use the five-argument buildSubmenu, so separators stay hidden.
        // A non-empty subtype list adds the feature's bundled icon to the dialog.
        if (type.equals("fullScreen") || type.equals("bottom")) {
            buildSubmenu(contentView, manifest, submenu, false, fullScreen);
            if (!featureObject.getSubtypes().isEmpty()) {
                OCVDialog.createBottomDialog(mAct, featureObject.getTitle(), submenuContainer, ManifestResourceRunner.getInstance(mAct).getMenuIcon(featureObject.getImage()));
            } else {
                OCVDialog.createBottomDialog(mAct, featureObject.getTitle(), submenuContainer);
            }
        } else {
            // Normal submenus use the four-argument form: not full screen, separators hidden,
            // shown in a regular titled dialog.
            buildSubmenu(contentView, manifest, submenu, false);
            OCVDialog.createDialog(mAct, featureObject.getTitle(), submenuContainer);
        }
    }

    /**
     * Gives the submenu's background colour to the container and its image to backgroundImage.
     */
    public void showSubmenuBackground(Submenu submenu, View submenuContainer, ImageView backgroundImage) {
        // Each part is optional; an empty background hex leaves the container's background
        // unchanged.
        if (!mAct.isNullOrEmpty(submenu.getBackgroundHex())) {
            submenuContainer.setBackgroundColor(Color.parseColor(submenu.getBackgroundHex()));
        }
        if (!mAct.isNullOrEmpty(submenu.getBackgroundImageLink())) {
            Glide.with(mAct).load(submenu.getBackgroundImageLink()).into(backgroundImage);
        }
        // Alpha is a fraction string. Example: "0.4" gives 0.4 × 255 = 102; a non-numeric value
        // such as "half" is logged, and the image alpha is left unchanged.
        if (!mAct.isNullOrEmpty(submenu.getBackgroundImageAlpha())) {
            try {
                double alpha = Double.parseDouble(submenu.getBackgroundImageAlpha());

                backgroundImage.setImageAlpha((int)(alpha * 255));
            } catch (Exception e) {
                OCVLog.e("OCV - Error", "Submenu background alpha is not a valid float");
            }
        }
    }

    /**
     * Pushes a SettingsFragment built with empty arguments.
     */
    private void openSettings(Manifest manifest) {
        mAct.fragmentCoordinator.newFragment(SettingsFragment.newInstance(mAct, new OCVArgs()));
    }

    /**
     * Shows a feature's popup as a dialog inflated from feature_dialog. The description, call,
     * email and website rows appear only when their text is non-empty, and the listed feature ids
     * become buttons. Callers attach a dismiss listener to the dialog created here so their
     * follow-up action runs afterwards.
     */
    void handlePopup(final Popup popup) {

        ScrollView scrollView = (ScrollView) LayoutInflater.from(mAct).inflate(R.layout.feature_dialog, null, false);
        TextView description = scrollView.findViewById(R.id.feature_dialog_description);
        // Each field is compared with "" directly, so every popup text field must be non-null.
        if (!popup.getPopupDesc().equals("")) {
            description.setText(popup.getPopupDesc());
        } else {
            description.setVisibility(View.GONE);
        }
        Button call = scrollView.findViewById(R.id.feature_dialog_call);
        if (!popup.getPopupCall().equals("")) {
            call.setText("Call: " + popup.getPopupCall());

            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap goes through SocialMediaDelegate with the kind "phone", "email" or
                    // "website", a fixed label and the popup's value.
                    new SocialMediaDelegate(mAct, "phone", "Feature Dialog Call", popup.getPopupCall()).execute();
                }
            });
        } else {
            call.setVisibility(View.GONE);
        }
        Button email = scrollView.findViewById(R.id.feature_dialog_email);
        if (!popup.getPopupEmail().equals("")) {
            email.setText("Email: " + popup.getPopupEmail());

            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SocialMediaDelegate(mAct, "email", "Feature Dialog Email", popup.getPopupEmail()).execute();
                }
            });
        } else {
            email.setVisibility(View.GONE);
        }
        Button website = scrollView.findViewById(R.id.feature_dialog_website);
        if (!popup.getPopupWebsite().equals("")) {
            website.setText("Website: " + popup.getPopupWebsite());

            website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SocialMediaDelegate(mAct, "website", "Feature Dialog Website", popup.getPopupWebsite()).execute();
                }
            });
        } else {
            website.setVisibility(View.GONE);
        }
        // The activity must be a ManifestActivity. The popup's feature ids are resolved in that
        // activity's manifest, not in the one passed to runFeature.
        final Manifest manifest = ((ManifestActivity)mAct).getManifest();
        LinearLayout linearLayout = scrollView.findViewById(R.id.linearRoot);
        // Buttons are created only when the list exists, is non-empty and its first entry isn't
        // "", so a list starting with "" produces no buttons at all.
        if (popup.getItems() != null && !popup.getItems().isEmpty() && !popup.getItems().get(0).equals("")) {

            for (final String feature : popup.getItems()) {
                Button button = (Button) LayoutInflater.from(mAct).inflate(R.layout.popup_item_button, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // These margins are raw pixels, 10 px per side, not converted with getDP.
                params.setMargins(10, 10, 10, 10);

                button.setLayoutParams(params);
                // Each id must be a key in the manifest's feature map, since its title is read
                // directly.
                button.setText(manifest.getFeatures().get(feature).getTitle());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dispatches through the coordinator's actionRunner, which getInstance
                        // sets to this instance, then dismisses the popup dialog.
                        mAct.fragmentCoordinator.actionRunner.runFeature(manifest, manifest.getFeatures().get(feature), OCVDialog.currentDialog);
                        OCVDialog.dismiss();
                    }
                });

                linearLayout.addView(button);
            }
        }

        // The dialog is created last, once every row and button is in place.
        OCVDialog.createDialog(mAct, popup.getPopupTitle(), scrollView);
    }

    /**
     * Registers an extension under its key; a later extension with the same key replaces the
     * earlier one. runFeature matches these keys against feature types.
     */
    public void addExtension(Extension extension) {
        extensions.put(extension.getKey(), extension);
    }

    /**
     * Interface entry point that takes the manifest as a Serializable. A non-null value must be a
     * Manifest, or the cast throws ClassCastException; null is passed through unchanged.
     */
    @Override
    public void runFeature(Serializable manifest, FeatureObject feature, Dialog dialog) {
        if (manifest != null) {
            runFeature((Manifest)manifest, feature, dialog);
        } else {
            runFeature(null, feature, dialog);
        }
    }
}
