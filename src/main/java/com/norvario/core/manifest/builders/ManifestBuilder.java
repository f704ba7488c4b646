/*
 * Turns a parsed app manifest into home-screen views. Each key in the manifest's layout list
 * becomes a view: a toolbar, foobar, image, label, line, slider, ticker, weather or calendar card,
 * search bar, section-zero button row or registered extension. Most of these are stacked into a
 * top and a bottom container of the supplied root layout. The fragment build fetches and parses a
 * manifest feed and then builds; parse only parses; buildAfterParse builds the manifest already
 * selected. Both build entry points store the activity, containers, root and finish callback in
 * fields before the private build reads them, and that build calls the callback once its loop
 * ends. A parse result that is empty, arrives during a build or matches the current manifest is
 * replaced by the manifest kept in the activity's cache. One shared instance comes from
 * getInstance or setInstance, so manifest fields, the popup flag and built views (kept by key for
 * get) persist across screens.
 */
package com.norvario.core.manifest.builders;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.push_2.TickerTape;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.manifest.ConsolidatedParser;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;
import com.norvario.core.manifest.ManifestParser;
import com.norvario.core.manifest.models.Extension;
import com.norvario.core.manifest.models.FoobarObject;
import com.norvario.core.manifest.models.ImageObject;
import com.norvario.core.manifest.models.LabelObject;
import com.norvario.core.manifest.models.LineObject;
import com.norvario.core.manifest.models.SliderObject;
import com.norvario.core.manifest.models.SliderOverlayObject;
import com.norvario.core.manifest.runners.ManifestResourceRunner;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.models.CollectionObject;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.HeaderItem;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.ManifestObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.Popup;
import com.norvario.core.parsers.CalendarParser;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.SocialMediaDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CircleView;
import com.norvario.core.widget.DrawerView;
import com.norvario.core.widget.HorizontalBlogView;
import com.norvario.core.widget.Slider;
import com.norvario.core.widget.WeatherWidget;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class ManifestBuilder {
    /**
     * The manifest most recently made the app's main one. It drives toolbar and nav bar colors,
     * the weather and settings widget clicks, and the duplicate-JSON check in the parse callbacks.
     * Being volatile, a write is seen by reads on any thread.
     */
    public volatile Manifest appManifest;
    /**
     * The manifest that buildAfterParse builds. setAppManifest resets it to the main manifest, and
     * setManifestByKey points it at a keyed one. The section-zero helpers read their colors, type
     * and features from it, not from the manifest passed to build.
     */
    public volatile Manifest currentManifest;
    /**
     * Shared builder handed out by getInstance, created lazily on the first call or replaced
     * through setInstance.
     */
    private static ManifestBuilder instance = null;
    /**
     * Supplies context, coordinators and helpers such as getDP, isNullOrEmpty and the color
     * checks. Almost every builder method dereferences it, so setActivity or an entry point must
     * set it first.
     */
    private CoordinatorActivity mAct;
    /**
     * Run once the private build has gone through every layout key. It is replaced on each
     * fragment build or buildAfterParse call.
     */
    private Delegate onFinish;
    /**
     * True while a non-preview build loop runs. The parse callbacks treat it as a reason to drop a
     * fresh result and build from cache instead; the error paths and the end of the build loop
     * clear it.
     */
    private boolean building = false;
    /**
     * Vertical containers found by id in the root layout. Keys placed before section1 go to top
     * and keys after it go to bot, always through addView.
     */
    private LinearLayout top, bot;
    /**
     * Start time of the key being built, used only for the per-key timing log.
     */
    private long startTime;
    /**
     * Parsed container that holds the main manifest and the keyed manifests. It is set from a
     * parse result or loaded from the cache, and it is the object setAppManifest writes back to
     * the cache.
     */
    private ManifestObject manifestObject;
    /**
     * Extensions registered by key through addExtension. A layout key found here is built by its
     * extension ahead of any built-in case.
     */
    private HashMap<String, Extension> extensions = new HashMap<>();
    /**
     * Every built view by layout key. A later view under the same key replaces the earlier entry,
     * and get reads from this map.
     */
    private Map<String, View> layoutViews = new HashMap<>();
    /**
     * Root layout of the current build. The beta overlay is shown over it, and the section1
     * builder fills its manifest_fill container.
     */
    private ConstraintLayout root;
    /**
     * Preview flag of the last fragment build. While it is true, the build loop never raises
     * building.
     */
    private boolean preview = false;
    /**
     * Limits the initial feature popup to one showing for the lifetime of this builder instance,
     * across every later build.
     */
    private boolean popupShown = false;
    /**
     * Plain state flags exposed through public getters and setters; nothing else in this class
     * reads them.
     */
    public boolean launchPopupShown = false;
    public boolean launchPopupCurrent = false;

    /**
     * Sets the activity on which the manifest layouts are built.
     * @param cA - Current activity. Must be the activity on which a manifest layout is needed.
     */
    public void setActivity(CoordinatorActivity cA){
        // Only stores the reference; nothing is rebuilt or recolored.
        mAct = cA;
    }

    /**
     * Sets the app manifest to be currentManifest and the main manifest. Executes this set operation if not null. Also updates navigation bars, app colors,
     * and caches the app's manifest.
     * @param m - The manifest to be assigned to appManifest and currentManifest.
     */
    public void setAppManifest(Manifest m){
        // A null manifest is ignored, leaving both manifest fields and the cache as they were.
        if(m != null){
            appManifest = m;
            currentManifest = m;
            // Without an activity, both fields are still assigned, but colors and the cache are
            // left untouched.
            if(mAct != null) {
                // Color.parseColor throws IllegalArgumentException on a malformed primary hex.
                // That exception reaches the caller before the nav bar text color and the cache
                // steps run.
                mAct.setAppColor(Color.parseColor(m.getPrimaryHex()));
                if(!mAct.isNullOrEmpty(m.getNavBarTextColor())) mAct.setNavBarTextColor(m.getNavBarTextColor());

                //Update The Cache With The New App Manifest.
                mAct.transactionCoordinator.cache("manifest", "main", manifestObject);
            }
        }
    }

    /**
     * Retrieves an instance of the class.
     * @return An instance of the class.
     */
    public static ManifestBuilder getInstance(){
        // The first request creates the builder; later calls return that same object until
        // setInstance swaps it.
        if(instance == null) instance = new ManifestBuilder();
        return instance;
    }

    /**
     * Makes this builder the shared instance, so the screens use the one injected into the
     * activity.
     */
    public static void setInstance(ManifestBuilder builder){
        // Passing null makes the next getInstance create a fresh builder, so popupShown, the
        // manifest fields and the view map start over.
        instance = builder;
    }

    /**
     * Retrieves a view with a specific key.
     * @param key - The key of the view to be retrieved.
     * @return The view.
     */
    public View get(String key){
        // Returns null for a key that no build has stored.
        return layoutViews.get(key);
    }

    /**
     * Goes through the keys of the manifest's layout and builds the matching view for each of them. Every view is added
     * with the class level method addView() so that it lands in the top or bottom container and in the layoutViews map.
     * @param manifest - The manifest that this method is to build.
     */@SuppressLint("RtlHardcoded")
    private void build(final Manifest manifest) { build(manifest, false); }
    /**
     * Worker behind every build path; buildingPreview only hides the toolbar key's view. The
     * caller must already have set mAct, root, top, bot and onFinish, because each is dereferenced
     * below and onFinish runs at the end.
     */
    @SuppressLint("RtlHardcoded")
    private void build(final Manifest manifest, final Boolean buildingPreview) {
        // A null manifest returns before anything is cleared, and onFinish is not called on this
        // path.
        if(manifest == null) return;
        // Only the main manifest overwrites appManifest and currentManifest (and the cache) here;
        // keyed manifests leave them alone.
        if(manifest.isMainManifest) setAppManifest(manifest);
        // Copies this manifest's language list onto the activity before any view is built.
        mAct.languages = manifest.getLanguages();

        // This vector decides both which views are built and in what order. The toolbar insertion
        // below adds to this same vector.
        Vector<String> layout = manifest.getLayout();

        // Clearing manifest_fill removes whatever the section1 builder placed there on the
        // previous build.
        ViewGroup manifest_fill = ((ViewGroup) root.findViewById(R.id.manifest_fill));
        manifest_fill.removeAllViews();

        // Writes the manifest's default weather units to the activity preferences under "units" on
        // every build, previews included.
        mAct.getPreferences().edit().putString("units", manifest.getDefaultWeatherUnits()).apply();

        // Raised while a non-preview build runs; a parse result arriving meanwhile goes to error(),
        // which falls back to the cached manifest.
        if(!preview) building = true;
        //Inflater to inflate the view
        LayoutInflater inflater = LayoutInflater.from(mAct);

        //Removes all children views to prepare for a fresh view
        top.removeAllViews();
        bot.removeAllViews();

        // A beta block shows a full-screen overlay that can be neither touched nor focused, so the
        // screen beneath keeps receiving input. The overlay fades out ten seconds later.
        if(manifest.getBeta() != null) {
            final PopupWindow window = new PopupWindow(mAct);
            window.setBackgroundDrawable(null);

            // The content is inflated with no parent, so the layout root's own params are dropped
            // and the window's MATCH_PARENT width and height apply.
            window.setContentView(inflater.inflate(R.layout.test_version, null, false));
            window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            window.setFocusable(false);
            window.setTouchable(false);
            window.showAtLocation(root, Gravity.CENTER, 0, 0);
            window.setOutsideTouchable(false);

            // Handler() binds to the calling thread's looper. The 10000 ms delay is ten seconds
            // before the fade-out runs on the overlay content.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAct.animationCoordinator.animate(mAct.animationCoordinator.getAnimation(R.anim.fade_out), window.getContentView(), true);
                }
            }, 10000);
            // The overlay's default text is replaced only when the beta block supplies one.
            if(manifest.getBeta().getOverlayText() != null) ((TextView)window.getContentView().findViewById(R.id.test_version)).setText(manifest.getBeta().getOverlayText());
            // Missing-content notes appear as a separate alert dialog alongside the overlay.
            if(manifest.getBeta().getMissingContent() != null) OCVDialog.createAlertDialog(mAct, "Missing Content", manifest.getBeta().getMissingContent());
        }

        //Check For Feature Popups
        if(manifest.getInitialPopup() != null && !popupShown) {
            // The popup is taken from the manifest's popup map by the initial popup key. Each text
            // field is compared with an empty string, and an empty field hides its view.
            final Popup initial = manifest.getPopups().get(manifest.getInitialPopup());
            ScrollView dialogView = (ScrollView) LayoutInflater.from(mAct).inflate(R.layout.feature_dialog, null, false);

            TextView description = (TextView) dialogView.findViewById(R.id.feature_dialog_description);
            if(!initial.getPopupDesc().equals(""))
                description.setText(initial.getPopupDesc());
            else
                description.setVisibility(View.GONE);


            Button call = (Button) dialogView.findViewById(R.id.feature_dialog_call);
            // Each contact button shows its value after a prefix. A tap hands the raw value to a
            // SocialMediaDelegate with the matching channel name: "phone", "email" or "website".
            if(!initial.getPopupCall().equals("")) {
                call.setText("Call: " + initial.getPopupCall());
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SocialMediaDelegate delegate = new SocialMediaDelegate(mAct, "phone", "Feature Dialog Call", initial.getPopupCall());
                        delegate.execute();
                    }
                });
            } else call.setVisibility(View.GONE);

            Button email = (Button) dialogView.findViewById(R.id.feature_dialog_email);
            if(!initial.getPopupEmail().equals("")) {
                email.setText("Email: " + initial.getPopupEmail());
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SocialMediaDelegate delegate = new SocialMediaDelegate(mAct, "email", "Feature Dialog Email", initial.getPopupEmail());
                        delegate.execute();
                    }
                });
            } else email.setVisibility(View.GONE);

            Button website = (Button) dialogView.findViewById(R.id.feature_dialog_website);
            if(!initial.getPopupWebsite().equals("")) {
                website.setText("Website: " + initial.getPopupWebsite());
                website.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SocialMediaDelegate delegate = new SocialMediaDelegate(mAct, "website", "Feature Dialog Website", initial.getPopupWebsite());
                        delegate.execute();
                    }
                });
            } else website.setVisibility(View.GONE);

            // The dialog uses the popup title and the inflated ScrollView. popupShown is raised
            // right after, so later builds skip this block.
            OCVDialog.createDialog(mAct, initial.getPopupTitle(), dialogView);
            popupShown = true;
        }

        // Both default coordinates must be non-empty. Double.valueOf then parses each one into the
        // API coordinator's latitude and longitude.
        if(!mAct.isNullOrEmpty(manifest.getDefaultLat()) && !mAct.isNullOrEmpty(manifest.getDefaultLong())){
            mAct.apiCoordinator.setLat(Double.valueOf(manifest.getDefaultLat()));
            mAct.apiCoordinator.setLon(Double.valueOf(manifest.getDefaultLong()));
        }

        // When the manifest shows a nav bar and the layout lacks a toolbar key, "toolbar" is
        // inserted at index 0 so it is built first. A layout that already lists it keeps its own
        // position.
        if(manifest.isShowNavBar() && !layout.contains("toolbar")) layout.add(0, "toolbar");

        // Routing flag for addView: true sends views to the top container. The section1 case
        // clears it, so every key after section1 goes to the bottom container.
        boolean isTop = true;

        // One settings feature is made per build and shared by the settings click handlers on the
        // center icons and image buttons below.
        FeatureObject settingsFeature = getSettingsFeature();

        // Keys are handled one at a time in layout order. An unknown key matches no case and adds
        // nothing, but it is still timed and logged.
        for(final String key : layout) {
            startTime = System.currentTimeMillis();

            //Keys registered through addExtension()
            if(extensions.containsKey(key)) {
                // The extension gets an empty FrameLayout that is already placed and recorded
                // under its key, then fills it from the manifest. continue skips both the built-in
                // switch and the timing log.
                FrameLayout extensionHolder = new FrameLayout(mAct);
                addView(key, extensionHolder, isTop);
                extensions.get(key).build(manifest, extensionHolder);
                continue;
            }

            switch (key) {
                // Builds a search bar. Its results popup, list and data download are set up on the
                // bar's first layout pass, because the API 24 popup path reads the laid-out
                // field's position and height.
                case "consolidatedSearch":
                    Log.d("SEARCH", "BUILDING");

                    final ViewGroup foobar = (ViewGroup) LayoutInflater.from(mAct).inflate(R.layout.toolbar_v, null);
                    // The bar's background follows the app color.
                    mAct.updateBGToAppColor(foobar);
                    final EditText searchView = (EditText) foobar.findViewById(R.id.foobar_search);
                    searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes this setup run once, even though
                            // global layout fires on every pass.
                            searchView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // The popup is full width and wraps its content height.
                            // INPUT_METHOD_NEEDED with ADJUST_RESIZE keeps the keyboard usable
                            // while the popup shows.
                            final PopupWindow window = new PopupWindow(LayoutInflater.from(mAct).inflate(R.layout.search_list, null, false), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean focus) {
                                    // Gaining focus shows the popup once, since isShowing guards
                                    // repeats; it also reveals Cancel and sets silenceBack. The
                                    // activity must be a ManifestActivity, or the cast throws
                                    // ClassCastException.
                                    if(view == searchView && focus && !window.isShowing()) {
                                        foobar.findViewById(R.id.foobar_cancel).setVisibility(View.VISIBLE);
                                        ((ManifestActivity) mAct).silenceBack = true;
                                        // On API level 24 the popup is placed at an absolute
                                        // window position: the field's y plus its height plus 8
                                        // dp. For example, y 200 px, height 120 px and 8 dp at 3x
                                        // density give 200 + 120 + 24 = 344 px. Other levels
                                        // anchor it below the field as a drop-down with an 8 dp
                                        // offset and END gravity.
                                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                                            int[] pos = new int[2];
                                            searchView.getLocationInWindow(pos);
                                            window.showAtLocation(mAct.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, pos[1] + searchView.getHeight() + mAct.getDP(8));
                                        } else {
                                            window.showAsDropDown(searchView, 0, mAct.getDP(8), Gravity.END);
                                        }
                                        Log.d("DROP DOWN", "ACTIVATED");
                                    }
                                }
                            });

                            foobar.findViewById(R.id.foobar_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cancel undoes the focus handler's steps: it hides the
                                    // keyboard, clears focus, hides itself, restores back handling
                                    // and dismisses the popup.
                                    mAct.hideKeyboard();
                                    searchView.clearFocus();
                                    view.setVisibility(View.GONE);
                                    ((ManifestActivity) mAct).silenceBack = false;
                                    window.dismiss();
                                }
                            });
                            // Back, silenced while the search is open, closes it as Cancel does.
                            mAct.extraLifecycleDelegates.add(new ExtraLifecycleDelegate() {
                                @Override
                                public void onBackPressed() {
                                    // A back press while the popup is hidden does nothing in this
                                    // delegate.
                                    if(window.isShowing()) foobar.findViewById(R.id.foobar_cancel).callOnClick();
                                }
                            });

                            RecyclerView rv = (RecyclerView) window.getContentView().findViewById(R.id.search_list);
                            rv.setLayoutManager(new LinearLayoutManager(mAct));

                            foobar.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Clearing the text fires the text watcher below, which
                                    // refilters with an empty string and hides this clear button.
                                    searchView.setText("");
                                }
                            });


                            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                @Override
                                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);
                                    // Any vertical scroll of the results hides the keyboard. A
                                    // callback with dy of 0, as on a layout change, is ignored.
                                    if(dy != 0) mAct.hideKeyboard();
                                }
                            });


                            // This vector is both the adapter's data source and the target of the
                            // downloaded items, so the parse callback fills the same list the
                            // adapter was built over.
                            final Vector<OCVItem> items = new Vector<OCVItem>();

                            final BaseAdapter<SearchViewHolder, OCVItem> adapter = new BaseAdapter<SearchViewHolder, OCVItem>(mAct, rv, items, R.layout.search_item) {
                                @Override
                                protected SearchViewHolder instantiateViewHolder(ViewGroup view, int viewType) {
                                    return new SearchViewHolder(getView(view));
                                }

                                @Override
                                public void onBind(SearchViewHolder holder, final OCVItem item, int i) {
                                    // Titles show in upper case under the English locale, so the
                                    // result does not depend on the device language's case rules.
                                    holder.title.setText(item.getTitle().toUpperCase(Locale.ENGLISH));
                                    // The icon shows only for a non-empty title.
                                    if(!item.getTitle().isEmpty()) {
                                        holder.iv.setVisibility(View.VISIBLE);
                                    } else holder.iv.setVisibility(View.GONE);
                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A tap first closes the search through Cancel, then
                                            // opens a page fragment that receives the item and its
                                            // title as arguments.
                                            foobar.findViewById(R.id.foobar_cancel).callOnClick();
                                            mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(new SerialPair<>("title", item.getTitle()), new SerialPair<>("item", item))));
                                        }
                                    });
                                }

                                @Override
                                protected boolean inFilter(OCVItem item, String constraint) {
                                    // Case-insensitive substring match on title or description,
                                    // both lowered under the English locale; for example "park"
                                    // matches a title "City Parks". An empty constraint is
                                    // contained in every string, so it matches all items.
                                    return item.getTitle().toLowerCase(Locale.ENGLISH).contains(constraint.toLowerCase(Locale.ENGLISH)) || item.getDescription().toLowerCase(Locale.ENGLISH).contains(constraint.toLowerCase(Locale.ENGLISH));
                                }
                            };

                            // The download progress views live inside the popup's content.
                            final RelativeLayout searchDownloading = (RelativeLayout) window.getContentView().findViewById(R.id.search_downloading);
                            final TextView searchDownloadingProgress = (TextView) searchDownloading.findViewById(R.id.search_progress);
                            final ProgressBar mpbSearch = (ProgressBar) searchDownloading.findViewById(R.id.pb_search);

                            searchView.addTextChangedListener(new QuickTextWatcher() {
                                @Override
                                public void onTextUpdated(String s) {
                                    // Each text change refilters the list and shows the clear
                                    // button only while text is present.
                                    adapter.filter(s);
                                    foobar.findViewById(R.id.clear).setVisibility(mAct.isNullOrEmpty(s) ? View.GONE : View.VISIBLE);
                                }
                            });
                            // The feed address is built from the app's ID. The parse below
                            // downloads it and reports progress through the ValueDelegate.
                            String feed_link = "https://cdn.appvendor.example/apps/" + mAct.apiCoordinator.getAppID() + "/public/consolidated_download.json";
                            ConsolidatedParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                                @Override
                                public void receive(Vector<OCVItem> ocvItems) {
                                    // The progress overlay hides as soon as results arrive, even
                                    // when the list is empty.
                                    searchDownloading.setVisibility(View.GONE);
                                    if(ocvItems.size() > 0) {
                                        // Results are sorted by title with String.compareTo, which
                                        // orders by UTF-16 code unit. Upper-case titles therefore
                                        // sort before lower-case ones, so "Zoo" comes before
                                        // "apple".
                                        Collections.sort(ocvItems, new Comparator<OCVItem>() {
                                            @Override
                                            public int compare(OCVItem ocvItem, OCVItem t1) {
                                                return ocvItem.getTitle().compareTo(t1.getTitle());
                                            }
                                        });
                                        // Appending to the shared items vector places the sorted
                                        // results in the adapter's source.
                                        items.addAll(ocvItems);
                                    }
                                }

                                @Override
                                public void error(String error) {
                                }
                            }, feed_link, new ValueDelegate<Float>() {
                                @Override
                                public void execute(final Float value) {
                                    // Progress updates are posted to the UI thread through
                                    // runOnUiThread before any view is touched.
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The 0-to-1 fraction becomes a whole percent by
                                            // truncation; for example 0.457 gives 45.
                                            mpbSearch.setProgress((int)(value*100));
                                            OCVLog.d("App - Information", (int)(value*100) + "% downloaded");
                                            searchDownloadingProgress.setText("Downloading Search Data \n" + (int) (value * 100) + "%");
                                        }
                                    });
                                }

                                @Override
                                public void execute() { }
                            });

                        }
                    });

                    // The bar is added right away; the popup wiring waits for its first layout
                    // pass.
                    addView(key, foobar, isTop);
                    break;
                // Builds the standard toolbar from a fresh FoobarObject filled from manifest
                // fields, not from the manifest's own foobar object used by the foobar case.
                case "toolbar":
                    //Toolbar
                    RelativeLayout foobarLayout = (RelativeLayout) inflater.inflate(R.layout.toolbar, null, false);
                    FoobarObject foobarObject = new FoobarObject();

                    // A nav bar image switches the toolbar to zero text lines and loads the image
                    // as the center icon. Otherwise one line shows the manifest title.
                    if(!mAct.isNullOrEmpty(manifest.getNavBarImageUrl())) {
                        foobarObject.setNumLines("0");
                        foobarObject.setCenterIcon(manifest.getNavBarImageUrl());
                    } else {
                        foobarObject.setNumLines("1");
                        foobarObject.setTopLineText(manifest.getTitle());
                    }

                    // A drawer is built only when the drawer object's URL names an existing
                    // submenu. The submenu items go into a vertical list inside a ScrollView that
                    // never overscrolls, which becomes the activity's drawer, and the left icon
                    // turns into the menu button that toggles it.
                    if(manifest.getDrawerObject() != null && manifest.getSubmenus().get(manifest.getDrawerObject().getUrl()) != null) {
                        foobarObject.setLeftIcon("menu");

                        ScrollView sv = new ScrollView(mAct);
                        sv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        LinearLayout ll = new LinearLayout(mAct);
                        ll.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ll.setOrientation(LinearLayout.VERTICAL);
                        // A malformed or missing submenu background hex is swallowed, leaving the
                        // ScrollView without a background color.
                        try { sv.setBackgroundColor(Color.parseColor(manifest.getSubmenus().get(manifest.getDrawerObject().getUrl()).getBackgroundHex())); } catch(Exception e) { }
                        sv.addView(ll);
                        ManifestActionRunner.getInstance(mAct).buildSubmenu(ll, manifest, manifest.getSubmenus().get(manifest.getDrawerObject().getUrl()), true);
                        mAct.drawerCoordinator.addDrawer(new DrawerView(mAct, sv));
                    }

                    // The settings icon goes on the right only when the manifest asks for it.
                    // Otherwise null hides the right icon in the checks below, unless a right
                    // status item exists.
                    if(manifest.isShowNavBarSettings()) {
                        foobarObject.setRightIcon("settings");
                    } else {
                        foobarObject.setRightIcon(null);
                    }

                    // Colors come from appManifest, not the manifest being built. The primary
                    // color is used when the app hides its nav bar or has no nav bar color;
                    // otherwise the nav bar color is used and also pushed to the activity.
                    if(!appManifest.isShowNavBar() || mAct.isNullOrEmpty(appManifest.getNavBarColor())) {
                        foobarLayout.setBackgroundColor(Color.parseColor(appManifest.getPrimaryHex()));
                    } else {
                        mAct.setNavBarColor(appManifest.getNavBarColor());
                        foobarLayout.setBackgroundColor(Color.parseColor(appManifest.getNavBarColor()));
                    }

                    // A preview keeps the toolbar built and recorded but hidden.
                    if(buildingPreview) {
                        foobarLayout.setVisibility(View.GONE);
                    }

                    TextView foobarTopLine = (TextView) foobarLayout.findViewById(R.id.foobar_title);
                    TextView foobarBottomLine = (TextView) foobarLayout.findViewById(R.id.foobar_subtitle);

                    //Resize the toolbar
                    switch (foobarObject.getNumLines()) {
                        // No break here: zero lines hides the text block and the title, then also
                        // runs the one-line step that hides the subtitle. One line hides only the
                        // subtitle, and any other count keeps both lines.
                        case "zero":
                        case "0":
                            foobarLayout.findViewById(R.id.foobar_text).setVisibility(View.GONE);
                            foobarTopLine.setVisibility(View.GONE);
                            foobarTopLine.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                        case "one":
                        case "1":
                            foobarBottomLine.setVisibility(View.GONE);
                    }

                    // Title color is the app's nav bar text color when this manifest shows a nav
                    // bar and the app has one set; otherwise it is the activity's contrast color.
                    // The icon tints below reuse this value.
                    foobarObject.setTopLineTextColor(manifest.isShowNavBar() && !mAct.isNullOrEmpty(appManifest.getNavBarTextColor()) ? appManifest.getNavBarTextColor() : mAct.getContrastColorHex());


                    foobarTopLine.setText(foobarObject.getTopLineText());
                    try {
                        // A bad color hex is logged and the title keeps its default color.
                        foobarTopLine.setTextColor(Color.parseColor(foobarObject.getTopLineTextColor()));
                    } catch (Exception e) { Log.e("ManifestBuilder toolbar", "Error setting TopLine's text color: " + e.toString()); }
                    // Font style and alignment apply only when the FoobarObject carries an
                    // alignment; otherwise the inflated layout's settings stay.
                    if(foobarObject.getTopLineTextAlignment() != null) {
                        foobarTopLine.setTypeface(null, foobarObject.getTopLineFontStyle().equals("bold") ? Typeface.BOLD : Typeface.NORMAL);
                        switch (foobarObject.getTopLineTextAlignment()) {
                            case "left":
                                foobarTopLine.setGravity(Gravity.LEFT);
                                break;
                            case "center":
                                foobarTopLine.setGravity(Gravity.CENTER);
                                break;
                            case "right":
                                foobarTopLine.setGravity(Gravity.RIGHT);
                                break;
                        }
                    }

                    foobarBottomLine.setText(foobarObject.getBottomLineText());
                    try {
                        // The subtitle is white on a dark primary color and black on a light one.
                        // A bad hex is logged.
                        foobarBottomLine.setTextColor(!mAct.isLightColor(Color.parseColor(manifest.getPrimaryHex())) ? Color.WHITE : Color.BLACK);
                    } catch (Exception e) {
                        Log.e("ManifestBuilder toolbar", "Error setting TopLine's text color: " + e.toString());
                    }
                    if(foobarObject.getBottomLineTextAlignment() != null) {
                        // The subtitle uses the light sans-serif family, bolded when the style is
                        // "bold".
                        foobarBottomLine.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), (foobarObject.getBottomLineFontStyle().equals("bold") ? Typeface.BOLD : Typeface.NORMAL));
                        switch (foobarObject.getBottomLineTextAlignment()) {
                            case "left":
                                foobarBottomLine.setGravity(Gravity.LEFT);
                                break;
                            case "center":
                                foobarBottomLine.setGravity(Gravity.CENTER);
                                break;
                            case "right":
                                foobarBottomLine.setGravity(Gravity.RIGHT);
                                break;
                        }
                    }
                    ImageView foobarLeft = (ImageView) foobarLayout.findViewById(R.id.foobar_left_icon);
                    // Left side priority: an explicit left button key comes first (an empty string
                    // hides the icon; any other key shows that feature's icon and runs it). Then a
                    // left weather widget, then a hidden icon when no left icon name is set, and
                    // finally the named left icon.
                    if(manifest.getNavBarLeftButtonKey() != null) {
                        if(manifest.getNavBarLeftButtonKey().equals("")) {
                            // INVISIBLE rather than GONE keeps the icon's space, so the title
                            // stays where it would sit beside an icon.
                            foobarLayout.findViewById(R.id.foobar_left_icon).setVisibility(View.INVISIBLE);
                        } else {
                            // The key is looked up in the feature map. Only a feature with an
                            // image gets an icon and a click handler; otherwise the icon view is
                            // left as inflated.
                            if(!mAct.isNullOrEmpty(manifest.getFeatures().get(manifest.getNavBarLeftButtonKey()).getImage())) {
                                final FeatureObject itemObject = manifest.getFeatures().get(manifest.getNavBarLeftButtonKey());

                                foobarLeft.setImageDrawable(ManifestResourceRunner.getInstance(mAct).getMenuIcon(itemObject.getImage()));
                                foobarLeft.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                                foobarLeft.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, itemObject, OCVDialog.currentDialog);
                                    }
                                });
                            }
                        }
                    } else if(manifest.getNavBarLeftWeatherWidget()) {
                        // The weather widget goes at the start edge, vertically centered, and
                        // hides the left icon view.
                        buildWeatherWidget(foobarObject.getBackgroundColor(), foobarObject.getTopLineTextColor(), foobarLayout, foobarLeft, RelativeLayout.ALIGN_PARENT_START,RelativeLayout.CENTER_VERTICAL);
                    } else if(mAct.isNullOrEmpty(foobarObject.getLeftIcon())){
                        foobarLayout.findViewById(R.id.foobar_left_icon).setVisibility(View.INVISIBLE);
                    } else {
                        switch(foobarObject.getLeftIcon()) {
                            case "settings":
                                buildSettingsWidget(foobarObject.getBackgroundColor(), foobarObject.getTopLineTextColor(), foobarLayout, foobarLeft, RelativeLayout.ALIGN_PARENT_START);
                                break;
                            case "menu":
                                foobarLeft.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                if(!mAct.isNullOrEmpty(foobarObject.getTopLineTextColor()))
                                    foobarLeft.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                                foobarLeft.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The left menu icon toggles the drawer registered above,
                                        // while the right and center menu icons call openDrawer on
                                        // the action runner.
                                        mAct.drawerCoordinator.toggleDrawer();
                                    }
                                });
                                break;
                            default:
                                Glide.with(mAct).load(foobarObject.getLeftIcon()).into(foobarLeft);
                                break;
                        }
                    }

                    ImageView foobarRight = (ImageView) foobarLayout.findViewById(R.id.foobar_right_icon);
                    // Right side priority: the manifest's right status item, then a hidden icon
                    // when no right icon name is set, then the named icon.
                    if(manifest.getRightStatusItem() != null) {
                        if(!mAct.isNullOrEmpty(manifest.getRightStatusItem().getImage())) {
                            final FeatureObject item = manifest.getRightStatusItem();
                            foobarRight.setImageDrawable(ManifestResourceRunner.getInstance(mAct).getMenuIcon(item.getImage()));
                            foobarRight.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                            foobarRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, item, OCVDialog.currentDialog);
                                }
                            });
                        }
                    } else if(mAct.isNullOrEmpty(foobarObject.getRightIcon())){
                        foobarLayout.findViewById(R.id.foobar_right_icon).setVisibility(View.INVISIBLE);
                    } else {
                        switch(foobarObject.getRightIcon()) {
                            case "settings":
                                buildSettingsWidget(foobarObject.getBackgroundColor(), foobarObject.getTopLineTextColor(), foobarLayout, foobarRight, RelativeLayout.ALIGN_PARENT_END);
                                break;
                            case "menu":
                                foobarRight.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                if(!mAct.isNullOrEmpty(foobarObject.getTopLineTextColor()))
                                    foobarRight.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                                foobarRight.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).openDrawer(manifest);
                                    }
                                });
                                break;
                            default:
                                Glide.with(mAct).load(foobarObject.getRightIcon()).into(foobarRight);
                                break;
                        }
                    }

                    // The center icon is hidden with GONE when empty. "settings" and "menu" are
                    // built-in names; any other value is loaded by Glide as an image URL.
                    if(mAct.isNullOrEmpty(foobarObject.getCenterIcon())) {
                        foobarLayout.findViewById(R.id.foobar_center_icon).setVisibility(View.GONE);
                    } else {
                        foobarLayout.findViewById(R.id.foobar_center_icon).setVisibility(View.VISIBLE);
                        ImageView foobarCenter = (ImageView) foobarLayout.findViewById(R.id.foobar_center_icon);
                        switch(foobarObject.getCenterIcon()) {
                            case "settings":
                                foobarCenter.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                                if(!mAct.isNullOrEmpty(foobarObject.getTopLineTextColor())) foobarCenter.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                                foobarCenter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, settingsFeature, OCVDialog.currentDialog);
                                    }
                                });
                                break;
                            case "menu":
                                foobarCenter.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                if(!mAct.isNullOrEmpty(foobarObject.getTopLineTextColor())) foobarCenter.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                                foobarCenter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).openDrawer(manifest);
                                    }
                                });
                                break;
                            default:
                                Glide.with(mAct).load(foobarObject.getCenterIcon()).into(foobarCenter);
                                break;
                        }
                    }

                    addView(key, foobarLayout, isTop);
                    break;
                // Builds a toolbar from the manifest's own foobar object, with per-side feature
                // items, a weather option and a translucent background.
                case "foobar":
                    //Toolbar
                    RelativeLayout foobarView = (RelativeLayout) inflater.inflate(R.layout.foobar, null, false);
                    foobarObject = manifest.getFoobarObject();
                    // Background alpha is the foobar alpha fraction times 255, truncated; for
                    // example "0.8" gives 204. Float.valueOf throws on a non-numeric alpha.
                    foobarView.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(foobarObject.getBackgroundColor()), (int) (255 * Float.valueOf(foobarObject.getAlpha()))));
                    foobarTopLine = (TextView) foobarView.findViewById(R.id.foobar_title);
                    foobarBottomLine = (TextView) foobarView.findViewById(R.id.foobar_subtitle);

                    //Resize the toolbar
                    switch (foobarObject.getNumLines()) {
                        // No break here: zero lines also runs the one-line step, which hides the
                        // subtitle, stretches the title and applies auto-size.
                        case "zero":
                        case "0":
                            foobarView.findViewById(R.id.foobar_text).setVisibility(View.GONE);
                            foobarTopLine.setVisibility(View.GONE);

                        case "one":
                        case "1":
                            foobarBottomLine.setVisibility(View.GONE);
                            // The title fills its parent, giving auto-size the whole available
                            // height to scale within.
                            foobarTopLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            // Uniform auto-size from 16 to 20 sp in steps of 2, so the title can
                            // only take 16, 18 or 20 sp.
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(foobarTopLine, 16, 20, 2, TypedValue.COMPLEX_UNIT_SP);
                    }

                    foobarTopLine.setText(foobarObject.getTopLineText());
                    // A bad or missing title color is ignored silently; the toolbar case logs the
                    // same failure.
                    try { foobarTopLine.setTextColor(Color.parseColor(foobarObject.getTopLineTextColor())); } catch (Exception e) { }

                    if(foobarObject.getTopLineTextAlignment() != null) {
                        foobarTopLine.setTypeface(null, foobarObject.getTopLineFontStyle().equals("bold") ? Typeface.BOLD : Typeface.NORMAL);
                        switch (foobarObject.getTopLineTextAlignment()) {
                            case "left":
                                foobarTopLine.setGravity(Gravity.LEFT);
                                break;
                            case "center":
                                foobarTopLine.setGravity(Gravity.CENTER);
                                break;
                            case "right":
                                foobarTopLine.setGravity(Gravity.RIGHT);
                                break;
                        }
                    }

                    foobarBottomLine.setText(foobarObject.getBottomLineText());
                    try { foobarBottomLine.setTextColor(Color.parseColor(foobarObject.getBottomLineTextColor())); } catch (Exception e) { }
                    if(foobarObject.getBottomLineTextAlignment() != null) {
                        foobarBottomLine.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), (foobarObject.getBottomLineFontStyle().equals("bold") ? Typeface.BOLD : Typeface.NORMAL));
                        switch (foobarObject.getBottomLineTextAlignment()) {
                            case "left":
                                foobarBottomLine.setGravity(Gravity.LEFT);
                                break;
                            case "center":
                                foobarBottomLine.setGravity(Gravity.CENTER);
                                break;
                            case "right":
                                foobarBottomLine.setGravity(Gravity.RIGHT);
                                break;
                        }
                    }

                    foobarLeft = (ImageView) foobarView.findViewById(R.id.foobar_left_icon);
                    // Left side: a left item with an image runs that feature. With no item, an
                    // empty left icon name hides the view; otherwise "settings", "menu", "weather"
                    // or an image URL decides what shows.
                    if(foobarObject.getLeftItem() != null) {
                        if(!mAct.isNullOrEmpty(foobarObject.getLeftItem().getImage())) {
                            final FeatureObject item = foobarObject.getLeftItem();
                            foobarLeft.setImageDrawable(ManifestResourceRunner.getInstance(mAct).getMenuIcon(item.getImage()));
                            foobarLeft.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                            foobarLeft.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, item, OCVDialog.currentDialog);
                                }
                            });
                        }
                    } else if(mAct.isNullOrEmpty(foobarObject.getLeftIcon())){
                        foobarLeft.setVisibility(View.INVISIBLE);
                    } else {
                        switch(foobarObject.getLeftIcon()) {
                            case "settings":
                                buildSettingsWidget(foobarObject.getBackgroundColor(), foobarObject.getTopLineTextColor(), foobarView, foobarLeft, RelativeLayout.ALIGN_PARENT_START);
                                break;
                            case "menu":
                                foobarLeft.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                foobarLeft.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).openDrawer(manifest);
                                    }
                                });
                                // The tint is parsed without a try, so this branch needs a valid
                                // title color.
                                foobarLeft.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                                break;
                            case "weather":
                                buildWeatherWidget(foobarObject.getBackgroundColor(), foobarObject.getTopLineTextColor(), foobarView, foobarLeft, RelativeLayout.ALIGN_PARENT_START,RelativeLayout.CENTER_VERTICAL);
                                break;
                            default:
                                Glide.with(mAct).load(foobarObject.getLeftIcon()).into(foobarLeft);
                                break;
                        }
                    }

                    foobarRight = (ImageView) foobarView.findViewById(R.id.foobar_right_icon);
                    // The right side follows the same order as the left, with the same built-in
                    // names.
                    if(foobarObject.getRightItem() != null) {
                        if(!mAct.isNullOrEmpty(foobarObject.getRightItem().getImage())) {
                            final FeatureObject item = foobarObject.getRightItem();
                            foobarRight.setImageDrawable(ManifestResourceRunner.getInstance(mAct).getMenuIcon(item.getImage()));
                            foobarRight.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                            foobarRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, item, OCVDialog.currentDialog);
                                }
                            });
                        }
                    } else if(mAct.isNullOrEmpty(foobarObject.getRightIcon())){
                        foobarView.findViewById(R.id.foobar_right_icon).setVisibility(View.INVISIBLE);
                    } else {
                        switch(foobarObject.getRightIcon()) {
                            case "settings":
                                buildSettingsWidget(foobarObject.getBackgroundColor(), foobarObject.getTopLineTextColor(), foobarView, foobarRight, RelativeLayout.ALIGN_PARENT_RIGHT);
                                break;
                            case "menu":
                                foobarRight.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                foobarRight.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                                foobarRight.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).openDrawer(manifest);
                                    }
                                });
                                break;
                            case "weather":
                                buildWeatherWidget(foobarObject.getBackgroundColor(), foobarObject.getTopLineTextColor(), foobarView, foobarRight, RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.CENTER_VERTICAL);
                                break;
                            default:
                                Glide.with(mAct).load(foobarObject.getRightIcon()).into(foobarRight);
                                break;
                        }
                    }

                    // Center icon rules match the toolbar case, except that the tints here are
                    // parsed without an emptiness check.
                    if(mAct.isNullOrEmpty(foobarObject.getCenterIcon())) {
                        foobarView.findViewById(R.id.foobar_center_icon).setVisibility(View.GONE);
                    } else {
                        foobarView.findViewById(R.id.foobar_center_icon).setVisibility(View.VISIBLE);
                        ImageView foobarCenter = (ImageView) foobarView.findViewById(R.id.foobar_center_icon);
                        switch(foobarObject.getCenterIcon()) {
                            case "settings":
                                foobarCenter.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
                                foobarCenter.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                                foobarCenter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, settingsFeature, OCVDialog.currentDialog);
                                    }
                                });
                                break;
                            case "menu":
                                foobarCenter.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                foobarCenter.setColorFilter(Color.parseColor(foobarObject.getTopLineTextColor()));
                                foobarCenter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).openDrawer(manifest);
                                    }
                                });
                                break;
                            default:
                                Glide.with(mAct).load(foobarObject.getCenterIcon()).into(foobarCenter);
                                break;
                        }
                    }

                    addView(key, foobarView, isTop);
                    break;
                // The collection title text is black on a light title background and white on a
                // dark one. The title background hex must parse.
                case "collection":
                    //Collection View
                    CollectionObject collectionObject = manifest.getCollectionView();
                    HorizontalBlogView blogView;

                    blogView = new HorizontalBlogView(mAct, collectionObject.getTitle(), (mAct.isLightColor(Color.parseColor(collectionObject.getTitleBGHex())) ? "#000000" : "#ffffff"), collectionObject.getTitleBGHex(), collectionObject.getUrl(), collectionObject.isViewAll(), collectionObject.getAnalyticsID());

                    addView(key, blogView, isTop);
                    break;
                // Image row: optional left and right buttons with generated ids, and the image
                // placed between them by END_OF and START_OF rules.
                case "image":
                    //Image
                    ImageObject image = manifest.getImage();

                    RelativeLayout imageLayout = new RelativeLayout(mAct);
                    // -1 marks a side with no button, so the image gets no rule for that side.
                    int leftID = -1, rightID = -1;
                    //Left Button
                    if(!mAct.isNullOrEmpty(image.getLeftButton())) {
                        // generateViewId returns an id unique within the process, so the image's
                        // relative rules can point at this button.
                        leftID = View.generateViewId();
                        switch(image.getLeftButton()) {
                            case "settings":
                                ImageView leftView = new ImageView(mAct);
                                RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(mAct.getDP(60), mAct.getDP(40));
                                leftParams.addRule(RelativeLayout.ALIGN_TOP);
                                leftView.setLayoutParams(leftParams);
                                // The settings glyph is white on a dark background hex and black
                                // on a light one, so the image's background hex must parse here.
                                leftView.setImageDrawable(MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.SETTINGS).setColor(!mAct.isLightColor(Color.parseColor(image.getBgHex())) ? Color.WHITE : Color.BLACK).build());
                                imageLayout.addView(leftView);
                                leftView.setId(leftID);
                                leftView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, settingsFeature, OCVDialog.currentDialog);
                                    }
                                });
                                break;
                            case "menu":
                                leftView = new ImageView(mAct);
                                leftParams = new RelativeLayout.LayoutParams(mAct.getDP(60), mAct.getDP(40));
                                leftParams.addRule(RelativeLayout.ALIGN_TOP);
                                leftView.setLayoutParams(leftParams);
                                leftView.setImageDrawable(mAct.getResources().getDrawable(R.drawable.menu));
                                leftView.setColorFilter(!mAct.isLightColor(Color.parseColor(image.getBgHex())) ? Color.WHITE : Color.BLACK);
                                imageLayout.addView(leftView);
                                leftView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).openDrawer(manifest);
                                    }
                                });
                                leftView.setId(leftID);
                                break;
                            // An "empty" button is a blank 60 x 40 dp view that only reserves room
                            // beside the image.
                            case "empty":
                                leftView = new ImageView(mAct);
                                leftParams = new RelativeLayout.LayoutParams(mAct.getDP(60), mAct.getDP(40));
                                leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                leftView.setLayoutParams(leftParams);
                                imageLayout.addView(leftView);
                                leftView.setId(leftID);
                                break;
                            // The weather widget takes the image background, receives the left id
                            // so the image sits after it, and hides a throwaway ImageView.
                            case "weather":
                                String weatherTextHex = !mAct.isLightColor(Color.parseColor(image.getBgHex())) ? "#FFFFFF" : "#000000";
                                WeatherWidget widget = buildWeatherWidget(image.getBgHex(), weatherTextHex, imageLayout,  new ImageView(mAct), RelativeLayout.ALIGN_PARENT_START, RelativeLayout.CENTER_VERTICAL);
                                widget.setId(leftID);
                                break;
                        }
                    }
                    //Right Button
                    if(!mAct.isNullOrEmpty(image.getRightButton())) {
                        rightID = View.generateViewId();
                        switch(image.getRightButton()) {
                            case "empty":
                                ImageView rightView = new ImageView(mAct);
                                RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(mAct.getDP(60), mAct.getDP(40));
                                rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                // The right button's vertical spot is "top" or "bottom"; "center"
                                // and any other value center it.
                                switch(image.getRightButtonLocation()) {
                                    case "top":
                                        rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        break;
                                    case "bottom":
                                        rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        break;
                                    case "center":
                                    default:
                                        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                        break;
                                }
                                rightView.setLayoutParams(rightParams);
                                imageLayout.addView(rightView);
                                rightView.setId(rightID);
                                break;
                            case "settings":
                                rightView = new ImageView(mAct);
                                rightParams = new RelativeLayout.LayoutParams(mAct.getDP(60), mAct.getDP(40));
                                switch(image.getRightButtonLocation()) {
                                    case "top":
                                        rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        break;
                                    case "bottom":
                                        rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        break;
                                    case "center":
                                    default:
                                        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                        break;
                                }
                                rightParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                rightView.setLayoutParams(rightParams);
                                rightView.setPadding(mAct.getDP(6), mAct.getDP(6), mAct.getDP(6), mAct.getDP(6));
                                rightView.setImageDrawable(MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.SETTINGS).setColor(!mAct.isLightColor(Color.parseColor(image.getBgHex())) ? Color.WHITE : Color.BLACK).build());
                                imageLayout.addView(rightView);
                                rightView.setId(rightID);
                                rightView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, settingsFeature, OCVDialog.currentDialog);
                                    }
                                });
                                break;
                            case "weather":
                                String weatherTextHex = !mAct.isLightColor(Color.parseColor(image.getBgHex())) ? "#FFFFFF" : "#000000";

                                int position = RelativeLayout.CENTER_VERTICAL;
                                switch(image.getRightButtonLocation()) {
                                    case "top":
                                        position = RelativeLayout.ALIGN_PARENT_TOP;
                                        break;
                                    case "center":
                                        position = RelativeLayout.CENTER_VERTICAL;
                                        break;
                                    case "bottom":
                                        position = RelativeLayout.ALIGN_PARENT_BOTTOM;
                                        break;
                                }
                                // The right weather widget gets a fully transparent background and
                                // a vertical rule picked from the location. An unknown location
                                // keeps CENTER_VERTICAL.
                                WeatherWidget widget = buildWeatherWidget("#00FFFFFF", weatherTextHex, imageLayout, new ImageView(mAct), RelativeLayout.ALIGN_PARENT_END, position);
                                widget.setId(rightID);
                                break;
                        }
                    }
                    //Nullcases
                    if((image.getLeftButton() == null || image.getLeftButton().equals("empty")) && (image.getRightButton() == null || image.getRightButton().equals("empty"))) {
                        // When neither side has a real button, any "empty" placeholder is hidden
                        // with GONE. The null checks skip sides that never got a view.
                        if(image.getLeftButton() != null) imageLayout.findViewById(leftID).setVisibility(View.GONE);
                        if(image.getRightButton() != null) imageLayout.findViewById(rightID).setVisibility(View.GONE);
                    }
                    imageLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    //Construction
                    ImageView iv = new ImageView(mAct);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if(!mAct.isNullOrEmpty(image.getBgHex())) {
                        // Background alpha defaults to fully opaque 255; otherwise the fraction is
                        // scaled and truncated, so "0.5" gives 127.
                        imageLayout.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(image.getBgHex()), (mAct.isNullOrEmpty(image.getBgAlpha()) ? 255 : (int) (255 * Float.valueOf(image.getBgAlpha())))));
                    }
                    //Build Images
                    RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageLayoutParams.setMargins(0, mAct.getDP(10), 0, mAct.getDP(10));
                    if(leftID != -1) imageLayoutParams.addRule(RelativeLayout.END_OF, leftID);
                    if(rightID != -1) imageLayoutParams.addRule(RelativeLayout.START_OF, rightID);
                    iv.setLayoutParams(imageLayoutParams);
                    // Natural height scaled to the screen width: actual height divided by actual
                    // width, in floating point, times the display width. For example 400 / 800 *
                    // 1080 gives 540 px; a zero width gives an infinite quotient that the int cast
                    // clamps.
                    int computedHeight = (int) (Double.parseDouble(image.getActualImageHeight()) / Integer.parseInt(image.getActualImageWidth())  * mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth());
                    // The string "true" selects the computed height. Any other value is read as a
                    // height in dp, so "120" gives 360 px at 3x density.
                    if(!image.getHeight().equals("true"))
                        iv.getLayoutParams().height = mAct.getDP(Integer.parseInt(image.getHeight()));
                    else
                        iv.getLayoutParams().height = computedHeight;
                    Glide.with(mAct).load(image.getUrl()).into(iv);
                    imageLayout.addView(iv);
                    addView(key, imageLayout, isTop);
                    break;
                // A simpler image row with no buttons. Its height rule matches the image case,
                // except that a fixed height is used as raw pixels instead of being converted from
                // dp.
                case "image1":
                    //Image
                    ImageObject image1 = manifest.getImage1();

                    imageLayout = new RelativeLayout(mAct);
                    imageLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    iv = new ImageView(mAct);
                    iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if(!mAct.isNullOrEmpty(image1.getBgHex())) {
                        imageLayout.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(image1.getBgHex()), (mAct.isNullOrEmpty(image1.getBgAlpha()) ? 255 : (int) ((Float.valueOf(image1.getBgAlpha()) * 255)))));
                    }
                    Glide.with(mAct).load(image1.getUrl()).into(iv);

                    DisplayMetrics metrics = new DisplayMetrics();
                    mAct.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Same ratio rule using DisplayMetrics.widthPixels; for example 300 / 600 *
                    // 1080 gives 540 px.
                    computedHeight = (int) (Double.parseDouble(image1.getActualImageHeight()) / Integer.parseInt(image1.getActualImageWidth()) * metrics.widthPixels);
                    if(!image1.getHeight().equals("true"))
                        iv.getLayoutParams().height = Integer.parseInt(image1.getHeight());
                    else
                        iv.getLayoutParams().height = computedHeight;
                    imageLayout.addView(iv);
                    addView(key, imageLayout, isTop);
                    break;
                // A label with a fixed dp height whose text auto-sizes between 6 and 16 sp in 2 sp
                // steps, so only 6, 8, 10, 12, 14 or 16 sp are used.
                case "label":
                    final LabelObject txtObj2 = manifest.getLabel();

                    TextView textView2 = new TextView(mAct);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView2, 6, 16, 2, TypedValue.COMPLEX_UNIT_SP);
                    textView2.setText(txtObj2.getText());
                    // A height is required: Integer.parseInt throws on a missing or non-numeric
                    // value.
                    ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(txtObj2.getHeight())));
                    textView2.setLayoutParams(params2);
                    //Set Color
                    if(!mAct.isNullOrEmpty(txtObj2.getTextHex()))
                        textView2.setTextColor(Color.parseColor(txtObj2.getTextHex()));
                    if(!mAct.isNullOrEmpty(txtObj2.getBackgroundHex()))
                        textView2.setBackgroundColor(Color.parseColor(txtObj2.getBackgroundHex()));
                    textView2.setPadding(mAct.getDP(4),mAct.getDP(4),mAct.getDP(4),mAct.getDP(4));
                    // Alpha sets the opacity of the background drawable, scaled and truncated; for
                    // example "0.25" gives 63. It acts on the background created from the
                    // background hex above.
                    if(!mAct.isNullOrEmpty(txtObj2.getAlpha()))
                        textView2.getBackground().setAlpha((int) (255 * Float.valueOf(txtObj2.getAlpha())));
                    // A line count caps the text through setMaxLines.
                    if(!mAct.isNullOrEmpty(txtObj2.getNumLines()))
                        textView2.setMaxLines(Integer.parseInt(txtObj2.getNumLines()));
                    // Alignment accepts center, left or right; other values keep the default
                    // gravity.
                    if(!mAct.isNullOrEmpty(txtObj2.getAlignment())) {
                        switch (txtObj2.getAlignment()) {
                            case "center":
                                textView2.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                textView2.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                textView2.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                break;
                        }
                    }

                    addView(key, textView2, isTop);
                    break;
                // Second label type: auto-size with the platform defaults and 10 dp padding,
                // otherwise the same steps as label.
                case "label1":
                    final LabelObject txtObj = manifest.getLabel1();

                    TextView textView1 = new TextView(mAct);
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(textView1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    textView1.setText(txtObj.getText());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(txtObj.getHeight())));
                    textView1.setLayoutParams(params);
                    //Set Color
                    if(!mAct.isNullOrEmpty(txtObj.getTextHex()))
                        textView1.setTextColor(Color.parseColor(txtObj.getTextHex()));
                    if(!mAct.isNullOrEmpty(txtObj.getBackgroundHex()))
                        textView1.setBackgroundColor(Color.parseColor(txtObj.getBackgroundHex()));
                    textView1.setPadding(mAct.getDP(10),mAct.getDP(10),mAct.getDP(10),mAct.getDP(10));
                    if(!mAct.isNullOrEmpty(txtObj.getAlpha()))
                        textView1.getBackground().setAlpha((int) (255 * Float.valueOf(txtObj.getAlpha())));
                    if(!mAct.isNullOrEmpty(txtObj.getNumLines()))
                        textView1.setMaxLines(Integer.parseInt(txtObj.getNumLines()));
                    if(!mAct.isNullOrEmpty(txtObj.getAlignment())) {
                        switch (txtObj.getAlignment()) {
                            case "center":
                                textView1.setGravity(Gravity.CENTER);
                                break;
                            case "left":
                                textView1.setGravity(Gravity.LEFT);
                                break;
                            case "right":
                                textView1.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                break;
                        }
                    }

                    addView(key, textView1, isTop);
                    break;
                // Each line key builds a full-width colored bar whose height is given in dp. A
                // non-numeric height is logged and the view keeps no explicit params, while a bad
                // hex throws from parseColor.
                case "line":
                    final LineObject lineObj = manifest.getLine();

                    View v1 = new View(root.getContext());

                    try {
                        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(lineObj.getHeight())));
                        v1.setLayoutParams(params1);
                    } catch (Exception e) {
                        OCVLog.e("App - Layout Error", "Line height is not valid.");
                    }
                    v1.setBackgroundColor(Color.parseColor(lineObj.getHex()));

                    addView(key, v1, isTop);
                    break;
                // Same bar as line, read from the line1 object.
                case "line1":
                    final LineObject lineObj1 = manifest.getLine1();

                    View v2 = new View(root.getContext());

                    try {
                        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(lineObj1.getHeight())));
                        v2.setLayoutParams(params1);
                    } catch (Exception e) {
                        OCVLog.e("App - Layout Error", "Line height is not valid.");
                    }
                    v2.setBackgroundColor(Color.parseColor(lineObj1.getHex()));

                    addView(key, v2, isTop);
                    break;
                // Same bar as line, read from the line2 object.
                case "line2":
                    final LineObject lineObj2 = manifest.getLine2();

                    View v3 = new View(root.getContext());

                    try {
                        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(lineObj2.getHeight())));
                        v3.setLayoutParams(params1);
                    } catch (Exception e) {
                        OCVLog.e("App - Layout Error", "Line height is not valid.");
                    }
                    v3.setBackgroundColor(Color.parseColor(lineObj2.getHex()));

                    addView(key, v3, isTop);
                    break;
                // Same bar as line, read from the line3 object.
                case "line3":
                    final LineObject lineObj3 = manifest.getLine3();

                    View v4 = new View(root.getContext());

                    try {
                        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(lineObj3.getHeight())));
                        v4.setLayoutParams(params1);
                    } catch (Exception e) {
                        OCVLog.e("App - Layout Error", "Line height is not valid.");
                    }
                    v4.setBackgroundColor(Color.parseColor(lineObj3.getHex()));

                    addView(key, v4, isTop);
                    break;
                // Same bar as line, read from the line4 object.
                case "line4":
                    final LineObject lineObj4 = manifest.getLine4();

                    View v5 = new View(root.getContext());

                    try {
                        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(lineObj4.getHeight())));
                        v5.setLayoutParams(params1);
                    } catch (Exception e) {
                        OCVLog.e("App - Layout Error", "Line height is not valid.");
                    }
                    v5.setBackgroundColor(Color.parseColor(lineObj4.getHex()));

                    addView(key, v5, isTop);
                    break;

                // Builds a horizontal row of section-zero buttons from the zero list of the build
                // object.
                case "section0":
                    Vector<String> layout1 = manifest.getBuildObject().getZero();
                    addView(key, buildSection0Root(layout1, inflater), isTop);
                    break;
                // Section one is built by its own builder into manifest_fill, not into the top or
                // bottom container, and is only recorded in layoutViews. isTop then turns false,
                // so every later key lands in the bottom container.
                case "section1": {
                    SectionOneBuilder sectionBuilder = new SectionOneBuilder();

                    View sectionView = sectionBuilder.build(mAct, (FrameLayout) root.findViewById(R.id.manifest_fill), manifest);
                    layoutViews.put(key, sectionView);
                    isTop = false;
                    break;
                }
                case "slider":
                    // A missing slider object adds nothing for this key.
                    final SliderObject sliderObject = manifest.getSliderObject();
                    if (sliderObject != null) {
                        RelativeLayout sliderLayout = new RelativeLayout(mAct);
                        // Slider height is the display width times the ratio, for example 1080 *
                        // 0.5 = 540 px. The same value sizes the Slider child.
                        sliderLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()))));
                        sliderLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The whole row acts as one button when asButton names a feature
                                // key.
                                if(sliderObject.getAsButton() != null) ManifestActionRunner.getInstance(mAct).runFeature(manifest, manifest.getFeatures().get(sliderObject.getAsButton()), OCVDialog.currentDialog);
                            }
                        });
                        // The Slider receives the slider object's link and delay.
                        final Slider slider = new Slider(mAct, sliderObject.getLink(), sliderObject.getDelay());

                        slider.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()))));
                        // A generated id lets the separator, settings view and overlay align to
                        // the slider.
                        slider.setId(View.generateViewId());
                        // When a separator hex is set, a line of the given dp height is drawn
                        // along the slider's top edge.
                        if(!mAct.isNullOrEmpty(sliderObject.getSeparatorLineHex())) {
                            sliderLayout.addView(slider);
                            View separatorLine = new View(mAct);
                            RelativeLayout.LayoutParams separatorLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(Integer.parseInt(sliderObject.getSeparatorLineHeight())));
                            separatorLayoutParams.addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                            separatorLine.setBackgroundColor(Color.parseColor(sliderObject.getSeparatorLineHex()));
                            separatorLine.setLayoutParams(separatorLayoutParams);
                            sliderLayout.addView(separatorLine);
                        } else {
                            sliderLayout.addView(slider);
                        }

                        // Buttons mode replaces the settings and overlay options with a weighted
                        // row of circle buttons drawn over the slider. The row is built only when
                        // a button background hex is set.
                        if(sliderObject.getWithButtons() != null) {
                            final LinearLayout buttonLayout = new LinearLayout(mAct);
                            buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            if(!mAct.isNullOrEmpty(sliderObject.getWithButtons().getBgHex())) {
                                buttonLayout.setBackgroundColor(getSliderBGColor(sliderObject));
                                // The weight sum equals the button count, and each circle gets
                                // weight 1 with zero width, so three buttons take a third each.
                                buttonLayout.setWeightSum(sliderObject.getWithButtons().getButtons().size());
                                for(String featureKey : sliderObject.getWithButtons().getButtons()) {
                                    final FeatureObject feature = manifest.getFeatures().get(featureKey);
                                    // A feature with an image URL loads it; otherwise its named
                                    // image is resolved to a menu icon. The last argument is true
                                    // for any button type other than "normal".
                                    if(!mAct.isNullOrEmpty(feature.getImageURL()))
                                    {
                                        CircleView circleView = new CircleView(mAct, feature.getTitle(), sliderObject.getWithButtons().getTextHex(), sliderObject.getWithButtons().getTextHex(), feature.getImageURL(), new Delegate() {
                                            @Override
                                            public void execute() {
                                                ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                            }
                                        }, !sliderObject.getWithButtons().getButtonType().equals("normal"));
                                        circleView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                                        buttonLayout.addView(circleView);
                                    }
                                    else
                                    {
                                        CircleView circleView = new CircleView(mAct, feature.getTitle(), sliderObject.getWithButtons().getTextHex(), sliderObject.getWithButtons().getTextHex(), ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()), new Delegate() {
                                            @Override
                                            public void execute() {
                                                ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                            }
                                        }, !sliderObject.getWithButtons().getButtonType().equals("normal"));
                                        circleView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                                        buttonLayout.addView(circleView);
                                    }
                                }

                                // Circle sizes need measured heights, so they are set on the first
                                // layout pass, and the listener then removes itself.
                                buttonLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        buttonLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                        for(int i=0; i<buttonLayout.getChildCount(); i++) {
                                            View v = buttonLayout.getChildAt(i);
                                            if(!(v instanceof CircleView)) continue;
                                            ViewGroup.LayoutParams params = v.findViewById(R.id.circle_constraint).getLayoutParams();
                                            // Circle side is the slider height minus 1.2 times the
                                            // label height minus 20 dp. For example 540 - 48 - 60
                                            // (20 dp at 3x) gives 432 px, with 36 px padding from
                                            // 432 / 12.
                                            int height = Math.min((slider.getMeasuredHeight() - (int) (v.findViewById(R.id.circle_text).getMeasuredHeight() * 1.2) - mAct.getDP(20)), Integer.MAX_VALUE);
                                            params.height = height;
                                            params.width = height;
                                            v.findViewById(R.id.circle_constraint).setLayoutParams(params);
                                            v.findViewById(R.id.circle).setPadding(height / 12, height / 12, height / 12, height / 12);
                                        }

                                    }
                                });
                                buttonLayout.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
                                sliderLayout.addView(buttonLayout);
                            }
                        } else {
                            // The settings view is inflated from the left or right layout,
                            // depending on whether the position ends in "Left".
                            if(sliderObject.isShowsSettings()) {
                                View settingsView = inflater.inflate(sliderObject.getShowsSettingsPosition().endsWith("Left") ? R.layout.settings_left : R.layout.settings_right, null, false);
                                // It is added before its params are set, then given WRAP_CONTENT
                                // RelativeLayout params that the position rules are added to.
                                sliderLayout.addView(settingsView);
                                settingsView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                RelativeLayout.LayoutParams settingsParams = (RelativeLayout.LayoutParams) settingsView.getLayoutParams();
                                // No break after "bottomRight": it adds END, then falls into
                                // "bottomLeft" to add ALIGN_PARENT_BOTTOM, so both bottom corners
                                // get the bottom rule. An unknown position adds no rule.
                                switch (sliderObject.getShowsSettingsPosition()) {
                                    case "topLeft":
                                        settingsParams.addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                                        break;
                                    case "topRight":
                                        settingsParams.addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                                        settingsParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                        break;
                                    case "bottomRight":
                                        settingsParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                    case "bottomLeft":
                                        settingsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        break;
                                }
                                settingsView.setLayoutParams(settingsParams);
                                TextView settingsText = (TextView) settingsView.findViewById(R.id.settings_text);
                                MaterialIconView settingsImage = (MaterialIconView) settingsView.findViewById(R.id.settings_icon);
                                // A settings hex tints the text and icon. The background turns
                                // black for a light hex and white for a dark one, keeping the icon
                                // visible.
                                if(!mAct.isNullOrEmpty(sliderObject.getShowsSettingsHex())) {
                                    settingsText.setTextColor(Color.parseColor(sliderObject.getShowsSettingsHex()));
                                    settingsImage.setColor(Color.parseColor(sliderObject.getShowsSettingsHex()));
                                    Drawable settingsBG = settingsView.findViewById(R.id.settings_bg).getBackground();
                                    settingsBG.setColorFilter(mAct.isLightColor(Color.parseColor(sliderObject.getShowsSettingsHex())) ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                    settingsView.findViewById(R.id.settings_bg).setBackground(settingsBG);
                                }
                                if(!sliderObject.isShowsSettingsTextAndIcon()) settingsText.setVisibility(View.GONE);
                                else settingsText.setVisibility(View.VISIBLE);

                                settingsView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Opens settings with this manifest's language list.
                                        mAct.fragmentCoordinator.newFragment(SettingsFragment.newInstance(mAct, new OCVArgs(new SerialPair<>("languages", manifest.getLanguages()))));
                                    }
                                });
                            }

                            // Header or footer: a colored strip of percentOfSlider times the
                            // slider height. The row grows by that amount, so the strip sits above
                            // or below the slider instead of over it.
                            if(sliderObject.getWithHeaderOrFooter() != null) {
                                SliderOverlayObject overlay = sliderObject.getWithHeaderOrFooter();
                                RelativeLayout sliderOverlay = new RelativeLayout(mAct);
                                sliderOverlay.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                // The overlay container fills the row and is added after the
                                // slider, so it draws on top.
                                sliderLayout.addView(sliderOverlay);
                                RelativeLayout sliderOverlayBackground = new RelativeLayout(mAct);
                                // For example, with a 1080 px width, ratio 0.5 and percent 0.25,
                                // the strip is 135 px and the row 540 + 135 = 675 px.
                                sliderOverlayBackground.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getPercentOfSlider()))));
                                sliderLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getPercentOfSlider()) + mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()))));
                                // A bad background hex or alpha is swallowed, leaving the strip
                                // uncolored.
                                try {
                                    sliderOverlayBackground.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(overlay.getBackgroundHex()), (int) (255 * Float.valueOf(overlay.getBackgroundAlpha()))));
                                } catch (Exception e) { }
                                sliderOverlay.addView(sliderOverlayBackground);
                                ImageView iv1 = new ImageView(mAct);
                                ImageView iv2 = new ImageView(mAct);
                                ImageView iv3 = new ImageView(mAct);
                                // Icon heights treat the large-percent values as whole percents of
                                // the slider height, hence the 0.01. For example, 20 with a 540 px
                                // slider gives 108 px.
                                iv1.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getLargeCenterPercent()) * 0.01)));
                                iv2.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getLargeLeftPercent()) * 0.01)));
                                iv3.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getLargeRightPercent()) * 0.01)));
                                iv1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                iv2.setScaleType(ImageView.ScaleType.FIT_START);
                                iv3.setScaleType(ImageView.ScaleType.FIT_END);
                                if(!mAct.isNullOrEmpty(overlay.getLargeCenterURL()))
                                    Glide.with(mAct).load(overlay.getLargeCenterURL()).into(iv1);
                                if(!mAct.isNullOrEmpty(overlay.getLargeLeftURL())) {
                                    // "weather" and "settings" are widget names and any other
                                    // value is an image URL. A widget is added to the strip and
                                    // hides the matching image view.
                                    switch (overlay.getLargeLeftURL()) {
                                        case "weather":
                                            buildWeatherWidget(overlay.getBackgroundHex(), "#ffffff", sliderOverlayBackground, iv2, RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_TOP);
                                            break;
                                        case "settings":
                                            buildSettingsWidget(overlay.getBackgroundHex(), "#ffffff", sliderOverlayBackground, iv2, RelativeLayout.ALIGN_PARENT_LEFT);
                                            break;
                                        default:
                                            Glide.with(mAct).load(overlay.getLargeLeftURL()).into(iv2);
                                    }
                                }
                                if(!mAct.isNullOrEmpty(overlay.getLargeRightURL())) {
                                    switch (overlay.getLargeRightURL()) {
                                        case "weather":
                                            buildWeatherWidget(overlay.getBackgroundHex(), "#ffffff", sliderOverlayBackground, iv3, RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.ALIGN_PARENT_TOP);
                                            break;
                                        case "settings":
                                            buildSettingsWidget(overlay.getBackgroundHex(), "#ffffff", sliderOverlayBackground, iv3, RelativeLayout.ALIGN_PARENT_RIGHT);
                                            break;
                                        default:
                                            Glide.with(mAct).load(overlay.getLargeRightURL()).into(iv3);
                                    }
                                }
                                sliderOverlay.addView(iv1);
                                sliderOverlay.addView(iv2);
                                sliderOverlay.addView(iv3);

                                // The center icon is centered horizontally, the left one sits at
                                // the start and the right one at the end.
                                RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iv1.getLayoutParams();
                                iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                                iconParams = (RelativeLayout.LayoutParams) iv2.getLayoutParams();
                                iconParams.addRule(RelativeLayout.ALIGN_PARENT_START);

                                iconParams = (RelativeLayout.LayoutParams) iv3.getLayoutParams();
                                iconParams.addRule(RelativeLayout.ALIGN_PARENT_END);

                                // For "bottom", the strip and icons pin to the row's bottom,
                                // leaving the slider at the top. Otherwise the slider pins to the
                                // bottom and the strip stays at the top.
                                if(overlay.getPosition().equals("bottom")) {
                                    ((RelativeLayout.LayoutParams)iv1.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    ((RelativeLayout.LayoutParams)iv2.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    ((RelativeLayout.LayoutParams)sliderOverlayBackground.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    ((RelativeLayout.LayoutParams)iv3.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                } else {
                                    ((RelativeLayout.LayoutParams)slider.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                }

                                iv1.setId(View.generateViewId());
                                iv2.setId(View.generateViewId());
                                iv3.setId(View.generateViewId());

                                TextView sliderOverlayTitle = new AppCompatTextView(mAct);
                                if(!mAct.isNullOrEmpty(overlay.getTitleHex())) {
                                    sliderOverlayTitle.setTextColor(Color.parseColor(overlay.getTitleHex()));
                                }
                                if(!mAct.isNullOrEmpty(overlay.getTitleTextSize())) {
                                    // The auto-size configuration below then takes over the
                                    // title's size.
                                    sliderOverlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(overlay.getTitleTextSize()));
                                }

                                // Title and subtitle stack vertically and are centered as a group
                                // within the strip.
                                LinearLayout linearLayout = new LinearLayout(mAct);
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                linearLayout.setGravity(Gravity.CENTER_VERTICAL);

                                sliderOverlayBackground.addView(linearLayout);


                                sliderOverlayTitle.setText(overlay.getTitle());
                                sliderOverlayTitle.setTypeface(Typeface.DEFAULT_BOLD);
                                sliderOverlayTitle.setId(View.generateViewId());
                                // One line only, so auto-size shrinks a long title instead of
                                // wrapping it.
                                sliderOverlayTitle.setMaxLines(1);
                                sliderOverlayTitle.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                                sliderOverlayTitle.setPadding(mAct.getDP(3), mAct.getDP(3), mAct.getDP(3), 0);
                                TextViewCompat.setAutoSizeTextTypeWithDefaults(sliderOverlayTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                                // The title auto-sizes from 12 sp up to the configured title size
                                // in 1 sp steps. The size must parse as an integer here.
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(sliderOverlayTitle, 12,Integer.parseInt(overlay.getTitleTextSize()), 1, TypedValue.COMPLEX_UNIT_SP);

                                AppCompatTextView sliderOverlaySubtitle = new AppCompatTextView(mAct);
                                TextViewCompat.setAutoSizeTextTypeWithDefaults(sliderOverlaySubtitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                                // The subtitle auto-sizes from 12 sp up to the subtitle size,
                                // which must parse as an integer.
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(sliderOverlaySubtitle, 12,Integer.parseInt(overlay.getSubtitleTextSize()), 1, TypedValue.COMPLEX_UNIT_SP);
                                sliderOverlaySubtitle.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                                sliderOverlaySubtitle.setPadding(mAct.getDP(3), mAct.getDP(3), mAct.getDP(3), mAct.getDP(3));
                                if(!mAct.isNullOrEmpty(overlay.getSubtitleHex())) {
                                    sliderOverlaySubtitle.setTextColor(Color.parseColor(overlay.getSubtitleHex()));
                                }
                                sliderOverlaySubtitle.setText(overlay.getSubtitle());
                                sliderOverlaySubtitle.setId(View.generateViewId());
                                // The side margins below equal the left and right icon heights, so
                                // the text clears the icons; for example 108 px on each side.
                                sliderOverlayBackground.setId(View.generateViewId());
                                ((RelativeLayout.LayoutParams)sliderOverlayTitle.getLayoutParams()).setMargins((int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getLargeLeftPercent()) * 0.01), 0, (int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getLargeRightPercent()) * 0.01), 0);
                                ((RelativeLayout.LayoutParams)sliderOverlaySubtitle.getLayoutParams()).setMargins((int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getLargeLeftPercent()) * 0.01), 0, (int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getLargeRightPercent()) * 0.01), 0);


                                sliderOverlayBackground.setId(View.generateViewId());

                                // Alignment applies to both texts; other values keep the default
                                // gravity.
                                if(!mAct.isNullOrEmpty(overlay.getTextAlignment())) {
                                    switch (overlay.getTextAlignment()) {
                                        case "left":
                                            sliderOverlayTitle.setGravity(Gravity.LEFT);
                                            sliderOverlaySubtitle.setGravity(Gravity.LEFT);
                                            break;
                                        case "center":
                                            sliderOverlayTitle.setGravity(Gravity.CENTER);
                                            sliderOverlaySubtitle.setGravity(Gravity.CENTER);
                                            break;
                                        case "right":
                                            sliderOverlayTitle.setGravity(Gravity.RIGHT);
                                            sliderOverlaySubtitle.setGravity(Gravity.RIGHT);
                                            break;
                                    }
                                }
                                linearLayout.addView(sliderOverlayTitle);
                                linearLayout.addView(sliderOverlaySubtitle);
                            }
                            // Overlay: a strip drawn on top of the slider, aligned to its top,
                            // without changing the row height. It carries square left and right
                            // icons and the title text.
                            if(sliderObject.getOverlay() != null) {
                                SliderOverlayObject overlay = sliderObject.getOverlay();
                                RelativeLayout sliderOverlay = new RelativeLayout(mAct);
                                sliderOverlay.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                ((RelativeLayout.LayoutParams)sliderOverlay.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, slider.getId());
                                // Added after the slider, so it draws over it.
                                sliderLayout.addView(sliderOverlay);
                                RelativeLayout sliderOverlayBackground = new RelativeLayout(mAct);
                                sliderOverlayBackground.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getPercentOfSlider()))));
                                // The background hex and alpha must both parse here, since no try
                                // wraps them.
                                sliderOverlayBackground.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(overlay.getBackgroundHex()), (int) (255 * Float.valueOf(overlay.getBackgroundAlpha()))));
                                sliderOverlay.addView(sliderOverlayBackground);
                                // Square icon sides; for example 1080 * 0.5 * 20 * 0.01 = 108 px.
                                int leftSize = (int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getLargeLeftPercent()) * 0.01);
                                int rightSize = (int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getLargeRightPercent()) * 0.01);

                                ImageView iv2 = new ImageView(mAct);
                                ImageView iv3 = new ImageView(mAct);
                                iv2.setLayoutParams(new RelativeLayout.LayoutParams(leftSize, leftSize));
                                iv3.setLayoutParams(new RelativeLayout.LayoutParams(rightSize, rightSize));
                                iv2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                iv3.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                if(!mAct.isNullOrEmpty(overlay.getLargeLeftURL()))
                                    Glide.with(mAct).load(overlay.getLargeLeftURL()).into(iv2);
                                if(!mAct.isNullOrEmpty(overlay.getLargeRightURL()))
                                    Glide.with(mAct).load(overlay.getLargeRightURL()).into(iv3);
                                sliderOverlay.addView(iv2);
                                sliderOverlay.addView(iv3);

                                RelativeLayout.LayoutParams rightIconParams = (RelativeLayout.LayoutParams) iv3.getLayoutParams();
                                rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_END);

                                // Only "bottom" moves the strip and icons down; any other position
                                // leaves them at the top of the slider.
                                if(overlay.getPosition().equals("bottom")) {
                                    ((RelativeLayout.LayoutParams)iv2.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    ((RelativeLayout.LayoutParams)sliderOverlayBackground.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    ((RelativeLayout.LayoutParams)iv3.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                }

                                iv2.setId(View.generateViewId());
                                iv3.setId(View.generateViewId());

                                TextView sliderOverlayTitle = new AppCompatTextView(mAct);
                                if(!mAct.isNullOrEmpty(overlay.getTitleHex())) {
                                    sliderOverlayTitle.setTextColor(Color.parseColor(overlay.getTitleHex()));
                                }
                                if(!mAct.isNullOrEmpty(overlay.getTitleTextSize())) {
                                    sliderOverlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(overlay.getTitleTextSize()));
                                }

                                LinearLayout linearLayout = new LinearLayout(mAct);
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                linearLayout.setGravity(Gravity.CENTER_VERTICAL);

                                sliderOverlayBackground.addView(linearLayout);


                                sliderOverlayTitle.setText(overlay.getTitle());
                                sliderOverlayTitle.setTypeface(Typeface.DEFAULT_BOLD);
                                sliderOverlayTitle.setId(View.generateViewId());
                                sliderOverlayTitle.setMaxLines(1);
                                sliderOverlayTitle.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                                //init title
                                sliderOverlayTitle.setTag("sliderOverlayTitle");
                                sliderOverlayTitle.setPadding(mAct.getDP(4),mAct.getDP(4),mAct.getDP(4),mAct.getDP(2));
                                TextViewCompat.setAutoSizeTextTypeWithDefaults(sliderOverlayTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                                // The overlay title auto-sizes from 8 sp up to the title size in 1
                                // sp steps.
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(sliderOverlayTitle, 8,Integer.parseInt(overlay.getTitleTextSize()), 1, TypedValue.COMPLEX_UNIT_SP);

                                AppCompatTextView sliderOverlaySubtitle = new AppCompatTextView(mAct);
                                TextViewCompat.setAutoSizeTextTypeWithDefaults(sliderOverlaySubtitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                                // The subtitle uses the same 8 sp floor, up to the subtitle size.
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(sliderOverlaySubtitle, 8,Integer.parseInt(overlay.getSubtitleTextSize()), 1, TypedValue.COMPLEX_UNIT_SP);
                                sliderOverlaySubtitle.setPadding(mAct.getDP(4),mAct.getDP(2),mAct.getDP(4),mAct.getDP(2));
                                if(!mAct.isNullOrEmpty(overlay.getSubtitleHex())) {
                                    sliderOverlaySubtitle.setTextColor(Color.parseColor(overlay.getSubtitleHex()));
                                } else {
                                    //Set title to be a software hackclusion styling to center the title in the view if there is no subtitle.
                                    sliderOverlayTitle.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                                    ((RelativeLayout.LayoutParams)sliderOverlayTitle.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
                                    ((RelativeLayout.LayoutParams)sliderOverlayTitle.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, sliderOverlayBackground.getId());
                                    ((RelativeLayout.LayoutParams)sliderOverlayTitle.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, sliderOverlayBackground.getId());
                                }
                                //init subtitle
                                sliderOverlaySubtitle.setText(overlay.getSubtitle());
                                // New params replace the subtitle's, so the margins set below land
                                // on these.
                                sliderOverlaySubtitle.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                                // This padding replaces the one set right after the subtitle was
                                // created.
                                sliderOverlaySubtitle.setPadding(mAct.getDP(6), 0, mAct.getDP(6), mAct.getDP(6));
                                sliderOverlaySubtitle.setTag("sliderOverlaySubtitle");
                                sliderOverlaySubtitle.setId(View.generateViewId());
                                ((RelativeLayout.LayoutParams)sliderOverlayTitle.getLayoutParams()).setMargins((int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getLargeLeftPercent()) * 0.01), 0, (int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getLargeRightPercent()) * 0.01), 0);
                                ((RelativeLayout.LayoutParams)sliderOverlaySubtitle.getLayoutParams()).setMargins((int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getLargeLeftPercent()) * 0.01), 0, (int)(mAct.getWindow().getWindowManager().getDefaultDisplay().getWidth() * Float.valueOf(sliderObject.getRatio()) * Float.valueOf(overlay.getLargeRightPercent()) * 0.01), 0);



                                sliderOverlayBackground.setId(View.generateViewId());

                                // Left and right alignment also center the text vertically.
                                if(!mAct.isNullOrEmpty(overlay.getTextAlignment())) {
                                    switch (overlay.getTextAlignment()) {
                                        case "left":
                                            sliderOverlayTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                            sliderOverlaySubtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                            break;
                                        case "center":
                                            sliderOverlayTitle.setGravity(Gravity.CENTER);
                                            sliderOverlaySubtitle.setGravity(Gravity.CENTER);
                                            break;
                                        case "right":
                                            sliderOverlayTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                            sliderOverlaySubtitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                            break;
                                    }
                                }
                                linearLayout.addView(sliderOverlayTitle);
                                linearLayout.addView(sliderOverlaySubtitle);
                            }
                        }
                        // The row is added only when a slider object exists.
                        addView(key, sliderLayout, isTop);
                    }
                    break;
                // The ticker type follows the pushVersion string resource. Exactly "2.1" builds
                // the push_2 tape, which also takes a background image, alpha and hours; any other
                // value builds the push_3 tape.
                case "ticker":
                    if(mAct.getString(R.string.pushVersion).equals("2.1")) {
                        addView(key, new TickerTape(mAct, manifest.getTickerDefaultText(), manifest.getTickerActiveTextHex(), manifest.getTickerActiveHex(), manifest.getTickerDefaultTextHex(), manifest.getTickerDefaultHex(), manifest.getTickerBackgroundImageURL(), manifest.getTickerBackgroundImageAlpha(), manifest.getTickerTapeHours()), isTop);
                    } else {
                        addView(key, new com.norvario.core.features.push_3.TickerTape(mAct, manifest.getTickerDefaultText(), manifest.getTickerActiveTextHex(), manifest.getTickerActiveHex(), manifest.getTickerDefaultTextHex(), manifest.getTickerDefaultHex()), isTop);
                    }
                    break;
                // Weather resets the API coordinates from the manifest defaults. Bad values are
                // only logged, leaving the earlier coordinates in place.
                case "weather":
                    try {
                        mAct.apiCoordinator.setLat(Double.valueOf(manifest.getDefaultLat()));
                        mAct.apiCoordinator.setLon(Double.valueOf(manifest.getDefaultLong()));
                    } catch (Exception e) {
                        OCVLog.d("App - Type Mismatch", "Not a valid default lat/long");
                    }
                    // The widget-to-where flag is passed both as a string and as a boolean.
                    WeatherWidget weatherWidget = new WeatherWidget(mAct, String.valueOf(manifest.isWidgetToWhere()), manifest.getWeatherBGHex(), manifest.getWeatherTextHex(), manifest.isWidgetToWhere());
                    weatherWidget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap runs an ad-hoc feature titled "Weather" with analytics name
                            // "weather" and type "9".
                            FeatureObject object = new FeatureObject();
                            object.setTitle("Weather");
                            object.setAnalyticsName("weather");
                            object.setType("9");
                            ManifestActionRunner.getInstance(mAct).runFeature(manifest, object, OCVDialog.currentDialog);
                        }
                    });
                    addView(key, weatherWidget, isTop);
                    break;
                // Calendar card: colors come from the calendar widget settings, a tap opens the
                // calendar feature, and the text fields are filled when the calendar feed parses.
                case "calendar":
                    final View calendarView = LayoutInflater.from(mAct).inflate(R.layout.calendar_widget, null, false);
                    final TextView date = (TextView) calendarView.findViewById(R.id.calendar_widget_date);
                    final TextView time = (TextView) calendarView.findViewById(R.id.calendar_widget_time);
                    final TextView title = (TextView) calendarView.findViewById(R.id.calendar_widget_event_title);
                    final TextView event = (TextView) calendarView.findViewById(R.id.calendar_widget_event_extra);
                    final MaterialIconView clock = (MaterialIconView) calendarView.findViewById(R.id.calendar_widget_clock);
                    final MaterialIconView calendarCheck = (MaterialIconView) calendarView.findViewById(R.id.calendar_widget_calendar);
                    //Set colors
                    calendarView.setBackgroundColor(Color.parseColor(manifest.getCalendarWidget().getBackgroundHex()));
                    // One accent color tints all four texts and both icons.
                    final int accentColor = Color.parseColor(manifest.getCalendarWidget().getAccentHex());
                    date.setTextColor(accentColor);
                    time.setTextColor(accentColor);
                    title.setTextColor(accentColor);
                    event.setTextColor(accentColor);
                    clock.setColor(accentColor);
                    calendarCheck.setColor(accentColor);
                    //Onclick
                    calendarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The feature is rebuilt on every tap from the widget's analytics
                            // name, title and URL, with type "ocvCalendar".
                            FeatureObject feature = new FeatureObject();
                            feature.setAnalyticsName(manifest.getCalendarWidget().getAnalyticsName());
                            feature.setTitle(manifest.getCalendarWidget().getTitle());
                            feature.setType("ocvCalendar");
                            feature.setUrl(manifest.getCalendarWidget().getUrl());
                            ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, null);
                        }
                    });
                    CalendarParser.parse(new ReturnDelegate<Vector<CalendarItem>>() {
                        @Override
                        public void receive(Vector<CalendarItem> calendarItems) {
                            //Remove headers
                            for(int i=0; i<calendarItems.size(); i++) {
                                if(calendarItems.get(i) instanceof HeaderItem) {
                                    calendarItems.remove(i);
                                    // Stepping i back after a removal makes the next pass re-check
                                    // the item that shifted into slot i. For example, headers at 0
                                    // and 1 are both removed.
                                    i--;
                                }
                            }


                            // An empty list after header removal shows the error texts.
                            if(calendarItems.size() == 0) { error("No items"); return; }
                            // The first remaining item fills the card: the date as abbreviated
                            // month, day and year, and the time on a 12-hour clock with AM/PM,
                            // both under the English locale.
                            date.setText(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(calendarItems.get(0).getStartDate()));
                            time.setText(new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).format(calendarItems.get(0).getStartDate()));
                            title.setText(calendarItems.get(0).getTitle());
                            title.setSelected(true);
                            // With more items, the extra line counts the others: 3 items give "+ 2
                            // other events this week." and 2 give "+ 1 other event this week.". A
                            // single item shows its description through escapeHtml.
                            event.setText((calendarItems.size() - 1 > 0 ? "+ " + (calendarItems.size() - 1) + " other event" + (calendarItems.size() - 1 > 1 ? "s" : "") + " this week." : mAct.escapeHtml(calendarItems.get(0).getDescription())));
                        }
                        @Override
                        public void error(String error) {
                            // Failure, or an empty list, fills all four fields with fixed
                            // placeholder texts.
                            date.setText("N/A");
                            time.setText("N/A");
                            title.setText("No events in the selected counties for this week.");
                            event.setText("Check back later!");
                        }
                    }, manifest.getCalendarWidget().getUrl());
                    // Recorded under the literal "calendar", which matches the key.
                    addView("calendar", calendarView, isTop);
                    break;
            }
            //Logs the time it took to parse and each feature.
            OCVLog.d("App - Information", key + " took " + (System.currentTimeMillis() - startTime) + "ms to parseFeed");
        }
        // Clears the flag and calls the finish callback once every key is done. An exception
        // thrown from any key skips both.
        building = false;
        onFinish.execute();
    }

    /**
     * This method sets the manifest to be used for building, loading the cached manifest first if none is loaded yet.
     * @param link - A link to the feed index.
     */
    public void setManifestByKey(String link) {
        // The cache is read only when no manifest object is loaded; the key is then resolved
        // against that object.
        if(manifestObject == null) loadManifestFromCache();
        currentManifest = getManifestForKey(link);
    }

    /**
     * Retrieves the manifest stored under a specific key.
     * @param link - A link to the feed index.
     * @return - The indiated manifest.
     */
    public Manifest getManifestForKey(String link) { return manifestObject.getManifestForKey(link); }


    /**
     * Executes an overloading of the class build method with a new boolean value with false. See {@link #build(ManifestFragment, CoordinatorActivity, ConstraintLayout, String, Delegate, boolean)}
     * @param frag - The fragment to be built on
     * @param act - The activity
     * @param cl - The top level layout
     * @param link - The link to the feed index.
     * @param onFinish - A callback to signal completion of build
     */
    public void build(ManifestFragment frag, CoordinatorActivity act, ConstraintLayout cl, String link, Delegate onFinish){ build(frag, act, cl, link, onFinish, false); };
    /**
     * This method takes the xml of a link and parses it, and then uses it to build an entire layout out of the features provided.
     * If parsing fails, the cached manifest is built instead.
     * @param frag - The fragment to be built on
     * @param act - The activity
     * @param c - The top level layout
     * @param link - The link to the feed index.
     * @param onFinish - A callback so that controller objects can be notified as soon as the build is complete.
     * @param buildingPreview - Whether this build is a preview.
     */
    public void build(ManifestFragment frag, final CoordinatorActivity act, final ConstraintLayout c, final String link, final Delegate onFinish, boolean buildingPreview) {
        // The preview flag is stored for the private build, which then leaves building down.
        preview = buildingPreview;

        // Containers, root, activity and callback are set before parsing starts, because the
        // callbacks below call the private build that uses them.
        top = (LinearLayout) c.findViewById(R.id.manifest_top);
        top.removeAllViews();
        bot = (LinearLayout) c.findViewById(R.id.manifest_bottom);
        bot.removeAllViews();
        root = c;
        mAct = act;
        this.onFinish = onFinish;

            //parseFeed manifest
            ManifestParser.parse(new ReturnDelegate<Vector<ManifestObject>>() {
                @SuppressLint("RtlHardcoded")
                @Override
                public void receive(Vector<ManifestObject> result) {

                // The fresh result is dropped in favor of the cache when a build is running, the
                // result is null or empty, or its main manifest has the same JSON as the current
                // app manifest. && binds tighter than ||, so the JSON test runs only when an app
                // manifest exists.
                if(building || result == null || result.size() <= 0 || appManifest != null && appManifest.getJson().equals(result.get(0).getManifestForBuild(act).getJson())) {
                    error("Default error");
                    return;
                }

                    long startTime = System.currentTimeMillis();

                // Only the first manifest object in the result is used.
                manifestObject = result.get(0);
                // manifestObject is set before setAppManifest, so the cache write inside it stores
                // this new object.
                setAppManifest(manifestObject.getManifestForBuild(act));


                // Marking it as main makes the private build call setAppManifest again at its
                // start.
                if(appManifest != null)
                    appManifest.isMainManifest = true;

                act.transactionCoordinator.cache("manifest", "main", manifestObject);


                // Builds the main manifest, not currentManifest.
                build(appManifest);
                OCVLog.d("App - Information", "Manifest layout built successfully in " + (System.currentTimeMillis() - startTime) + "ms.");
            }

            @Override
            public void error(String error) {
                // Any exception from loading or building the cached manifest, including a missing
                // cache entry, shows a connection toast and is logged.
                try{
                    building = false;
                    loadManifestFromCache();
                    build(appManifest);
                } catch (Exception e) {
                    act.displayToast("You are not connected to the internet. Please check your connection and try again.");
                    OCVLog.e("App - Caching Error", "No cached manifest");
                }
            }
        }, link);
    }

    /**
     * Creates a weather widget and adds it to the layout.
     * @param bgHex - Hex color
     * @param textHex - Hex color
     * @param layout - The layout to store the widget
     * @param rightIcon - The icon
     * @param direction - The horizontal rule of the widget
     * @param vertical - The vertical rule of the widget
     */
    private WeatherWidget buildWeatherWidget(String bgHex, String textHex, RelativeLayout layout, ImageView rightIcon, int direction, int vertical) {
        // The widget reads appManifest's nav bar setting, so appManifest must be set before any
        // widget is built.
        WeatherWidget weatherView = new WeatherWidget(mAct, bgHex, textHex, true, appManifest.isShowNavBar());
        // The widget is 40 dp tall with 6 dp side margins. direction and vertical are
        // RelativeLayout rule verbs such as ALIGN_PARENT_START and CENTER_VERTICAL.
        RelativeLayout.LayoutParams weatherParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mAct.getDP(40));
        weatherParams.setMargins(mAct.getDP(6), 0, mAct.getDP(6), 0);
        weatherParams.addRule(direction);
        weatherParams.addRule(vertical);
        weatherView.setLayoutParams(weatherParams);

        weatherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeatureObject object = new FeatureObject();
                object.setTitle("Weather");
                object.setAnalyticsName("weather");
                object.setType("9");
                // The tap runs against appManifest, whichever manifest the widget was built for.
                ManifestActionRunner.getInstance(mAct).runFeature(appManifest, object, OCVDialog.currentDialog);
            }
        });
        // findViewWithTag("microweather") can locate the widget in the tree.
        weatherView.setTag("microweather");
        layout.addView(weatherView);
        // The passed icon is made INVISIBLE rather than removed, so its space stays.
        rightIcon.setVisibility(View.INVISIBLE);
        return weatherView;
    }

    /**
     * Builds the settings button.
     * @param bgHex - Color
     * @param textHex - Color
     * @param layout - Layout to place
     * @param rightIcon - Icon
     * @param direction - How it should be centered and yeilded to
     */
    public void buildSettingsWidget(String bgHex, String textHex, RelativeLayout layout, ImageView rightIcon, int direction) {
        LinearLayout l1 = new LinearLayout(mAct);
        l1.setId(R.id.foobar_right_icon);

        RelativeLayout rl = new RelativeLayout(mAct);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView gear = new ImageView(mAct);
        ImageView circle = new ImageView(mAct);

        gear.setImageDrawable(mAct.getResources().getDrawable(R.drawable.settings));
        circle.setImageDrawable(mAct.getResources().getDrawable(R.drawable.circle_dark_bg));

        // The gear is dark, on a dark translucent circle, when the background is light, unless the
        // app shows a nav bar whose color is dark. Every other case gets a white gear on a light
        // translucent circle.
        if(mAct.isLightColor(Color.parseColor(bgHex)) && !(appManifest.isShowNavBar() && !mAct.isLightColor(mAct.getNavBarColor()))) {
            gear.setColorFilter(Color.parseColor("#121212"));
            circle.setImageTintList(ColorStateList.valueOf(Color.parseColor("#26000000")));
        } else {
            gear.setColorFilter(Color.parseColor("#FFFFFF"));
            circle.setImageTintList(ColorStateList.valueOf(Color.parseColor("#26FFFFFF")));
        }

        // Gear and circle share one 35 dp params object, stacked and centered, with the circle
        // added first so it draws behind the gear.
        RelativeLayout.LayoutParams icons = new RelativeLayout.LayoutParams(mAct.getDP(35), mAct.getDP(35));
        icons.setMargins(mAct.getDP(3), mAct.getDP(3), mAct.getDP(3), mAct.getDP(3));
        icons.addRule(RelativeLayout.CENTER_IN_PARENT);
        gear.setLayoutParams(icons);
        circle.setLayoutParams(icons);

        rl.addView(circle);
        rl.addView(gear);

        l1.addView(rl);

        // The outer button is 40 dp tall, vertically centered, with 6 dp side margins and the
        // caller's horizontal rule.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mAct.getDP(40));
        layoutParams.setMargins(mAct.getDP(6), 0, mAct.getDP(6), 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(direction);
        l1.setLayoutParams(layoutParams);

        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh settings feature is made on every tap and run against appManifest.
                FeatureObject object = getSettingsFeature();
                ManifestActionRunner.getInstance(mAct).runFeature(appManifest, object, OCVDialog.currentDialog);
            }
        });

        // As with the weather widget, the placeholder icon is hidden but keeps its space.
        rightIcon.setVisibility(View.INVISIBLE);
        layout.addView(l1);
    }

    /**
     * Retrieves a feature object for the settings button
     * @return A feature object
     */
    private FeatureObject getSettingsFeature() {
        // A new object on each call, titled "Settings" with type "16"; no other field is set.
        FeatureObject object = new FeatureObject();
        object.setTitle("Settings");
        object.setType("16");
        return object;
    }

    /**
     * This method behaves like {@link #build(ManifestFragment, CoordinatorActivity, ConstraintLayout, String, Delegate, boolean)} except that it parses but does not build and it also omits many parameters.
     * @param activity - The activity.
     * @param onFinish - A callback to handle post-build work
     */
    public void parse(CoordinatorActivity activity, Delegate onFinish) {
        // The feed link comes from the manifestFeed string resource.
        String link = activity.getString(R.string.manifestFeed);

        ManifestParser.parse(new ReturnDelegate<Vector<ManifestObject>>() {
            @SuppressLint("RtlHardcoded")
            @Override
            public void receive(Vector<ManifestObject> result) {

                // The same drop-to-cache guard as the fragment build.
                if(building || result == null || result.size() <= 0 || appManifest != null && appManifest.getJson().equals(result.get(0).getManifestForBuild(activity).getJson())) {
                    error("Default error");
                    return;
                }

                manifestObject = result.get(0);

                setAppManifest(manifestObject.getManifestForBuild(activity));

                if(appManifest != null)
                    appManifest.isMainManifest = true;

                // Timing starts here, so the log covers only the onFinish callback.
                long startTime = System.currentTimeMillis();

                // A null app manifest shows a lookup error toast and skips onFinish.
                if(appManifest == null) activity.displayToast("Error loading the app. Please try again later. Error Code: Lookup");
                else {
                    onFinish.execute();
                    OCVLog.d("App - Information", "Manifest layout built successfully in " + (System.currentTimeMillis() - startTime) + "ms.");
                }
            }

            @Override
            public void error(String error) {
                try{
                    building = false;
                    loadManifestFromCache();
                    // A cached fallback shown without internet warns the user through an alert
                    // dialog; onFinish runs either way.
                    if(!activity.networkCoordinator.checkInternet())
                        OCVDialog.createAlertDialog(activity, "You are viewing cached content. Check your internet connection.");

                    onFinish.execute();
                } catch (Exception e) {
                    // When the cache fails to load, onFinish is not called.
                    OCVLog.e("App - Caching Error", "No cached manifest");
                }
            }
        }, link);
    }

    /**
     * Builds the current manifest, loading it from cache if needed.
     * @param act - The activity.
     * @param view - The top level view.
     * @param fragCallback - A callback.
     * @param noFragment - When true, the toolbar is hidden.
     */
    public void buildAfterParse(CoordinatorActivity act, ConstraintLayout view, Delegate fragCallback, Boolean noFragment) {

        // Same setup as the fragment build, without parsing. noFragment becomes the preview
        // argument, and the building flag follows the preview field left by the last fragment
        // build.
        top = (LinearLayout) view.findViewById(R.id.manifest_top);
        top.removeAllViews();
        bot = (LinearLayout) view.findViewById(R.id.manifest_bottom);
        bot.removeAllViews();
        root = view;
        mAct = act;
        onFinish = fragCallback;

        // Falls back to the cache only when no manifest is selected.
        if(currentManifest == null) loadManifestFromCache();
        build(currentManifest, noFragment);
    }

    /**
     * Retrieves the manifest from cache
     */
    private void loadManifestFromCache() {
        if(mAct != null) {
            // The cached object is cast to ManifestObject. Its main manifest becomes the app and
            // current manifest and is flagged as cached.
            manifestObject = (ManifestObject) mAct.transactionCoordinator.load("manifest", "main");
            setAppManifest(manifestObject.getManifestForBuild(mAct));
            appManifest.setCached(true);
        } else {
            Log.e("ManifestBuilder", "Coordinator activity is null & can't load from cache.");
        }
    }

    /**
     * Retrieves manifest for building
     * @return The manifest
     */
    public Manifest getManifestForBuild() {
        // Null until a manifest object has been parsed or loaded from the cache.
        return (manifestObject != null ? manifestObject.getManifestForBuild(mAct) : null);
    }

    /**
     * Holds the title and icon of one search result row.
     */
    class SearchViewHolder extends BaseViewHolder {

        TextView title = null;
        ImageView iv = null;

        public SearchViewHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.search_result_title);
            iv = (ImageView) v.findViewById(R.id.onc_vid_list_icon);
        }

        @Override
        public void bindViews() {
            // Only the title is re-bound here; the icon reference kept from the constructor stays.
            title = (TextView) itemView.findViewById(R.id.search_result_title);
        }
    }

    /**
     * This method is used to add a view to the layout views hashmap and the top or the bottom of the existing view.
     * @param key - The key under which the view is stored.
     * @param view - The view to be added
     * @param top - A boolean to indicate weather or not the view should be added to the top/bottom.
     */
    private void addView(String key, View view, boolean top) {
        // The map entry is written before placement, replacing any view stored under the key.
        layoutViews.put(key,   view);
        if(top) {
            // A view may have only one parent, and addView throws IllegalStateException otherwise,
            // so any old parent is detached first.
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            this.top.addView(view);
        } else {
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            this.bot.addView(view);
        }
    }
    /**
     * Finds the position of a feature in a list of resources.
     * @param layout - List of resources
     * @param feature - Feature to compare
     * @return The element's position
     */
    private int find(String[] layout, String feature) {
        // A linear scan that returns the first matching index, or -1 when the feature is absent or
        // the array is empty.
        for(int i = 0; i < layout.length; i++) if(layout[i].equals(feature)) return i;
        return -1;
    }

    /**
     * Registers an extension that builds the layout entry matching its key.
     * @param e - The extension
     */
    public void addExtension(Extension e) {
        // A later extension with the same key replaces the earlier one.
        extensions.put(e.getKey(), e);
    }

    /**
     * Horizontal row with one weighted cell per feature key. The section-zero type picks each
     * cell's contents, and cell heights are evened out after layout.
     */
    private LinearLayout buildSection0Root(Vector<String> layoutList, LayoutInflater inflater) {
        Vector<View> section0Buttons = new Vector<>();
        ViewGroup v;
        LinearLayout section0Root = new LinearLayout(mAct);

        section0Root.setBackgroundColor(Color.parseColor(currentManifest.getSection0BGHex()));
        section0Root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The weight sum equals the key count. Dividers carry no weight, so each cell gets an
        // equal share of the width left after them.
        section0Root.setWeightSum(layoutList.size());
        section0Root.setOrientation(LinearLayout.HORIZONTAL);

        for(String key : layoutList) {
            // Each key must name a feature; the lookup result feeds the text and click setup.
            FeatureObject feature = currentManifest.getFeatures().get(key);
            ConstraintLayout section0ButtonBase = buildConstraintBase();
            section0Buttons.add(section0ButtonBase);

            View addedView = null;

            // Types are ghost, pill, rounded, shadow and transparent. Anything else uses the
            // normal layout, including "underlined", which differs only by the underline added in
            // the text setup.
            switch(currentManifest.getSection0Type()){
                case "ghost":
                    // Inflating with attach set to true adds the layout to the cell and returns
                    // the cell itself.
                    v = (ViewGroup) inflater.inflate(R.layout.section0ghost, section0ButtonBase, true);
                    addedView = v.findViewById(R.id.section0_root);
                    setSection0ButtonTextAndImage(addedView, feature);
                    // Ghost tints with the text color, while the filled types tint with the fill
                    // color.
                    updateButtonColor(addedView, currentManifest.getSection0TextHex());
                    section0Root.addView(section0ButtonBase);

                    break;
                case "pill":
                    // Pill shape depends on position: the first key gets the left edge, the last
                    // key the right edge, and others the center; a one-key list takes the left
                    // edge. indexOf finds a key's first occurrence, so a repeated key is placed as
                    // if at that first index.
                    if(layoutList.indexOf(key) == 0) {
                        v = (ViewGroup) inflater.inflate(R.layout.section0edge_left, section0ButtonBase, true);
                        addedView = v.findViewById(R.id.section0_root);
                    } else if(layoutList.indexOf(key) == layoutList.size() - 1) {
                        v = (ViewGroup) inflater.inflate(R.layout.section0edge_right, section0ButtonBase, true);
                        addedView = v.findViewById(R.id.section0_root);
                    } else {
                        v = (ViewGroup) inflater.inflate(R.layout.section0center, section0ButtonBase, true);
                        addedView = v.findViewById(R.id.section0_root);
                    }

                    setSection0ButtonTextAndImage(addedView, feature);
                    updateButtonColor(addedView, currentManifest.getSection0FillHex());
                    section0Root.addView(section0ButtonBase);
                    // A 1 dp divider with 4 dp top and bottom margins, added after every cell
                    // except the last.
                    View dividerView = buildDividerView(true);
                    if (layoutList.indexOf(key) != layoutList.size() - 1) {
                        section0Root.addView(dividerView);
                    }

                    break;
                case "rounded":
                    v = (ViewGroup) inflater.inflate(R.layout.section0rounded, section0ButtonBase, true);
                    setSection0ButtonTextAndImage(v, feature);
                    // Rounded tints only its section0_background view.
                    updateButtonColor((ImageView) v.findViewById(R.id.section0_background), currentManifest.getSection0FillHex());

                    section0Root.addView(section0ButtonBase);
                    break;
                case "shadow":
                    // Shadow: one key uses the single layout, the first of several keys the left
                    // one, and every other key the right one.
                    if(layoutList.size() == 1) {
                        v = (ViewGroup) inflater.inflate(R.layout.section0_shadow, section0ButtonBase, true);
                        addedView = v.findViewById(R.id.section0_root);
                    } else if(layoutList.indexOf(key) == 0) {
                        v = (ViewGroup) inflater.inflate(R.layout.section0_shadow_left, section0ButtonBase, true);
                        addedView = v.findViewById(R.id.section0_root);
                    } else {
                        v = (ViewGroup) inflater.inflate(R.layout.section0_shadow_right, section0ButtonBase, true);
                        addedView = v.findViewById(R.id.section0_root);
                    }

                    setSection0ButtonTextAndImage(addedView, feature);
                    updateButtonColor((ImageView) addedView.findViewById(R.id.section0_background), currentManifest.getSection0FillHex());

                    section0Root.addView(section0ButtonBase);
                    break;
                case "transparent":
                    addedView = inflater.inflate(R.layout.section0_trans, section0ButtonBase, true);
                    setSection0ButtonTextAndImage(addedView, feature);
                    section0Root.addView(section0ButtonBase);
                    break;
                default: //normal
                    v = (ViewGroup) inflater.inflate(R.layout.section0normal, section0ButtonBase, true);
                    setSection0ButtonTextAndImage(v, feature);
                    section0Root.addView(section0ButtonBase);
                    // The normal divider spans the full height and is skipped after the last cell.
                    View verticalDiv = buildDividerView(false);
                    if(layoutList.indexOf(key) != layoutList.size() - 1) section0Root.addView(verticalDiv);
                    break;
            }
        }

        resizeSection0Buttons(section0Root, section0Buttons);
        return section0Root;
    }

    /**
     * Sets the text and image for a button in section 0.
     */
    private void setSection0ButtonTextAndImage(View button, final FeatureObject item) {
        // Clicks go to the background view when one exists, otherwise to the whole button; either
        // way the feature runs against currentManifest.
        View bg = button.findViewById(R.id.section0_background);
        (bg != null ? bg : button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ManifestActionRunner.getInstance(mAct).runFeature(currentManifest, item, OCVDialog.currentDialog);
            }
        });
        TextView buttonText = (TextView)button.findViewById(R.id.section0_text);
        if(currentManifest.getSection0Type().equals("underlined")) {
            SpannableString content = new SpannableString(item.getTitle());
            // The underline spans the whole title, from 0 to its length.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            buttonText.setText(content);
        } else {
            buttonText.setText(item.getTitle());
        }
        // Text is always 14 sp in the section-zero text color.
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        buttonText.setTextColor(Color.parseColor(currentManifest.getSection0TextHex()));

        ImageView buttonIcon = (ImageView) button.findViewById(R.id.section0_icon);
        // Icon priority is a named image (tinted when an icon color is set), then an image URL;
        // with neither, the icon is hidden.
        if(!mAct.isNullOrEmpty(item.getImage())) {
            buttonIcon.setImageDrawable(ManifestResourceRunner.getInstance(mAct).getMenuIcon(item.getImage()));
            if(!mAct.isNullOrEmpty(currentManifest.getSection0IconHex()))
                buttonIcon.setColorFilter(Color.parseColor(currentManifest.getSection0IconHex()));
        } else if(!mAct.isNullOrEmpty(item.getImageURL())) {
            Glide.with(mAct).load(item.getImageURL()).into(buttonIcon);
        } else {
            buttonIcon.setVisibility(View.GONE);
        }
    }

    private void resizeSection0Buttons(View row, Vector<View> buttons) {
        //On every layout pass, sets each button's height to the measured height of the row.
        row.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Giving every base the row's measured height lines up buttons whose content
                    // heights differ; a base already that high is left, so the passes stop.
                    for(View button : buttons) {
                        ViewGroup.LayoutParams buttonParams = button.getLayoutParams();
                        if(buttonParams.height == row.getMeasuredHeight()) continue;
                        buttonParams.height = row.getMeasuredHeight();
                        button.setLayoutParams(buttonParams);
                    }
                }
            }
        );
    }

    private ConstraintLayout buildConstraintBase() {
        //Builds a weighted constraint layout so that the button can be inserted inside Section Zero.
        ConstraintLayout tmp = new ConstraintLayout(mAct);
        // Zero width with weight 1, so the row splits its width by weight.
        tmp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return tmp;
    }

    private View buildDividerView(boolean withMargins) {
        View dividerView = new View(mAct);
        // The divider is 1 dp wide, spans the full row height and takes the section-zero text
        // color.
        ViewGroup.MarginLayoutParams parameter = new ViewGroup.MarginLayoutParams(mAct.getDP(1), ViewGroup.LayoutParams.MATCH_PARENT);
        if(withMargins) parameter.setMargins(0, mAct.getDP(4), 0, mAct.getDP(4));
        dividerView.setLayoutParams(parameter);
        dividerView.setBackgroundColor(Color.parseColor(currentManifest.getSection0TextHex()));
        return dividerView;
    }

    private void updateButtonColor(View bg, String hex) {
        Drawable bgPill;
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views sharing the same background resource.
        bgPill = bg.getBackground().mutate();
        // SRC_ATOP paints the color only over the drawable's opaque pixels, keeping its shape.
        bgPill.setColorFilter(Color.parseColor(hex), PorterDuff.Mode.SRC_ATOP);
        bg.setBackground(bgPill);
    }

    private int getSliderBGColor(SliderObject sliderO) {
        // The button background color takes an alpha scaled from the fraction; for example "0.6"
        // gives 153.
        return ColorUtils.setAlphaComponent(Color.parseColor(sliderO.getWithButtons().getBgHex()), (int) (255 * Float.valueOf(sliderO.getWithButtons().getBgAlpha())));
    }

    public boolean isLaunchPopupShown() {
        return launchPopupShown;
    }

    public void setLaunchPopupShown(boolean launchPopupShown) {
        this.launchPopupShown = launchPopupShown;
    }

    public boolean isLaunchPopupCurrent() {
        return launchPopupCurrent;
    }

    public void setLaunchPopupCurrent(boolean launchPopupCurrent) {
        this.launchPopupCurrent = launchPopupCurrent;
    }
}
