/*
 * Builds the view for the first home section from a Manifest, either for the whole section or,
 * with a Menu, for one page of a multi-menu. build() styles the passed FrameLayout with an
 * optional background colour and image, adds the view returned by getMenu, and then lays a white
 * progress bar over it that fades after two seconds. getMenu chooses the layout from the menu type
 * string: a plain list, a searchable contacts list, a weighted grid, a digest view, a tabbed
 * multi-menu, a paged grid, a card list, or a rounded list. Grid rows get their height later: each
 * row registers a one-shot layout listener that calls buildRow, which caches section1's measured
 * size and asks calculateRowHeight for a height. Fields such as items, columns and hasMultiMenu
 * are shared by nested getMenu calls, and section1 must be set before any row is laid out.
 */
package com.norvario.core.manifest.builders;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.contacts.ContactsViewHolder;
import com.norvario.core.manifest.models.Menu;
import com.norvario.core.manifest.models.MultiMenuObject;
import com.norvario.core.manifest.runners.ManifestResourceRunner;
import com.norvario.core.models.DigestObject;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.ContactParser;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.CircleView;
import com.norvario.core.widget.DigestView;
import com.norvario.core.widget.ListBar;
import com.norvario.core.widget.RoundedView;
import com.norvario.core.widget.Slider;
import com.norvario.core.widget.WormDotsIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

/**
 * Instance fields carry over between calls. The measured sizes are cached only while they are 0,
 * so a reused instance keeps the sizes from its first laid-out row.
 */
public class SectionOneBuilder {
    /**
     * Cap in pixels on the cached section height. Static and not final, so one value is shared by
     * every instance. A 2000px section is treated as 1500px when rows are sized.
     */
    static int MAX_HEIGHT = 1500;
    /**
     * Once a menu holds more than nine features, calculateRowHeight divides by 3.25 instead of 3,
     * so each row is a little shorter and more rows fit on screen.
     */
    static int MAX_ITEMS = 9;
    /**
     * Stays at three. It is the divisor in calculateRowHeight's minimum-height check, and together
     * with columns it sets the page size of the paged grid (3 × columns features per page).
     */
    int rows = 3;
    /**
     * Reassigned at the start of every getMenu call from the manifest or the Menu. A nested
     * multi-menu page therefore changes the value seen by later code in the same instance.
     */
    int columns = 3;
    /**
     * Feature IDs from the manifest build object. The grid and paged-grid branches assign a Menu's
     * items to this field rather than to a local, so the replacement persists after they return.
     */
    Vector<String> items;
    /**
     * Set only when the top-level menu is type "4". buildRow then takes the tab strip height off
     * the section height before it sizes rows.
     */
    boolean hasMultiMenu = false;
    /**
     * Tab strip height, set from getDP(40) in build. It stays 0 until build runs, and both
     * buildMultiMenu and buildRow read it.
     */
    int multiMenuHeight = 0;
    /**
     * Container whose measured width and height drive row sizing. Set by build or setSection1 and
     * read by buildRow, so it must be assigned before the first layout pass.
     */
    FrameLayout section1;
    /**
     * Zero means "not yet measured". Only the first buildRow call fills it.
     */
    int measuredWidth = 0;
    /**
     * Zero means "not yet measured". The first buildRow caches min(section height, MAX_HEIGHT)
     * here, and every later row reuses that one value.
     */
    int measuredHeight = 0;
    /**
     * Running total in milliseconds of time spent inside buildRow across all rows. It is logged
     * after each row.
     */
    long totalTime = 0;

