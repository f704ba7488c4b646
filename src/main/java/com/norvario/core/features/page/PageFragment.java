/*
 * Shows a single item, either one passed in "item" or the first loaded from "feed". Feeds
 * containing "/public/" go through PageController; any other feed goes through BlogParser. Both
 * loaders call startLoading and stopLoading, and a failure offers a retry that runs onViewInflated
 * again. bind fills the title, HTML content, date, status, images and buttons from the item and
 * the arguments. addButton wires each button to run its feature through the activity's action
 * runner.
 */
package com.norvario.core.features.page;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.BlogItem;
import com.norvario.core.models.ButtonObject;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.parsers.PageController;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

/**
 * One page: the "item" a list hands over (shown with its "layout", blog_detail by default), or
 * the page read from "feed" (a page feed under /public/, else a blog feed such as a legal page).
 * Shows the title and content in the chosen language, the images, the date as asked, the detail
 * button, a link to the detail form and the item's buttons, which run their features.
 */
public class PageFragment extends OCVFragment {

    @Override
    public void setLayoutID() {
        // A layout passed as an Integer is used; otherwise blog_detail.
        layoutID = arguments.get("layout") instanceof Integer ? (Integer) arguments.get("layout") : R.layout.blog_detail;
    }

    @Override
    public void onViewInflated() {
        Object item = arguments.get("item");
        // A passed item skips loading. A BlogItem is converted, and anything else must be an
        // OCVItem or the cast throws.
        if (item != null) {
            bind(item instanceof BlogItem ? new OCVItem((BlogItem) item) : (OCVItem) item);
            return;
        }
        // Without an item, "feed" must be set, since contains throws on null.
        String feed = (String) arguments.get("feed");
        mAct.startLoading();
        if (feed.contains("/public/")) {
            new PageController(mAct).download(feed, new ReturnDelegate<BlogItem>() {
                @Override
                public void receive(BlogItem page) {
                    // An empty page is treated as an error, so the user gets the retry prompt.
                    if (page == null) {
                        error("No content");
                    } else {
                        mAct.stopLoading();
                        bind(new OCVItem(page));
                    }
                }

                @Override
                public void error(String error) {
                    failed();
                }
            });
        } else {
            BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                @Override
                public void receive(Vector<OCVItem> pages) {
                    // A null or empty list is an error; only the first parsed item is shown.
                    if (pages == null || pages.isEmpty()) {
                        error("No content");
                    } else {
                        mAct.stopLoading();
                        bind(pages.firstElement());
                    }
                }

                @Override
                public void error(String error) {
                    failed();
                }
            }, feed);
        }
    }

    /**
     * Stops the spinner and offers a retry that reloads by calling onViewInflated again.
     */
    private void failed() {
        mAct.stopLoading();
        mAct.displaySnackbar("There was an error loading the content. Would you like to retry?",
                new OCVSnackbarPackage("Retry", this::onViewInflated, null));
    }

    void bind(OCVItem item) {
        // Translations are kept under SPA, FRE and ITA
        String language = mAct.getPreferences().getString("current_language", "English");
        // Only Spanish, French and Italian select a translation key. The title and content fall
        // back to the item's own text when that key is missing.
        String key = "Spanish".equals(language) ? "SPA" : "French".equals(language) ? "FRE" : "Italian".equals(language) ? "ITA" : "";
        TextView title = findViewById(R.id.page_title);
        TextView content = findViewById(R.id.page_content);
        title.setText(item.getLang_title().containsKey(key) ? item.getLang_title().get(key) : item.getTitle());
        // The content is rendered as HTML, and LinkMovementMethod makes its links tappable.
        content.setText(Html.fromHtml(item.getLang_content().containsKey(key) ? item.getLang_content().get(key) : item.getDescription(), Html.FROM_HTML_MODE_LEGACY));
        content.setMovementMethod(LinkMovementMethod.getInstance());
        if (Boolean.TRUE.equals(arguments.get("newsLayout"))) {
            title.setTypeface(ResourcesCompat.getFont(mAct, R.font.lato_black));
            content.setTypeface(ResourcesCompat.getFont(mAct, R.font.lato_light));
        }

        // A list passes its formatted "date"; otherwise showDate and showTime pick the format
        String date = (String) arguments.get("date");
        boolean showDate = Boolean.TRUE.equals(arguments.get("showDate")), showTime = Boolean.TRUE.equals(arguments.get("showTime"));
        if (date == null && item.getDate() != null && (showDate || showTime)) {
            // With showTime only, the date shows just the time; with both, the day and then "at"
            // and the time.
            String pattern = !showTime ? "MMMM d, yyyy" : !showDate ? "h:mm aa" : "MMMM d, yyyy 'at' h:mm aa";
            date = new SimpleDateFormat(pattern, Locale.ENGLISH).format(item.getDate().getTime());
        }
        TextView dateView = findViewById(R.id.page_date);
        dateView.setText(date);
        // The date row is hidden when there is no passed date and none was derived.
        dateView.setVisibility(date == null ? View.GONE : View.VISIBLE);
        TextView status = findViewById(R.id.page_status);
        // page_status is not in every layout, so it is set only where it exists.
        if (status != null) {
            status.setText(item.getCustodyStatus());
            // The custody status must be non-null; an empty value hides the row.
            status.setVisibility(item.getCustodyStatus().isEmpty() ? View.GONE : View.VISIBLE);
        }

        // Without a "subtypes" list, an empty one is used; "noImages" in it suppresses every
        // image.
        ArrayList subtypes = arguments.get("subtypes") instanceof ArrayList ? (ArrayList) arguments.get("subtypes") : new ArrayList();
        LinearLayout images = findViewById(R.id.page_images);
        if (!subtypes.contains("noImages")) {
            // Each image fills the width at its natural height, and a tap opens it full size.
            for (String url : item.getImageUrls()) {
                ImageView image = new ImageView(mAct);
                image.setAdjustViewBounds(true);
                image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                Glide.with(mAct).load(url).into(image);
                image.setOnClickListener(v -> OCVDialog.createImageDialog(mAct, url));
                images.addView(image);
            }
        }
        // The image block is hidden when no image was added.
        images.setVisibility(images.getChildCount() == 0 ? View.GONE : View.VISIBLE);

        LinearLayout buttons = findViewById(R.id.page_buttons);
        // Buttons are added in order: the detail button, then the form link, then the item's own
        // buttons.
        FeatureObject detailButton = (FeatureObject) arguments.get("detailButton");
        if (detailButton != null) {
            addButton(buttons, detailButton.getTitle(), detailButton.getTextHex(), detailButton.getBackgroundHex(), detailButton);
        }
        if (arguments.get("formDetailID") != null) {
            // The form feature carries this item's title as the value of its autofill field
            FeatureObject form = new FeatureObject();
            form.setType("form");
            form.setUrl((String) arguments.get("formDetailID"));
            form.setAnalyticsName((String) arguments.get("formAnalyticsID"));
            form.setFormAutofillFieldID((String) arguments.get("formAutofillFieldID"));
            // The button's label is fixed, so the item's title is carried in the form's title
            // instead.
            form.setTitle(item.getTitle());
            addButton(buttons, "Fill Out Form", null, null, form);
        }
        // A Boolean "showButton" overrides the item's hasButton.
        if (arguments.get("showButton") instanceof Boolean ? (Boolean) arguments.get("showButton") : item.hasButton()) {
            for (ButtonObject button : item.getButtons()) {
                addButton(buttons, button.title, button.textColor, button.backgroundColor, button.action);
            }
        }
    }

    private void addButton(LinearLayout buttons, String title, String textHex, String backgroundHex, FeatureObject feature) {
        Button button = new Button(mAct);
        button.setText(title);
        button.setAllCaps(false);
        // Missing colors default to white text and the app color. Any other value must be a valid
        // hex color, or parseColor throws IllegalArgumentException.
        button.setTextColor(mAct.isNullOrEmpty(textHex) ? Color.WHITE : Color.parseColor(textHex));
        if (mAct.isNullOrEmpty(backgroundHex)) {
            mAct.updateBGToAppColor(button);
        } else {
            mAct.updateBGToColor(button, Color.parseColor(backgroundHex));
        }
        button.setOnClickListener(v -> {
            // Does nothing until the activity has an action runner. It uses the "manifest"
            // argument when given, and the activity's manifest otherwise.
            if (mAct.fragmentCoordinator.actionRunner != null) {
                Serializable manifest = arguments.get("manifest") != null ? (Serializable) arguments.get("manifest") : mAct.getManifest();
                mAct.fragmentCoordinator.actionRunner.runFeature(manifest, feature, null);
            }
        });
        buttons.addView(button);
    }

    /**
     * The args are wrapped in a Bundle under "args", and the activity is set before use.
     */
    public static PageFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        PageFragment fragment = new PageFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle arguments = new Bundle();
        arguments.putSerializable("args", args);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View v) { }
}
