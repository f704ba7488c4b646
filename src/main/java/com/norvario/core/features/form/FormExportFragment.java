/*
 * Loads a form by the ID passed in the "form" argument, builds one SectionController per section
 * into the layout and lets the user export the answers. onViewInflated starts parsing, the parse
 * callback calls bind, and bind fills sectionControllers, which onClick, cacheResponse and
 * getQuery later walk in the same section and field order. Every controller gets the same data
 * map, and the export steps read answers from that map by field ID. Each export also writes an
 * encoded answer string to the cache, and the next bind reads it back to prefill the fields. The
 * static preCache downloads a form ahead of time and caches it.
 */
package com.norvario.core.features.form;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.Field;
import com.norvario.core.models.Form;
import com.norvario.core.models.OCVImage;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.Section;
import com.norvario.core.parsers.FormParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class FormExportFragment extends OCVFragment {
    /**
     * Export target: getQuery's HTML goes into its description, and that text plus its title is
     * what gets shared.
     */
    OCVItem content = new OCVItem();

    /**
     * Sections collected by getQuery and cached under "formQ"/"Vial"; being a field, it keeps what
     * earlier calls appended.
     */
    Vector<Section> responses = new Vector<>();

    /**
     * Set in bind when a cached answer string was found, which makes the controllers get prefilled
     * pairs instead of autofill or nothing.
     */
    boolean cached = false;
    /* user interface */
    private ScrollView scrollView;
    /**
     * Picked images. The same list backs the image RecyclerView adapter and is appended to by the
     * image delegate.
     */
    final Vector<OCVImage> images = new Vector<>();
    /* logic */
    private Form form;
    /**
     * Answer map keyed by field ID, handed to every SectionController and read by cacheResponse
     * and getQuery.
     */
    private Map<String, Object> data = new HashMap<>();
    /**
     * Filled by bind in section order; that order sets both the validation order and the order of
     * the exported and cached answers.
     */
    private Vector<SectionController> sectionControllers = new Vector<>();

    /**
     * Parses the form with the given ID and caches the parsed vector under ("form", formID), then
     * reports success or failure through onFinish as a message string.
     */
    public static void preCache(CoordinatorActivity act, String formID, ReturnDelegate<String> onFinish) {
        FormParser.parse(new ReturnDelegate<Vector<Form>>() {
            @Override
            public void receive(Vector<Form> content) {
                act.transactionCoordinator.cache("form", formID, content);
                // The message uses the title of the first parsed form only.
                onFinish.receive(content.get(0).getTitle() + " finished downloading.");
            }

            @Override
            public void error(String msg) {
                // The parser's error text is appended after a line break in the message.
                onFinish.error("Form ID: " + formID + " was unable to be downloaded. \nError: " + msg);
            }
        }, formID);
    }

    @Override
    public void onViewInflated() {
        //set the menu.
        this.setHasOptionsMenu(true);

        //set the progress dialog and the toolbar.
        mAct.startLoading();
        mAct.setToolbar("Form", null);

        // With no "form" argument the parse never starts, so bind never runs.
        if (arguments == null || !arguments.containsKey("form"))
            return;

        //parse the form.
        FormParser.parse(new ReturnDelegate<Vector<Form>>() {
            @Override
            public void receive(Vector<Form> forms) {
                // An empty or null result goes through the same error path as a network failure.
                if (forms == null || forms.size() == 0) error("No content");
                else {
                    form = forms.get(0);
                    bind();
                }
            }

            @Override
            public void error(String msg) {
                // On failure the fragment removes itself from the back stack before showing the
                // snackbar.
                mAct.fragmentCoordinator.popBackStack(FormExportFragment.this);
                mAct.displaySnackbar("We were unable to get a meaningful response from the web server. Check your internet connection or try again later.", null);
            }
        }, (String) arguments.get("form"));
    }

    /**
     * form is null until the parse callback has set it, so the check guards against the hint
     * arriving before the form loads.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //show an alert dialog if necessary on open.
        if (isVisibleToUser && form != null && !mAct.isNullOrEmpty(form.getAlertText())) {

            // When alert911 is 0, a plain alert is shown. Any other value adds a button that dials
            // 911, as in getUserVisibleHint.
            if (form.getAlert911() == 0)
                OCVDialog.createAlertDialog(mAct, form.getAlertText());
            else
                OCVDialog.createAlertDialog(mAct, form.getAlertText(), "Call 911", "Dismiss", new Delegate() {
                    @Override
                    public void execute() {
                        // Dials through the activity's transaction coordinator when the dialog's
                        // positive button is pressed.
                        mAct.transactionCoordinator.call("911");
                    }
                });
        }
    }
    
    /**
     * Reading this hint has a side effect: each call while visible shows the 911 alert dialog if
     * the form has alert text and a nonzero alert911. bind calls it once after building the form,
     * so the alert appears on first load too.
     */
    @Override
    public boolean getUserVisibleHint() {
        //show an alert dialog if necessary on open.
        if (super.getUserVisibleHint() && (!mAct.isNullOrEmpty(form.getAlertText()) && form.getAlert911() != 0))
            OCVDialog.createAlertDialog(mAct, form.getAlertText(), "Call 911", "Dismiss", new Delegate() {
                @Override
                public void execute() {
                    mAct.transactionCoordinator.call("911");
                }
            });

        return super.getUserVisibleHint();
    }

    /**
     * Builds the fragment only when the network connection returns a response that matches the expected structure
     */
    void bind() {
        // Ends the loading state that onViewInflated started before parsing.
        mAct.stopLoading();
        scrollView = (ScrollView) findViewById(R.id.scroll_view_form);
        scrollView.setSmoothScrollingEnabled(true);


        String query = "";
        // Reads the string cacheResponse stored under ("formCache", "query"); it stays empty if
        // nothing has been exported yet.
        if (mAct.transactionCoordinator.load("formCache", "query") != null) {
            query = (String) mAct.transactionCoordinator.load("formCache", "query");
        }

        /* We need to populate this layout with sections. */
        LinearLayout sectionsLayout = (LinearLayout) findViewById(R.id.form_sections);
        Button button = (Button) findViewById(R.id.form_submit);
        button.setText("Export");
        // The form title becomes the header, shown in the toolbar only when usesToolbar is set.
        header = form.getTitle();

        if (usesToolbar)
            mAct.setToolbar(header, subheader, null);

        Vector<Pair<String, String>> results = new Vector<>();

        // A non-empty cached string wins over autofill arguments further down.
        if (!query.equals("")) {
            results = parseCachedQuery(query);
            cached = true;
        }

        // Only an active form (active == 1) gets built; any other value goes to the inactive
        // branch below.
        if (form.getActive() == 1) {
            if (sectionsLayout != null) {

                if (!mAct.isNullOrEmpty(form.getLeaderText())) {
                    TextView leaderText = new TextView(mAct);
                    leaderText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    leaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                    leaderText.setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    leaderText.setTextColor(Color.BLACK);
                    leaderText.setGravity(Gravity.CENTER);
                    leaderText.setPadding(20, 20, 20, 20);
                    ((LinearLayout.LayoutParams) leaderText.getLayoutParams()).setMargins(20, 20, 20, 20);
                    leaderText.setText(form.getLeaderText());
                    sectionsLayout.addView(leaderText);
                }

                // x is a single index into the cached pairs across all sections. A field takes the
                // next cached pair only if one is left and the IDs match, so the cached order must
                // follow the form's own section and field order.
                int x = 0;

                for (Section section : form.getSections()) {
                    SectionController controller;

                    if (cached) {
                        Vector<Pair<String, String>> sectionVector = new Vector<>();
                        for (Field f : section.getFields()) {
                            // Example: cached pairs (f1,a),(f2,b),(f3,c) with section 1 holding
                            // f1,f2 and section 2 holding f3 gives [(f1,a),(f2,b)] to section 1
                            // and [(f3,c)] to section 2. If section 1 also held f9 between them,
                            // f9 gets no pair and x stays put, so f2 still matches.
                            if (x < results.size() && f.getFieldID().equals(results.get(x).first)) {
                                sectionVector.addElement(results.get(x));
                                x++;
                            }
                        }

                        controller = new SectionController(mAct, section, data, sectionVector);

                    } else if (arguments.get("autofillFieldID") != null) {
                        controller = new SectionController(mAct, section, data, new Pair<String, String>((String) arguments.get("autofillFieldID"), (String) arguments.get("autofillFieldValue")));
                    } else
                        controller = new SectionController(mAct, section, data);

                    sectionsLayout.addView(controller);
                    sectionControllers.add(controller);
                }

                if (!mAct.isNullOrEmpty(form.getFooterText())) {
                    TextView footerText = new TextView(mAct);
                    footerText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                    footerText.setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    footerText.setTextColor(Color.BLACK);
                    footerText.setGravity(Gravity.CENTER);
                    footerText.setPadding(20, 20, 20, 20);
                    ((LinearLayout.LayoutParams) footerText.getLayoutParams()).setMargins(20, 20, 20, 20);
                    footerText.setText(form.getFooterText());
                    sectionsLayout.addView(footerText);
                }


            /* The exception to this is the image section. This is a pretty static thing that we're going to implement specially. */


                if (form.getImages() > 0) {
                    // Added only when the form allows images (getImages() > 0). It is placed after
                    // the footer and limited to three images.
                    View imageSection = LayoutInflater.from(mAct).inflate(R.layout.section_image, sectionsLayout, false);
                    // One-element array so the anonymous listeners below can change the count. It
                    // tracks how many images are in the list and drives both the "/3" label and
                    // the upload limit.
                    final int[] current = {0};
                    final TextView imagesUploaded = (TextView) imageSection.findViewById(R.id.section_images_uploaded);
                    Button uploadButton = (Button) imageSection.findViewById(R.id.upload_image_form);
                    final RecyclerView recyclerView = (RecyclerView) imageSection.findViewById(R.id.image_list);

                    // The adapter is not kept in a variable; later code reaches it only through
                    // recyclerView.getAdapter().
                    new BaseAdapter<ImageViewHolder, OCVImage>(mAct, recyclerView, images, R.layout.image_remove) {
                        @Override
                        protected ImageViewHolder instantiateViewHolder(ViewGroup viewGroup, int viewType) {
                            return new ImageViewHolder(getView(viewGroup));
                        }

                        @Override
                        public void onBind(final ImageViewHolder holder, OCVImage item, int position) {
                            Glide.with(mAct).load(item.getFilePath()).into(holder.image);

                            holder.remove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The item at the holder's current position is dropped from
                                    // the shared list and the count goes down by one. The label is
                                    // then refreshed and the adapter is told to remove that row.
                                    images.remove(holder.getAdapterPosition());
                                    current[0]--;
                                    String s = "Images Uploaded: " + current[0] + "/3";
                                    imagesUploaded.setText(s);
                                    recyclerView.getAdapter().notifyItemRemoved(holder.getAdapterPosition());
                                }
                            });

                        }
                    };


                    final ReturnDelegate delegate = new ReturnDelegate<OCVImage>() {
                        @Override
                        public void receive(OCVImage uri) {
                            // An image already in the list is ignored, so picking it twice neither
                            // raises the count nor adds a row.
                            if (!images.contains(uri)) {
                                current[0]++;
                                String s = "Images Uploaded: " + current[0] + "/3";
                                images.add(uri);
                                recyclerView.getAdapter().notifyDataSetChanged();
                                imagesUploaded.setText(s);
                            }
                        }

                        @Override
                        public void error(String msg) {
                            mAct.displaySnackbar("There was an error fetching the image. Try again.", null);
                        }
                    };

                    uploadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picking is offered only while fewer than three images are held; at
                            // three a toast is shown instead.
                            if (current[0] < 3) {
                                mAct.transactionCoordinator.askForImage(delegate);
                            } else {
                                mAct.displayToast("You have reached the max number of images for this form.");
                            }
                        }
                    });
                    String s = "Images Uploaded: " + current[0] + "/3";
                    imagesUploaded.setText(s);
                    sectionsLayout.addView(imageSection);
                }
            }

            // Called for its side effect: the 911 alert dialog in the override.
            getUserVisibleHint();

            if (button != null)
                button.setOnClickListener(this);
        } else {
            // An inactive form hides the export button and shows the form's inactive message.
            button.setVisibility(View.GONE);
            OCVDialog.createAlertDialog(mAct, form.getInactiveMessage(), new Delegate() {
                @Override
                public void execute() {
                    // With a toolbar the fragment leaves the back stack; otherwise the answers,
                    // images and controllers are reset before bind rebuilds the layout.
                    if (usesToolbar)
                        mAct.fragmentCoordinator.popBackStack(FormExportFragment.this); //reopening will reload the form.
                    else {
                        //clear data and re-bind.
                        data = new HashMap<String, Object>();
                        images.clear();
                        sectionControllers = new Vector<SectionController>();
                        bind();
                    }
                }
            });
        }


    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.form_frag;
    }

    /** Collect data after we choose to submit this form. */
    @Override
    public void onClick(View v) {
        // Export: every controller is validated first, and only when all pass is the export run in
        // the background.
        if (v.getId() == R.id.form_submit) {
            //hide the keyboard if necessary
            mAct.hideKeyboard();

            boolean validationPass = true;

            //then, retrieve the fields and validate them
            for (SectionController sectionController : sectionControllers)
                if (!sectionController.submit()) {
                    // The first failing section stops the loop, so later sections are not
                    // submitted. The view scrolls to the top and shows the form error.
                    validationPass = false;
                    scrollView.smoothScrollTo(0, 0);
                    mAct.displaySnackbar(mAct.getString(R.string.form_error), null);
                    break;
                }

            if (validationPass) {
                // Order inside the task: first cache the raw answers for the next open, then build
                // the HTML summary, share it, and leave the page. The completion delegate is
                // empty.
                mAct.networkCoordinator.runAsync(null, new Delegate() {
                    @Override
                    public void execute() {
                        try {
                            cacheResponse(data);
                            content.setDescription(getQuery(data));
                            // The HTML summary is turned into plain text before sharing.
                            mAct.share(content.getTitle(), Html.fromHtml(content.getDescription()).toString());
                            mAct.fragmentCoordinator.popBackStack(FormExportFragment.this); //get us off this page.
                        } catch (Exception e) {
                            // Any failure in the steps above is only logged, and the fragment
                            // stays open.
                            OCVLog.e("OCV - POST Error", e.getMessage());
                        }
                    }

                }, new Delegate() {
                    @Override
                    public void execute() {
                    }
                });
            }

        }
    }

    /**
     * Row holder for the image list: a thumbnail and a remove control, looked up in bindViews and
     * used by the adapter's onBind.
     */
    private class ImageViewHolder extends BaseViewHolder {
        ImageView image;
        TextView remove;

        public ImageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            image = (ImageView) findViewById(R.id.view_image);
            remove = (TextView) findViewById(R.id.image_remove);
        }
    }

    /**
     * Stores every field as "fieldID=value&", in section order and then field order, and adds one
     * more "&" to end the string. A value is URL-encoded, so its own '&' or '=' can't end it; a
     * null value is written as a single space, so a later parse never meets an empty value.
     */
    private void cacheResponse(Map<String, Object> answers) {
        StringBuilder result = new StringBuilder();

        for (int y = 0; y < sectionControllers.size(); y++) {
            SectionController controller = sectionControllers.elementAt(y);

            Vector<Field> fields = controller.getSection().getFields();

            for (int x = 0; x < fields.size(); x++) {
                String fieldID = fields.elementAt(x).getFieldID();
                Pair<String, Object> pair = new Pair<String, Object>(fieldID, answers.get(fieldID));

                result.append(pair.first);
                result.append("=");

                // Example: f1 = "a&b" and f2 = null give "f1=a%26b&f2= &&"; Uri.encode turns '&'
                // into %26 so the pair boundary stays clear.
                if (pair.second == null)
                    result.append(" ");
                else
                    result.append(Uri.encode(pair.second.toString()));

                result.append("&");
            }
        }

        // This extra "&" is what leaves a string of length 1 after the last pair, which ends the
        // loop in parseCachedQuery.
        result.append("&");

        // Stored under the same key that bind reads, so the next open of the form starts from
        // these answers.
        mAct.transactionCoordinator.cache("formCache", "query", result.toString());
    }

    /**
     * Builds one <p> per section title and one <p> per field as "title=value", using the field's
     * title instead of its ID. Values are written raw and a null becomes a space. Each section is
     * also appended to responses.
     */
    private String getQuery(Map<String, Object> answers) {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (int y = 0; y < sectionControllers.size(); y++) {
            SectionController controller = sectionControllers.elementAt(y);
            responses.addElement(controller.getSection());

            result.append("<p>" + controller.getSection().getTitle() + "</p>\n");

            Vector<Field> fields = controller.getSection().getFields();

            for (int x = 0; x < fields.size(); x++) {
                String fieldID = fields.elementAt(x).getFieldID();
                Pair<String, Object> pair = new Pair<String, Object>(fields.elementAt(x).getTitle(), answers.get(fieldID));

                // A space separates field paragraphs; only the first field of the whole form gets
                // none.
                if (first)
                    first = false;
                else
                    result.append(" ");

                result.append("<p>");
                result.append(pair.first);
                result.append("=");

                if (pair.second == null)
                    result.append(" ");
                else
                    result.append(pair.second.toString());

                result.append(" </p>\n");
            }
        }

        // The collected sections are cached under ("formQ", "Vial") before the text is returned.
        mAct.transactionCoordinator.cache("formQ", "Vial", responses);

        return result.toString();
    }

    private Vector<Pair<String, String>> parseCachedQuery(String query) {
        Vector<Pair<String, String>> tempVector = new Vector<>();

        // Parses the string written by cacheResponse, for example "f1=Bob&f2= &&" into
        // ("f1","Bob") and ("f2"," "). The loop stops when only the closing "&" remains, so every
        // earlier pair must have both an '=' and a '&'. Values are decoded as cacheResponse
        // encoded them.
        while (query.length() > 1) {
            // The key is taken as-is up to the first '=', and only the value is decoded.
            String key = query.substring(0, query.indexOf('='));
            String value = Uri.decode(query.substring(query.indexOf('=') + 1, query.indexOf('&')));
            query = query.substring(query.indexOf('&') + 1);
            tempVector.addElement(new Pair<String, String>(key, value));
        }

        return tempVector;
    }

    /**
     * Creates the fragment, attaches the activity and stores the arguments in its bundle under
     * "args".
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment f = new FormExportFragment();
        f.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        f.setArguments(bundle);
        return f;
    }
}