    /**
     * Returns the menu view, which is also added to section1. Children are added in order
     * (background image, then menu, then loading overlay), so each later child draws above the
     * earlier ones.
     */
    public View build(CoordinatorActivity mAct, FrameLayout section1, Manifest manifest) {
        // Must be set before getMenu, because buildMultiMenu sizes its tab strip from this value
        // and buildRow subtracts it.
        multiMenuHeight = mAct.getDP(40);
        String menuType = manifest.getMenuType();
        this.section1 = section1;

        // Must be assigned before getMenu, since every branch that gets no Menu reads this field.
        items = manifest.getBuildObject().getOne();
        if (!mAct.isNullOrEmpty(manifest.getBackgroundHex())) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as a missing '#'. Nothing here catches it, so the hex must be well formed.
            section1.setBackgroundColor(Color.parseColor(manifest.getBackgroundHex()));
        }
        if (!mAct.isNullOrEmpty(manifest.getBackgroundImageLink())) {
            // The background image is added before the menu so that it draws beneath it.
            // MATCH_PARENT makes it fill the section.
            ImageView imageView = new ImageView(mAct);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            section1.addView(imageView);
            // override(Target.SIZE_ORIGINAL) tells Glide to decode at the image's own pixel size
            // instead of shrinking it to the view's size.
            Glide.with(mAct).load(manifest.getBackgroundImageLink()).apply(new RequestOptions().override(Target.SIZE_ORIGINAL)).into(imageView);
            if (!mAct.isNullOrEmpty(manifest.getBackgroundImageAlpha())) {
                // The alpha string goes through Float.valueOf, so "0.5" gives half opacity, and a
                // value that is not numeric throws NumberFormatException.
                imageView.setAlpha(Float.valueOf(manifest.getBackgroundImageAlpha()));
            }

            if (!mAct.isNullOrEmpty(manifest.getBackgroundScaleType())) {
                // The match ignores case because the value is lowered with Locale.ENGLISH, so
                // "Center_Crop" also matches. An unrecognised value sets nothing and leaves the
                // ImageView's default scale type.
                switch (manifest.getBackgroundScaleType().toLowerCase(Locale.ENGLISH)) {
                    case "fit_xy":
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case "fit_center":
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                    case "center_crop":
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                }
            } else {
                // With no scale type given at all, the image is fitted inside the section while
                // keeping its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }


        // A null Menu tells getMenu to use manifest-wide colours and this.items.
        View menu = getMenu(mAct, manifest, menuType, null);
        section1.addView(menu);


        //create a full-size progress bar that covers the menu while it loads
        final ProgressBar loadingScreen = new ProgressBar(mAct);
        loadingScreen.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 100 units of padding on every side keep the spinner small in the middle of the white
        // cover, while the cover itself still fills the section.
        loadingScreen.setPadding(mAct.getDP(100), mAct.getDP(100), mAct.getDP(100), mAct.getDP(100));
        loadingScreen.setBackgroundColor(Color.WHITE);

        //fade out the loading screen after two seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the alpha is animated. The bar goes fully transparent but stays a child of
                // section1. The Handler is created with the calling thread's looper, so build must
                // run on a thread that has one.
                loadingScreen.animate().alpha(0.f).start();
            }
        }, 2000);

        // Added last so it draws over the menu and the background until the fade runs.
        section1.addView(loadingScreen);
        return menu;
    }

    /**
     * Returns the view for one menu type string, or null for a type that is not listed. With
     * menuObject null, the colours and items come from the manifest and this.items. With a Menu,
     * they come from that Menu. Types "6" and "13", and type "4" when a Menu is given, break out
     * of the switch and are built as the rounded list after it.
     */
    public View getMenu(CoordinatorActivity mAct, Manifest manifest, String menuType, Menu menuObject) {
        // columns is reset on every call. A Menu's column count replaces the manifest's.
        columns = manifest.getMenuColumns();
        if (menuObject != null) {
            columns = menuObject.getColumns();
        }

        switch (menuType) {

            //LIST ORIENTATION-TYPE 0
            case "0":
                // Type 0 is one vertical column of ListBar rows inside a ScrollView, with a
                // divider after each row.
                ScrollView scrollView = new ScrollView(mAct);
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                final LinearLayout listLayout = new LinearLayout(mAct);
                listLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                listLayout.setOrientation(LinearLayout.VERTICAL);

                scrollView.addView(listLayout);
                // Turning off fading and setting a zero fade duration keeps the scrollbar on
                // screen at all times.
                scrollView.setScrollbarFadingEnabled(false);
                scrollView.setScrollBarFadeDuration(0);

                // A local copy, so this branch, unlike the grid branches, leaves the items field
                // unchanged.
                Vector<String> menuItems = items;
                if (menuObject != null) {
                    menuItems = menuObject.getItems();
                }


                for (final String featureID : menuItems) {
                    // Every ID in the list must be a key in the manifest's feature map. A missing
                    // ID gives a null feature, and the next call on it throws.
                    final FeatureObject feature = manifest.getFeatures().get(featureID);

                    //check to see if the menu item should display an image or an icon
                    if (!mAct.isNullOrEmpty(feature.getImageURL())) {
                        // Chooses one of three ListBar constructors by precedence: an image URL
                        // first, then a named icon, then text only. A feature with both a URL and
                        // an icon shows the URL image.
                        String title = feature.getTitle();
                        String url = feature.getImageURL();
                        String textHex;
                        {
                            // Text colour order: without a Menu, the manifest's button text
                            // colour. With a Menu, the feature's own text colour, falling back to
                            // the Menu's.
                            if (menuObject == null) {
                                textHex = manifest.getButtonTextHex();
                            } else if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                textHex = feature.getTextHex();
                            } else {
                                textHex = menuObject.getTextHex();
                            }
                        }

                        String buttonHex;
                        {
                            if (menuObject == null) {
                                buttonHex = manifest.getButtonHex();
                            } else if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                buttonHex = feature.getTextHex();
                            } else {
                                buttonHex = menuObject.getTextHex();
                            }
                        }
                        // OCVDialog.currentDialog is read when the row is tapped, not when it is
                        // built, so the dialog open at tap time is passed to runFeature.
                        Delegate delegate = new Delegate() {
                            @Override
                            public void execute() {
                                ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                            }
                        };
                        // The indicator flag always comes from the manifest, even when a Menu
                        // supplies the colours.
                        boolean showIndicator = manifest.isListMenuShowIndicator();
                        ListBar listBar = new ListBar(mAct, title, url, textHex, buttonHex, delegate, showIndicator);
                        listLayout.addView(listBar);
                    } else if (!mAct.isNullOrEmpty(feature.getImage())) {
                        String title = feature.getTitle();
                        // ManifestResourceRunner turns the feature's image name into a drawable
                        // for the ListBar.
                        Drawable icon = ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage());
                        String textHex;
                        {
                            if (menuObject == null) {
                                textHex = manifest.getButtonTextHex();
                            } else if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                textHex = feature.getTextHex();
                            } else {
                                textHex = menuObject.getTextHex();
                            }
                        }

                        String buttonHex;
                        {
                            if (menuObject == null) {
                                buttonHex = manifest.getButtonHex();
                            } else if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                buttonHex = feature.getTextHex();
                            } else {
                                buttonHex = menuObject.getTextHex();
                            }
                        }
                        Delegate delegate = new Delegate() {
                            @Override
                            public void execute() {
                                ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                            }
                        };
                        boolean showIndicator = manifest.isListMenuShowIndicator();
                        ListBar listBar = new ListBar(mAct, title, icon, textHex, buttonHex, delegate, showIndicator);
                        listLayout.addView(listBar);
                    } else {
                        String title = feature.getTitle();
                        String textHex;
                        {
                            if (menuObject == null) {
                                textHex = manifest.getButtonTextHex();
                            } else if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                textHex = feature.getTextHex();
                            } else {
                                textHex = menuObject.getTextHex();
                            }
                        }

                        String buttonHex;
                        {
                            if (menuObject == null) {
                                buttonHex = manifest.getButtonHex();
                            } else if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                buttonHex = feature.getTextHex();
                            } else {
                                buttonHex = menuObject.getTextHex();
                            }
                        }
                        Delegate delegate = new Delegate() {
                            @Override
                            public void execute() {
                                ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                            }
                        };
                        boolean showIndicator = manifest.isListMenuShowIndicator();
                        ListBar listBar = new ListBar(mAct, title, textHex, buttonHex, delegate, showIndicator);
                        listLayout.addView(listBar);
                    }

                    // A divider is added after every row, including the last one, so the list ends
                    // with a separator line.
                    View divider = new View(mAct);
                    int h = mAct.getDP(2);
                    divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));

                    // The type-0 separator colour is used when present. Otherwise the manifest
                    // primary colour is used.
                    if (!mAct.isNullOrEmpty(manifest.getType0SeparatorHex())) {
                        divider.setBackgroundColor(Color.parseColor(manifest.getType0SeparatorHex()));
                    } else {
                        divider.setBackgroundColor(Color.parseColor(manifest.getPrimaryHex()));
                    }
                    listLayout.addView(divider);
                }
                return scrollView;

            //LIST ORIENTATION-TYPE 12 (contact menu)
            case "12":
                //create the container to hold the menu on the section
                LinearLayout mainContainer = new LinearLayout(mAct);
                // Type 12 is a vertical stack: the inflated search layout on top, then a
                // SwipeRefreshLayout around a RecyclerView of contacts. It reads
                // menuObject.getFeed(), so it needs a Menu.
                mainContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mainContainer.setOrientation(LinearLayout.VERTICAL);

                // With attachToRoot true, inflate returns mainContainer itself. The lookups below
                // therefore search mainContainer, and the search layout comes before refreshLayout
                // in the stack.
                View searchView = LayoutInflater.from(mAct).inflate(R.layout.search, mainContainer, true);
                //change the color of the search bar to the navBarColor
                searchView.findViewById(R.id.searchBar).setBackgroundColor(mAct.getNavBarColor());
                // The bar is hidden, yet its EditText still gets the filter watcher below, so
                // filtering only takes effect once something makes the bar visible.
                searchView.findViewById(R.id.searchBar).setVisibility(View.GONE);
                EditText search = (EditText) searchView.findViewById(R.id.search);

                //create the swipe to refresh layout
                final SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(mAct);
                // refreshLayout fills the rest of the container, and the RecyclerView inside it is
                // its only child.
                refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mainContainer.addView(refreshLayout);

                final RecyclerView list;
                list = new RecyclerView(mAct);
                list.setVerticalFadingEdgeEnabled(true);
                list.setVerticalScrollBarEnabled(true);
                list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                refreshLayout.addView(list);

                // Starts empty. ContactParser's callback later fills the adapter through setItems.
                Vector<OCVItem> contactItems = new Vector<>();

                list.setLayoutManager(new LinearLayoutManager(mAct));

                final BaseAdapter<ContactsViewHolder, OCVItem> baseAdapter = new BaseAdapter<ContactsViewHolder, OCVItem>(mAct, list, contactItems, R.layout.contacts_item) {
                    @Override
                    protected boolean inFilter(OCVItem item, String filter) {
                        // The filter arrives already lowercased from the search watcher, and each
                        // field is lowercased here, so the match ignores case. An item matches
                        // when any one field contains the text. The getters used here must not
                        // return null.
                        return item.getTitle().toLowerCase(Locale.ENGLISH).contains(filter) ||
                                item.getJobTitle().toLowerCase(Locale.ENGLISH).contains(filter) ||
                                item.getDescription().toLowerCase(Locale.ENGLISH).contains(filter) ||
                                item.getAddress().toLowerCase(Locale.ENGLISH).contains(filter) ||
                                item.getEmail().toLowerCase(Locale.ENGLISH).contains(filter) ||
                                item.getPhone().toLowerCase(Locale.ENGLISH).contains(filter) ||
                                item.getSecondaryPhone().toLowerCase(Locale.ENGLISH).contains(filter) ||
                                item.getFaxNumber().toLowerCase(Locale.ENGLISH).contains(filter) ||
                                item.getUrl().toLowerCase(Locale.ENGLISH).contains(filter);
                    }

                    @Override
                    protected ContactsViewHolder instantiateViewHolder(ViewGroup parent, int type) {
                        // View type 0 inflates a contact row and type 1 a header row. Any other
                        // type returns null.
                        switch (type) {
                            case 0:
                                return new ContactsViewHolder(inflate(R.layout.contacts_item, parent), type);
                            case 1:
                                return new ContactsViewHolder(inflate(R.layout.contacts_header, parent), type);
                        }
                        return null;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        // Here items is the adapter's own list of OCVItem, inherited from
                        // BaseAdapter. It shadows the builder's Vector of String IDs, since only
                        // OCVItem has getContactType.
                        return items.get(position).getContactType();
                    }

                    @Override
                    public void onBind(ContactsViewHolder holder, final OCVItem item, int position) {
                        // Sets the visibility of every optional field on each bind, so a recycled
                        // holder shows nothing left over from its previous contact. It also counts
                        // how many dialog actions this contact needs.
                        int type = getItemViewType(position);

                        //type 1 is a header row
                        if (type == 1) {
                            // Header rows get the app colour as background. Regular rows keep
                            // their layout's background.
                            mAct.updateBGToAppColor(holder.itemView.findViewById(R.id.contacts_header));
                        }

                        holder.title.setText(item.getTitle());

                        try {
                            // Starts at two for the Add Contact and Share Contact actions, which
                            // are always present. Address, email, phone, the forced Text option
                            // and website each add one. Example: email plus phone with
                            // forceContactTextOption true gives 2+1+1+1 = 5 slots: Email, Call,
                            // Text, Add, Share.
                            int numActions = 2;

                            if (!mAct.isNullOrEmpty(item.getJobTitle())) {
                                holder.jobTitle.setText(item.getJobTitle());
                                holder.jobTitle.setVisibility(View.VISIBLE);
                            } else {
                                holder.jobTitle.setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(item.getDescription())) {
                                holder.description.setText(item.getDescription());
                                holder.description.setVisibility(View.VISIBLE);
                            } else {
                                holder.description.setVisibility(View.GONE);
                            }


                            boolean addressDirections = false;
                            if (!mAct.isNullOrEmpty(item.getAddress())) {
                                addressDirections = true;
                                numActions++;
                                holder.address.setText(item.getAddress());
                                holder.address.setVisibility(View.VISIBLE);
                            } else {
                                holder.address.setVisibility(View.GONE);
                            }

                            boolean email = false;
                            if (!mAct.isNullOrEmpty(item.getEmail())) {
                                email = true;
                                numActions++;
                                holder.email.setText(item.getEmail());
                                holder.email.setVisibility(View.VISIBLE);
                            } else {
                                holder.email.setVisibility(View.GONE);
                            }

                            boolean phone = false;
                            if (!mAct.isNullOrEmpty(item.getPhone())) {
                                // A phone number adds the Call slot, and one more when the
                                // resource flag forces a Text option. This must mirror the order
                                // of the filling code below.
                                numActions++;
                                //the Text option needs a slot of its own
                                if (mAct.getResources().getBoolean(R.bool.forceContactTextOption)) {
                                    numActions++;
                                }
                                phone = true;
                                holder.phone.setText(item.getPhone());
                                holder.phone.setVisibility(View.VISIBLE);
                            } else {
                                holder.phone.setVisibility(View.GONE);
                            }

                            if (!mAct.isNullOrEmpty(item.getFaxNumber())) {
                                // The fax number is shown with a "Fax: " prefix but adds no dialog
                                // action.
                                String fax = "Fax: " + item.getFaxNumber();
                                holder.fax.setText(fax);
                                holder.fax.setVisibility(View.VISIBLE);
                            } else {
                                holder.fax.setVisibility(View.GONE);
                            }

                            boolean hasWeb = false;
                            if (!mAct.isNullOrEmpty(item.getUrl())) {
                                hasWeb = true;
                                numActions++;

                                // With this resource flag set, the row shows the word "Website"
                                // instead of the raw URL. The dialog action still opens the full
                                // URL.
                                if (mAct.getResources().getBoolean(R.bool.obfuscateContactWebsiteName)) {
                                    holder.website.setText("Website");
                                } else {
                                    holder.website.setText(item.getUrl());
                                }

                                holder.website.setVisibility(View.VISIBLE);
                            } else {
                                holder.website.setVisibility(View.GONE);
                            }

                            //fill in the contact image if it exists
                            if (item.getImageUrls() != null && item.getImageUrls().size() > 0) {
                                // Only the first image URL is used. It is shown in the row and
                                // opened in an image dialog when tapped.
                                Glide.with(mAct).load(item.getImageUrls().get(0)).into(holder.image);
                                holder.image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        OCVDialog.createImageDialog(mAct, item.getImageUrls().get(0));
                                    }
                                });
                                // The circular backing is visible only when there is an image to
                                // show.
                                holder.itemView.findViewById(R.id.circle_contact_bg).setVisibility(View.VISIBLE);
                            } else {
                                holder.itemView.findViewById(R.id.circle_contact_bg).setVisibility(View.GONE);
                            }

                            // The tap dialog is attached only when at least one contact field is
                            // present. A secondary phone counts here but adds no action, so a
                            // contact with only a secondary phone gets just Add and Share.
                            if (!mAct.isNullOrEmpty(item.getAddress()) || !mAct.isNullOrEmpty(item.getEmail()) || !mAct.isNullOrEmpty(item.getPhone()) || !mAct.isNullOrEmpty(item.getSecondaryPhone()) || !mAct.isNullOrEmpty(item.getUrl())) {
                                // The array is sized exactly to numActions. Each branch below must
                                // add the same entries the counting above added, in the same
                                // order, or an index runs past the end.
                                final DialogItem[] dialogItems = new DialogItem[numActions];
                                // Slots are filled in a fixed order: directions, email, call,
                                // text, website, then add and share.
                                int currentIndex = 0;
                                if (addressDirections) {
                                    dialogItems[currentIndex] = new DialogItem("Get Directions",
                                            new Delegate() {
                                                @Override
                                                public void execute() {
                                                    mAct.transactionCoordinator.getDirections(item.getAddress());
                                                }
                                            },
                                            MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.GOOGLE_MAPS)
                                                    .setColor(Color.BLACK)
                                                    .build()
                                    );
                                    currentIndex++;
                                }

                                if (email) {
                                    dialogItems[currentIndex] = new DialogItem("Email", new Delegate() {
                                        @Override
                                        public void execute() {
                                            mAct.transactionCoordinator.email(item.getEmail());
                                        }
                                    }, MaterialDrawableBuilder.with(mAct)
                                            .setIcon(MaterialDrawableBuilder.IconValue.EMAIL)
                                            .setColor(Color.BLACK)
                                            .build()
                                    );
                                    currentIndex++;
                                }

                                if (phone) {
                                    dialogItems[currentIndex] = new DialogItem("Call", new Delegate() {
                                        @Override
                                        public void execute() {
                                            mAct.transactionCoordinator.call(item.getPhone());
                                        }
                                    }, MaterialDrawableBuilder.with(mAct)
                                            .setIcon(MaterialDrawableBuilder.IconValue.PHONE_CLASSIC)
                                            .setColor(Color.BLACK)
                                            .build()
                                    );
                                    currentIndex++;

                                    //if the app requires that the option be available, add the Text option
                                    if (mAct.getResources().getBoolean(R.bool.forceContactTextOption)) {
                                        dialogItems[currentIndex] = new DialogItem("Text", new Delegate() {
                                            @Override
                                            public void execute() {
                                                mAct.transactionCoordinator.sendTextMessage("", new ArrayList<>(Arrays.asList(item.getPhone())));
                                            }
                                        }, MaterialDrawableBuilder.with(mAct)
                                                .setIcon(MaterialDrawableBuilder.IconValue.MESSAGE)
                                                .setColor(Color.BLACK)
                                                .build()
                                        );
                                        currentIndex++;
                                    }
                                }

                                if (hasWeb) {
                                    dialogItems[currentIndex] = new DialogItem("Visit Website", new Delegate() {
                                        @Override
                                        public void execute() {
                                            mAct.transactionCoordinator.openLink(item.getUrl());
                                        }
                                    }, MaterialDrawableBuilder.with(mAct)
                                            .setIcon(MaterialDrawableBuilder.IconValue.WEB)
                                            .setColor(Color.BLACK)
                                            .build()
                                    );
                                    currentIndex++;
                                }

                                dialogItems[currentIndex] = new DialogItem("Add Contact", new Delegate() {
                                    @Override
                                    public void execute() {
                                        mAct.transactionCoordinator.addContact(item);
                                    }
                                }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.CONTENT_SAVE)
                                        .setColor(Color.BLACK)
                                        .build()
                                );

                                // After Add Contact, the index points at the last slot, numActions
                                // − 1, which takes Share Contact. With only the two base actions,
                                // Add goes to index 0 and Share to index 1.
                                currentIndex++;
                                dialogItems[currentIndex] = new DialogItem("Share Contact", new Delegate() {
                                    @Override
                                    public void execute() {
                                        mAct.transactionCoordinator.shareContact(item);
                                    }
                                }, MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.SHARE_VARIANT)
                                        .setColor(Color.BLACK)
                                        .build()
                                );
                                // The dialog title is the contact's name, and the list is the
                                // array built in this bind.
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        OCVDialog.createDialog(mAct, new OCVArgs(new SerialPair("title", item.getTitle())), dialogItems);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception while binding is logged and swallowed. The row keeps
                            // whatever fields were set before the failure.
                            OCVLog.d("OCV - Generic Bind Error", "Error binding data");
                        }
                    }
                };

                // The text is lowercased before filtering to match inFilter's lowercased fields.
                search.addTextChangedListener(new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String text) {
                        baseAdapter.filter(text.toLowerCase(Locale.ENGLISH));
                    }
                });

                // Pull-to-refresh parses the Menu's feed again and replaces every item in the
                // adapter.
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // On success the new items replace the list and the spinner stops. On
                        // error the spinner stops and the contacts error snackbar is shown,
                        // leaving the old items in place.
                        ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
                            @Override
                            public void receive(Vector<OCVItem> ocvItems) {
                                baseAdapter.setItems(ocvItems);
                                refreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void error(String message) {
                                refreshLayout.setRefreshing(false);
                                mAct.displaySnackbar(mAct.getString(R.string.contacts_error), null);
                            }
                        }, menuObject.getFeed());
                    }
                });

                // The spinner shows from the start and is cleared when the first parse delivers
                // items or fails.
                refreshLayout.setRefreshing(true);
                // The first load runs right away, with the same success and error handling as a
                // refresh.
                ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
                    @Override
                    public void receive(Vector<OCVItem> ocvItems) {
                        baseAdapter.setItems(ocvItems);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void error(String message) {
                        refreshLayout.setRefreshing(false);
                        mAct.displaySnackbar(mAct.getString(R.string.contacts_error), null);
                    }
                }, menuObject.getFeed());

                return mainContainer;
            //GRID ORIENTATION-TYPE: 1, 2, 5, 8, 9, 16 and 17
            case "1":
            case "2":
            case "5":
            case "8":
            case "9":
            case "16":
            case "17":

                // Types 1, 2, 5, 8, 9, 16 and 17 share one grid. Features fill rows of `columns`
                // cells inside a vertical ScrollView. With a Menu, its items are assigned to the
                // field itself.
                if (menuObject != null) {
                    items = menuObject.getItems();
                }

                // Type 5 reads its column count from the Menu again. Any exception, for example
                // with no Menu, is logged, and the count set earlier stays.
                try {
                    if (menuType.equals("5")) {
                        columns = menuObject.getColumns();
                    }
                } catch (Exception e) {
                    OCVLog.d("OCV - Error", "Tile # of columns is not a valid number");
                }

                final ScrollView gridScrollView = new ScrollView(mAct);
                final LinearLayout gridLayout = new LinearLayout(mAct);
                gridLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                gridLayout.setOrientation(LinearLayout.VERTICAL);
                gridScrollView.addView(gridLayout);
                gridScrollView.setScrollbarFadingEnabled(false);
                gridScrollView.setScrollBarFadeDuration(0);

                LinearLayout row = new LinearLayout(mAct);
                row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setGravity(Gravity.CENTER);
                row.setOrientation(LinearLayout.HORIZONTAL);

                // Each row gets a one-shot global layout listener. It removes itself on the first
                // layout and then calls buildRow, which sets the row's height from the measured
                // section size.
                ViewTreeObserver viewTreeObserver = row.getViewTreeObserver();

                //size each row once it has been laid out
                final LinearLayout finalCurrentRow = row;
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        finalCurrentRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        buildRow(finalCurrentRow, mAct, manifest, menuObject);
                    }
                });

                // The weight sum equals the column count and each cell has weight 1 and width 0,
                // so a cell always takes 1/columns of the width. With 3 columns and 7 items, the
                // rows hold 3, 3 and 1 cells, and the single last cell is a centred third.
                row.setWeightSum(columns);


                // columnCount is the 1-based position in the current row. numberOfRows is the
                // 0-based row index. numberOfColumns counts the cells in the current row. The last
                // two drive the type-5 checkerboard.
                int columnCount = 0;
                int numberOfRows = 0;
                int numberOfColumns = 0;
                for (String featureID : items) {
                    final FeatureObject feature = manifest.getFeatures().get(featureID);
                    columnCount++;
                    // When the count passes the column limit, the full row is attached and a new
                    // row is started, and the current feature becomes its first cell.
                    if (columnCount > columns) {
                        gridLayout.addView(row);

                        row = new LinearLayout(mAct);
                        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        //one weight unit per column
                        row.setWeightSum(columns);
                        row.setGravity(Gravity.CENTER);
                        final LinearLayout finalRow = row;
                        row.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                finalRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                buildRow(finalRow, mAct, manifest, menuObject);
                            }
                        });
                        // Reset to 1, not 0, because the current feature already takes the first
                        // cell of the new row.
                        columnCount = 1;
                        numberOfRows++;
                        numberOfColumns = 0;
                    }

                    // Always true after the wrap above, so every feature gets a cell.
                    if (columnCount <= columns) {
                        CircleView circleView;
                        numberOfColumns++;
                        String circleViewTextHexColor;
                        {
                            // Without a Menu, the manifest button text colour. With a Menu, the
                            // Menu's. Both image branches below let a feature's own text colour
                            // replace it.
                            if (menuObject == null) {
                                circleViewTextHexColor = manifest.getButtonTextHex();
                            } else {
                                circleViewTextHexColor = menuObject.getTextHex();
                            }
                        }

                        String circleViewFillHex;
                        {
                            if (menuObject == null) {
                                circleViewFillHex = manifest.getButtonHex();
                            } else {
                                circleViewFillHex = menuObject.getButtonHex();
                            }
                        }

                        String circleViewBGHex;
                        {
                            // The feature's background colour is used when there is no Menu or
                            // when the feature sets one. Otherwise the Menu's fill colour is used.
                            if (menuObject == null || !mAct.isNullOrEmpty(feature.getBackgroundHex())) {
                                circleViewBGHex = feature.getBackgroundHex();
                            } else {
                                circleViewBGHex = menuObject.getFillHex();
                            }
                        }

                        //check to see if the menu item should display an image or an icon
                        if (!mAct.isNullOrEmpty(feature.getImageURL())) {
                            // A feature with an image URL is built from the URL. Every other
                            // feature goes through the icon branch, even when its icon name is
                            // empty.
                            String title = feature.getTitle();
                            if (!mAct.isNullOrEmpty(feature.getTextHex())){
                                circleViewTextHexColor = feature.getTextHex();
                            }
                            String url = feature.getImageURL();
                            Delegate delegate = new Delegate() {
                                @Override
                                public void execute() {
                                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                }
                            };
                            // The first style flag is true for types 1, 8 and 9, and the second
                            // only for 8. Types 2, 5, 16 and 17 pass false for both.
                            boolean styleOneOrEightOrNine = menuType.equals("1") || menuType.equals("8") || menuType.equals("9");
                            boolean styleEight = menuType.equals("8");
                            circleView = new CircleView(mAct, title, circleViewFillHex, circleViewTextHexColor, url, delegate, styleOneOrEightOrNine, styleEight, circleViewBGHex);
                        } else {
                            String title = feature.getTitle();
                            if (!mAct.isNullOrEmpty(feature.getTextHex())){
                                circleViewTextHexColor = feature.getTextHex();
                            }
                            Drawable icon = ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage());
                            Delegate delegate = new Delegate() {
                                @Override
                                public void execute() {
                                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                }
                            };
                            boolean styleOneOrEightOrNine = menuType.equals("1") || menuType.equals("8") || menuType.equals("9");
                            boolean styleEight = menuType.equals("8");
                            circleView = new CircleView(mAct, title, circleViewFillHex, circleViewTextHexColor, icon, delegate, styleOneOrEightOrNine, styleEight, circleViewBGHex);
                        }


                        // Type-5 tiles take their colours from the Menu, so this block needs a
                        // non-null Menu.
                        if (menuType.equals("5")) {
                            int rowColor1;
                            int rowColor2;
                            // Explicit even and odd colours win when both are set. Otherwise one
                            // cell colour is used, optionally split into two shades when
                            // checkerboarding is on.
                            if (!mAct.isNullOrEmpty(menuObject.getCellEvenHex()) && !mAct.isNullOrEmpty(menuObject.getCellOddHex())) {
                                rowColor1 = Color.parseColor(menuObject.getCellEvenHex());
                                rowColor2 = Color.parseColor(menuObject.getCellOddHex());
                            } else {
                                rowColor2 = rowColor1 = Color.parseColor(menuObject.getCellHex());
                                if (menuObject.isShouldCheckerboard())
                                {
                                    // The mask keeps the RGB bits and replaces the alpha byte.
                                    // Example: #FF336699 becomes 0x59336699 (89/255, about 35%)
                                    // and 0xDA336699 (218/255, about 85%).
                                    rowColor1 = rowColor1 & 0xFFFFFF;
                                    rowColor1 = rowColor1 | 0x59000000; //opacity 35%
                                    rowColor2 = rowColor2 & 0xFFFFFF;
                                    rowColor2 = rowColor2 | 0xda000000; //opacity 85%
                                }
                            }
                            // numberOfRows is 0-based and numberOfColumns is 1-based here. Row 0,
                            // cell 1 gives rowColor1. Row 0, cell 2 gives rowColor2. Row 1, cell 1
                            // gives rowColor2. Neighbouring tiles therefore alternate like a
                            // checkerboard.
                            boolean firstRow = numberOfRows % 2 == 0;
                            boolean firstColumn = numberOfColumns % 2 == 0;
                            if ((firstRow && firstColumn) || (!firstRow && !firstColumn)) {
                                circleView.setBackgroundColor(rowColor2);
                            } else {
                                circleView.setBackgroundColor(rowColor1);
                            }

                            // Full-image tiles load the feature URL at its original size into the
                            // background image view and hide the foreground content.
                            if (feature.isFullImage()) {
                                Glide.with(mAct).load(feature.getImageURL()).apply(new RequestOptions().override(Target.SIZE_ORIGINAL)).into((ImageView)circleView.findViewById(R.id.circle_background));
                                circleView.hideForeground();
                            }
                        }

                        if (menuType.equals("17") || menuType.equals("16")) {
                            // Types 16 and 17 use the rounded white drawable as the tile
                            // background.
                            Drawable background = mAct.getResources().getDrawable(R.drawable.rounded_white);
                            if (menuType.equals("16")) {
                                // For type 16, a missing background colour means white and a
                                // missing alpha means "1". The alpha string is scaled to 0–255, so
                                // "0.5" gives (int)127.5 = 127.
                                background.setTint(Color.parseColor(feature.getBackgroundHex() == null ? "#FFFFFF" : feature.getBackgroundHex()));
                                background.setAlpha((int) (255 * (Float.valueOf(feature.getButtonAlpha() == null ? "1" : feature.getButtonAlpha()))));
                            } else {
                                background.setAlpha(38); //  15% opacity
                            }

                            circleView.setBackground(background);
                        }

                        // Zero width with weight 1 lets the row's weight sum divide the width
                        // evenly.
                        circleView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

                        if (menuType.equals("5") || menuType.equals("16") || menuType.equals("17")) {
                            // Gaps are always applied for 16 and 17, and for 5 only when the Menu
                            // asks for a tile gap. Outer edges get 8 and inner edges 4. With 3
                            // columns, the first cell has left 8 and right 4, the middle 4 and 4,
                            // and the last 4 and 8.
                            if ((menuObject != null && menuObject.useTileGap()) || menuType.equals("16") || menuType.equals("17")) {
                                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) circleView.getLayoutParams();
                                int left = columnCount == 1 ? mAct.getDP(8) : mAct.getDP(4);
                                int top = mAct.getDP(2);
                                int right = columnCount == columns ? mAct.getDP(8) : mAct.getDP(4);
                                int bottom = mAct.getDP(4);
                                marginLayoutParams.setMargins(left, top, right, bottom);
                            }
                        }

                        row.addView(circleView);
                    }
                }
                // The last row is attached after the loop, full or not. An empty item list still
                // adds one empty row.
                gridLayout.addView(row);
                return gridScrollView;

            //DIGEST-TYPE 3
            case "3":

                // Type 3 returns a DigestView whose cell type comes from the manifest's digest
                // object, with fixed white, "1.0" and black arguments.
                DigestObject digestObject = manifest.getDigestObject();
                DigestView digestView;

                if (menuObject == null) {
                    String cellTypeID = digestObject.getCellType();
                    String backgroundHex = manifest.getSecondaryEID();
                    digestView = new DigestView(mAct, "expanded", cellTypeID, "#FFFFFF", "1.0", "#000000", "#000000", backgroundHex);
                    // The tag is "digest" followed by the secondary ID, or just "digest" when the
                    // ID is null.
                    digestView.setTag("digest" + (manifest.getSecondaryEID() != null ? manifest.getSecondaryEID() : ""));
                    return digestView;
                } else {
                    String cellTypeID = digestObject.getCellType();
                    String separatorHex = menuObject.getSeparatorHex();
                    String backgroundHex = menuObject.getDigestSecondaryEID();
                    digestView = new DigestView(mAct, "expanded", cellTypeID, "#FFFFFF", "1.0", "#000000", separatorHex, backgroundHex);
                    // With a Menu, the form detail, analytics and autofill IDs and the search flag
                    // are copied to the digest view.
                    digestView.setFormDetailID(menuObject.getFormDetailID());
                    digestView.setFormAnalyticsID(menuObject.getFormAnalyticsID());
                    digestView.setFormAutofillFieldID(menuObject.getFormAutofillFieldID());
                    digestView.setSearchEnabled(menuObject.isHasSearch());
                    digestView.setTag("digest" + (menuObject.getDigestSecondaryEID() != null ? menuObject.getDigestSecondaryEID() : ""));
                    return digestView;
                }

            //MULTI MENU-TYPE 4; inside another menu it is shown as a rounded list
            case "4":
                // Only a top-level build creates the tabbed multi-menu. Inside a Menu, type 4
                // breaks to the rounded list instead of nesting tabs.
                if (menuObject == null) {
                    MultiMenuObject multiMenuObject = manifest.getMultiMenu();

                    // Set before building so that rows laid out later subtract the tab strip
                    // height from the section height.
                    hasMultiMenu = true;
                    return buildMultiMenu(mAct, multiMenuObject, manifest);
                }
                break;

            //ROUNDED LIST-TYPE 6 and 13, built below the switch
            case "6":
            case "13":
                break;

            //PAGED GRID-TYPE 7, 10 and 18
            case "7":
            case "10":
            case "18":
                // Types 7, 10 and 18 split the features into pages of columns × rows cells, shown
                // in a ViewPager with a dots indicator. With a Menu, its items are assigned to the
                // field.
                if (menuObject != null) {
                    items = menuObject.getItems();
                }

                // Default ViewPager layout params. The RelativeLayout below decides where the
                // pager sits.
                ViewPager viewPager = new ViewPager(mAct);
                viewPager.setLayoutParams(new ViewPager.LayoutParams());

                final ArrayList<View> layouts = new ArrayList<>();

                // z moves forward by one page: the smaller of columns × rows and the number of
                // features left. With 3 columns and 20 features, pages start at 0, 9 and 18, and
                // the last page holds 2. With no features, no pages are built.
                for (int z = 0; z < items.size(); z += Math.min(columns * rows, items.size() - z)) {
                    LinearLayout layout = new LinearLayout(mAct);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layout.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout currentRow = new LinearLayout(mAct);
                    currentRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    currentRow.setGravity(Gravity.CENTER);
                    currentRow.setOrientation(LinearLayout.HORIZONTAL);

                    final LinearLayout finalCurrentRow1 = currentRow;
                    ViewTreeObserver viewTreeObserver1 = currentRow.getViewTreeObserver();

                    viewTreeObserver1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            finalCurrentRow1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            buildRow(finalCurrentRow1, mAct, manifest, menuObject);
                        }
                    });


                    currentRow.setWeightSum(columns);

                    int columnLimiter = 0;

                    // Covers the features of one page only, indexes z up to but not including z
                    // plus the page size.
                    for (int i = z; i < Math.min(columns * rows, items.size() - z) + z; i++) {

                        String featureID = items.get(i);

                        final FeatureObject feature = manifest.getFeatures().get(featureID);
                        CircleView circleView;

                        // Wraps to a new row within the page the same way the plain grid does. The
                        // page-size limit means a page never holds more than `rows` rows.
                        columnLimiter++;
                        if (columnLimiter > columns) {
                            layout.addView(currentRow);

                            currentRow = new LinearLayout(mAct);
                            currentRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            currentRow.setOrientation(LinearLayout.HORIZONTAL);
                            currentRow.setWeightSum(columns);
                            currentRow.setGravity(Gravity.CENTER);
                            final LinearLayout finalCurrentRow2 = currentRow;
                            currentRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    finalCurrentRow2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    buildRow(finalCurrentRow2, mAct, manifest, menuObject);
                                }
                            });
                            columnLimiter = 1;
                        }
                        if (columnLimiter <= columns) {
                            //check to see if the menu item should display an image or an icon
                            if (!mAct.isNullOrEmpty(feature.getImage())) {
                                // Here a named icon wins over an image URL, so a feature with both
                                // shows its icon on this grid.
                                String title = feature.getTitle();
                                // The fill colour always comes from the manifest, even with a
                                // Menu. The text colour comes from the feature, falling back to
                                // the manifest button text colour.
                                String circleFillHex = manifest.getButtonHex();
                                String textHex;
                                {
                                    if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                        textHex = feature.getTextHex();
                                    } else {
                                        textHex = manifest.getButtonTextHex();
                                    }
                                }
                                Drawable icon = ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage());
                                Delegate delegate = new Delegate() {
                                    @Override
                                    public void execute() {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                    }
                                };
                                // The first style flag is true only for type 7 and the second only
                                // for 18. Type 10 passes false for both.
                                boolean styleSeven = menuType.equals("7");
                                boolean styleEighteen = menuType.equals("18");
                                String backgroundHex = feature.getBackgroundHex();
                                circleView = new CircleView(mAct, title, circleFillHex, textHex, icon, delegate, styleSeven, styleEighteen, backgroundHex);
                            } else {
                                String title = feature.getTitle();
                                String circleFillHex = manifest.getButtonHex();
                                String textHex;
                                {
                                    if (!mAct.isNullOrEmpty(feature.getTextHex())) {
                                        textHex = feature.getTextHex();
                                    } else {
                                        textHex = manifest.getButtonTextHex();
                                    }
                                }
                                String url = feature.getImageURL();
                                Delegate delegate = new Delegate() {
                                    @Override
                                    public void execute() {
                                        ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                                    }
                                };
                                boolean styleSeven = menuType.equals("7");
                                boolean styleEighteen = menuType.equals("18");
                                String backgroundHex = feature.getBackgroundHex();
                                circleView = new CircleView(mAct, title, circleFillHex, textHex, url, delegate, styleSeven, styleEighteen, backgroundHex);
                            }
                            circleView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                            currentRow.addView(circleView);
                        }
                    }
                    layout.addView(currentRow);
                    layouts.add(layout);
                }

                // The pages are built in advance and kept in `layouts`. instantiateItem attaches
                // the stored view and destroyItem detaches it, so a page that is scrolled back
                // into view is the same view object.
                viewPager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return layouts.size();
                    }

                    @Override
                    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                        return view == o;
                    }

                    @NonNull
                    @Override
                    public Object instantiateItem(@NonNull ViewGroup container, int position) {
                        // The returned key is the view itself, which is why isViewFromObject
                        // compares by identity.
                        View v = layouts.get(position);
                        container.addView(v);
                        return v;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        View view = (View) object;
                        container.removeView(view);
                    }
                });

                RelativeLayout relativeLayout = new RelativeLayout(mAct);
                relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                relativeLayout.addView(viewPager);

                // The dots sit at the bottom centre, coloured with the manifest button colour. The
                // 20px bottom padding lifts them off the edge.
                WormDotsIndicator wormDotsIndicator = new WormDotsIndicator(mAct);
                wormDotsIndicator.setPointsColor(Color.parseColor(manifest.getButtonHex()));
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                wormDotsIndicator.setPadding(0, 0, 0, 20);
                wormDotsIndicator.setLayoutParams(rp);
                wormDotsIndicator.setViewPager(viewPager);
                relativeLayout.addView(wormDotsIndicator);

                return relativeLayout;

            //CARD LIST-TYPE 14, 15, shadowList and transparentList
            case "14":
            case "15":
            case "shadowList":
            case "transparentList":
                //create the scroll view to scroll through the activity
                ScrollView scrollView2 = new ScrollView(mAct);
                // Card-list types draw one rounded CardView per feature, with its title and an
                // optional left-aligned icon.
                scrollView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                //create the new layout inside the scroll view
                LinearLayout listLayout2 = new LinearLayout(mAct);
                listLayout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listLayout2.setOrientation(LinearLayout.VERTICAL);
                //add the scrollable layout to the view
                listLayout2.setPadding(0, 0, 0, mAct.getDP(20));
                // Turning clipping off lets cards draw into the 20-unit bottom padding, which
                // leaves room under the last card.
                listLayout2.setClipToPadding(false);
                scrollView2.addView(listLayout2);

                // This local shadows the field, so a Menu's items are used here without replacing
                // this.items.
                Vector<String> items = this.items;
                if (menuObject != null) {
                    items = menuObject.getItems();
                }

                for (final String featureID2 : items) {
                    final FeatureObject feature = manifest.getFeatures().get(featureID2);

                    final CardView cardView = new CardView(mAct);
                    cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    cardView.setRadius(mAct.getDP(14));
                    // Types 14 and shadowList get a shadow. The other two have no elevation.
                    cardView.setCardElevation(mAct.getDP(menuType.equals("14") || menuType.equals("shadowList") ? mAct.getDP(3) : 0));
                    // A shadowed type with a Menu uses the Menu's button colour. Every other case
                    // uses #22ffffff, white at alpha 0x22 (34/255, about 13%).
                    cardView.setCardBackgroundColor((menuType.equals("14") || menuType.equals("shadowList")) && menuObject != null ? Color.parseColor(menuObject.getButtonHex()) : Color.parseColor("#22ffffff"));
                    cardView.setForeground(mAct.getDrawable(R.drawable.ripple_bg));
                    cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the other branches, this passes null instead of the current
                            // dialog to runFeature.
                            ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, null);
                        }
                    });

                    final ConstraintLayout constraintLayout = new ConstraintLayout(mAct);
                    constraintLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    final TextView textView = new TextView(mAct);
                    // Generated IDs are needed so that the ConstraintSet below can refer to these
                    // views.
                    textView.setId(View.generateViewId());
                    int p = mAct.getDP(14);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(p, p, p, p);
                    //stretch the title across the card
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    //set the text to the feature title
                    textView.setText(feature.getTitle());
                    //set the text's font size to 18sp
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    //set the text color of the title
                    textView.setTextColor(Color.parseColor(menuObject != null && !mAct.isNullOrEmpty(menuObject.getTextHex()) ? menuObject.getTextHex() : manifest.getButtonTextHex()));

                    // Compat padding adds padding inside the card so that its shadow is not
                    // clipped.
                    cardView.setUseCompatPadding(true);
                    //create the image view for the feature icon
                    final ImageView imageView = new ImageView(mAct);
                    imageView.setId(View.generateViewId());
                    int width = mAct.getDP(40);
                    int height = mAct.getDP(40);
                    imageView.setLayoutParams(new ConstraintLayout.LayoutParams(width, height));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    //set the left margin of the image view to be a constant DP
                    ConstraintLayout.MarginLayoutParams p1 = (ConstraintLayout.MarginLayoutParams) imageView.getLayoutParams();
                    p1.leftMargin = mAct.getDP(5);

                    //load the image into the new image view
                    if (!mAct.isNullOrEmpty(feature.getImageURL())) {
                        Glide.with(mAct).load(feature.getImageURL()).into(imageView);
                    } else if (!mAct.isNullOrEmpty(feature.getImage())) {
                        imageView.setImageDrawable(ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()));
                        // The icon tint comes from the feature's text colour or the Menu's text
                        // colour when there is a Menu, and from the manifest button colour
                        // otherwise. SRC_ATOP keeps the icon's shape and replaces its colour.
                        imageView.setColorFilter(Color.parseColor(menuObject != null ? (!mAct.isNullOrEmpty(feature.getTextHex()) ? feature.getTextHex() : menuObject.getTextHex()) : manifest.getButtonHex()), PorterDuff.Mode.SRC_ATOP);
                    }

                    //add the new views to the view group
                    cardView.addView(constraintLayout);
                    constraintLayout.addView(textView);
                    constraintLayout.addView(imageView);

                    //create a constraint set using the matching constraints
                    ConstraintSet constraintSet = new ConstraintSet();
                    // Cloned after both children are added, so the set includes them. Only the
                    // image is constrained: to the parent's start, top and bottom, which centres
                    // it vertically on the left.
                    constraintSet.clone(constraintLayout);
                    //align the image to the start of the parent
                    constraintSet.connect(imageView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                    //align the image view to the top and bottom of the parent view
                    constraintSet.connect(imageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                    constraintSet.connect(imageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                    //apply the constraints to the group
                    constraintSet.applyTo(constraintLayout);
                    // Cards stack vertically in the order of the feature IDs.
                    listLayout2.addView(cardView);
                }
                return scrollView2;

            // Any type not listed above produces no view.
            default:
                return null;
        }

        //rounded list used by types 6 and 13, and by type 4 inside another menu
        ScrollView roundedScrollView = new ScrollView(mAct);
        // The rounded list uses the same always-visible scrollbar setup as the type-0 list.
        roundedScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout roundedLayout = new LinearLayout(mAct);
        roundedLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        roundedLayout.setOrientation(LinearLayout.VERTICAL);
        roundedScrollView.addView(roundedLayout);
        roundedScrollView.setScrollbarFadingEnabled(false);
        roundedScrollView.setScrollBarFadeDuration(0);

        // A Menu's items are used when one is given. Otherwise the field's items are used, which
        // an earlier grid build with a Menu may have replaced.
        for (String featureID : menuObject != null ? menuObject.getItems() : items) {
            FeatureObject feature = manifest.getFeatures().get(featureID);
            // The row background comes from the Menu's button colour, or the manifest's when there
            // is no Menu. The text colour is chosen the same way and passed as the default for
            // buildRoundedView.
            String bgHex = menuObject != null ? menuObject.getButtonHex() : manifest.getButtonHex();
            RoundedView roundedView = buildRoundedView(mAct, feature, manifest, menuType,
                    menuObject != null ? menuObject.getTextHex() : manifest.getButtonTextHex(), bgHex);
            roundedView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            roundedLayout.addView(roundedView);
        }
        return roundedScrollView;
    }

    /**
     * Lets a caller change the container that buildRow measures, without running build.
     */
    public void setSection1(FrameLayout section1) {
        this.section1 = section1;
    }

    /**
     * Only a positive row height counts as set. Zero or a negative value leaves the computed
     * height in place.
     */
    private boolean hasRowHeight(Menu menu) {
        return menu != null && menu.getRowHeight() > 0;
    }

    /**
     * Runs once per row, from that row's first layout callback. The first call caches the section
     * size, and every later row reuses the cached height.
     */
    private void buildRow(LinearLayout row, CoordinatorActivity mAct, Manifest manifest, Menu menu) {
        long startTime = System.currentTimeMillis();
        // With tabs present, the tab strip is taken off the section height. Example: 1800 − 120 =
        // 1680, which the next step caps to 1500.
        int height = hasMultiMenu ? section1.getMeasuredHeight() - multiMenuHeight : section1.getMeasuredHeight();
        // Filled only while still 0. Cached values from an earlier build in the same instance are
        // kept.
        if (measuredHeight == 0)
            measuredHeight = Math.min(height, MAX_HEIGHT);

        if (measuredWidth == 0)
            measuredWidth = section1.getMeasuredWidth();

        // The cast holds because every grid row is created with LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
        params.height = calculateRowHeight(mAct, manifest, menu);
        row.setLayoutParams(params);
        long endTime = System.currentTimeMillis();
        // The total covers every buildRow call so far in this instance, not just this row.
        totalTime += endTime - startTime;
        OCVLog.d("OCV - Information", String.valueOf(totalTime));
    }

    /**
     * Reads the Menu's items or the manifest's build items, not this.items, to decide whether the
     * menu counts as large.
     */
    private int calculateRowHeight(CoordinatorActivity mAct, Manifest manifest, Menu menu) {
        Vector<String> items = menu != null ? menu.getItems() : manifest.getBuildObject().getOne();

        // More than nine features, for example 12, gives the shorter 3.25 divisor.
        boolean large = items.size() > MAX_ITEMS;

        // Rows are never shorter than getDP(90), unless a Menu's own row height sets a different
        // value.
        int minDP = mAct.getDP(90);

        // Integer division. If a third of the height is below the minimum, one of two fallbacks is
        // used instead. Example with measuredHeight 600 and a minimum of 270: 600/3 = 200 < 270,
        // so the fallback path is taken.
        if (measuredHeight / rows < minDP) {
            double candidate = measuredHeight / 2.25;
            double rowHeight = measuredHeight / 2.25;

            // Continuing the example: 600/2.25 ≈ 266.7 ≤ 270, so the height becomes 600/1.25 =
            // 480. The result is still raised to the minimum if it falls short.
            if (candidate <= minDP)
                rowHeight = measuredHeight / 1.25;

            return rowHeight > minDP ? (int) rowHeight : minDP;
        }

        // Normal case: 1500/3 = 500 for nine or fewer features, and (int)(1500/3.25) = 461 for
        // more.
        int height = large ? (int) (measuredHeight / 3.25) : measuredHeight / 3;
        // A Menu row height replaces the computed value as getDP(rowHeight + 50), so 100 gives
        // getDP(150). This only applies when the small-screen path above did not return first.
        if (hasRowHeight(menu)) {
            height = mAct.getDP(menu.getRowHeight() + 50);
        }
        return height;
    }

    /**
     * Builds a tab strip above a ViewPager. Each page is a frame containing its own background and
     * menu, built by calling getMenu again with that page's Menu.
     */
    private View buildMultiMenu(final CoordinatorActivity mAct, final MultiMenuObject multiMenuObject, final Manifest manifest) {

        LinearLayout linearLayout = new LinearLayout(mAct);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ViewPager viewPager = new ViewPager(mAct);
        // Inflated with no parent, so its layout params are set on the next line.
        TabLayout tabLayout = (TabLayout) LayoutInflater.from(mAct).inflate(R.layout.tab_layout, null, false);
        tabLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, multiMenuHeight));

        linearLayout.addView(tabLayout);
        linearLayout.addView(viewPager);

        // With no multi-menu object, an empty tab strip and a pager with no adapter are returned.
        if (multiMenuObject != null) {
            //style the tabs
            tabLayout.setTabTextColors(Color.parseColor(multiMenuObject.getTextHex()), Color.parseColor(multiMenuObject.getSelectorHex()));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(multiMenuObject.getSelectorHex()));
            tabLayout.setBackground(new ColorDrawable(Color.parseColor(multiMenuObject.getBackgroundHex())));

            // More than four tabs switch to scrollable mode so the labels keep their width instead
            // of being squeezed.
            if (multiMenuObject.getMenus().size() > 4) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }

            // The pager is tagged "multiMenu". Pages are built only when the pager asks for them,
            // not in this method.
            viewPager.setTag("multiMenu");
            viewPager.setAdapter(new PagerAdapter() {

                @Override
                public int getCount() {
                    return multiMenuObject.getMenus().size();
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView((View) object);
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {

                    // Each page build calls getMenu, which resets the shared columns field and may
                    // replace items, so pages built later see the values left by earlier ones.
                    FrameLayout frame = buildMenuForPosition(mAct, multiMenuObject, manifest, position);

                    container.addView(frame);
                    return frame;
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                    return view == o;
                }

                @Override
                public @Nullable
                CharSequence getPageTitle(int position) {
                    // setupWithViewPager reads these titles to label the tabs.
                    return multiMenuObject.getMenus().get(position).getTitle();
                }
            });
            // Keeping n − 1 pages off screen keeps every page alive once built. ViewPager raises
            // any value below 1, such as 0 for a single menu, to 1.
            viewPager.setOffscreenPageLimit(multiMenuObject.getMenus().size() - 1);
            // Builds the tabs from the adapter's titles and links tab selection to page swipes.
            tabLayout.setupWithViewPager(viewPager);
        }


        return linearLayout;
    }

    /**
     * Stacks the page's background colour, background image, optional slider and then its menu, in
     * drawing order from bottom to top.
     */
    private FrameLayout buildMenuForPosition(CoordinatorActivity mAct, MultiMenuObject multiMenuObject, Manifest manifest, int menuPosition) {
        FrameLayout frame = new FrameLayout(mAct);
        ImageView background = new ImageView(mAct);
        try {
            // A missing or unparsable background colour is swallowed, and the frame keeps no
            // background.
            frame.setBackgroundColor(Color.parseColor(multiMenuObject.getMenus().get(menuPosition).getBackgroundHex()));
        } catch (Exception e) {

        }
        Glide.with(mAct).load(multiMenuObject.getMenus().get(menuPosition).getBackgroundImageLink()).into(background);
        // The scale type comes from the manifest's background setting, not from the page's Menu.
        if (!mAct.isNullOrEmpty(manifest.getBackgroundScaleType())) {
            switch (manifest.getBackgroundScaleType().toLowerCase(Locale.ENGLISH)) {
                case "fit_xy":
                    background.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                case "fit_center":
                    background.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case "center_crop":
                    background.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
            }
        } else {
            background.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        try {
            // A missing or non-numeric alpha is swallowed, and the image keeps full opacity.
            background.setAlpha(Float.valueOf(multiMenuObject.getMenus().get(menuPosition).getBackgroundImageAlpha()));
        } catch (Exception e) {

        }
        frame.addView(background);
        // A slider is added only when the page has a slider with at least one image.
        if (multiMenuObject.getMenus().get(menuPosition).getBackgroundSlider() != null && multiMenuObject.getMenus().get(menuPosition).getBackgroundSlider().getImages() != null && multiMenuObject.getMenus().get(menuPosition).getBackgroundSlider().getImages().size() > 0) {
            // The delay string is in seconds and is multiplied into milliseconds, so "5" becomes
            // 5000. parseInt and parseFloat here are not wrapped in a try, so both values must be
            // numeric.
            Slider slider = new Slider(mAct, multiMenuObject.getMenus().get(menuPosition).getBackgroundSlider().getImages(), ImageView.ScaleType.FIT_CENTER, Integer.parseInt(multiMenuObject.getMenus().get(menuPosition).getBackgroundSlider().getDelay()) * 1000);
            slider.setAlpha(Float.parseFloat(multiMenuObject.getMenus().get(menuPosition).getBackgroundSlider().getAlpha()));
            frame.addView(slider);
        }
        // The menu is added last, so it draws over the background and the slider.
        frame.addView(getMenu(mAct, manifest, multiMenuObject.getMenus().get(menuPosition).getType(), multiMenuObject.getMenus().get(menuPosition)));
        return frame;
    }

    /**
     * Returns a RoundedView that runs its feature when tapped. A named icon wins over an image
     * URL. The feature's own text colour wins over the textHex passed in.
     */
    private RoundedView buildRoundedView(final CoordinatorActivity mAct, final FeatureObject feature, final Manifest manifest, String menuType, String textHex, String bgHex) {
        RoundedView roundedView;
        // A feature with an icon name uses the drawable constructor. Any other feature passes its
        // image URL, which may be empty.
        if (!mAct.isNullOrEmpty(feature.getImage())) {
            roundedView = new RoundedView(mAct, feature.getTitle(), bgHex, mAct.isNullOrEmpty(feature.getTextHex()) ? textHex : feature.getTextHex(), menuType,
                    ManifestResourceRunner.getInstance(mAct).getMenuIcon(feature.getImage()), new Delegate() {
                @Override
                public void execute() {
                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                }
            });
        } else {
            roundedView = new RoundedView(mAct, feature.getTitle(), bgHex, mAct.isNullOrEmpty(feature.getTextHex()) ? textHex : feature.getTextHex(), menuType, feature.getImageURL(), new Delegate() {
                @Override
                public void execute() {
                    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature, OCVDialog.currentDialog);
                }
            });
        }
        return roundedView;
    }
}
