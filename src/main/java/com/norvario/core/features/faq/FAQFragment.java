/*
 * Loads a FAQ feed and lists its questions; tapping a row shows or hides its answer.
 * onViewInflated shows or hides the search box by subtype and starts download. download fetches
 * the feed, turns each entry into a pair of question text and rendered answer, and passes the list
 * to build. build creates the adapter and connects the search box to its filter. Expanded rows are
 * remembered by question text in a list local to build. A failed or unreadable load shows a
 * snackbar whose Retry runs download again.
 */
package com.norvario.core.features.faq;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

/**
 * Questions of the feed ({"faqs":[{"question","answer"}]}); a question opens to its answer. The
 * subtype "search" adds a search over questions and answers.
 */
public class FAQFragment extends OCVFragment {

    public static FAQFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        FAQFragment fragment = new FAQFragment();
        fragment.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewInflated() {
        ArrayList<?> subtypes = (ArrayList<?>) arguments.get("subtypes");
        // The box is hidden unless the subtypes list contains "search", and a missing list counts
        // as having no subtypes; build attaches the watcher either way.
        findViewById(R.id.faq_search).setVisibility(subtypes != null && subtypes.contains("search") ? View.VISIBLE : View.GONE);
        download();
    }

    private void download() {
        mAct.startLoading();
        mAct.apiCoordinator.GET((String) arguments.get("feed"), new ReturnDelegate<String>() {
            @Override
            public void receive(String value) {
                // Loading stops before parsing; a parse failure then goes through error below,
                // which logs it and shows the retry snackbar.
                mAct.stopLoading();
                try {
                    // A body that is not JSON, or that has no "faqs" array, throws here and
                    // reaches the catch.
                    JSONArray faqs = new JSONObject(value).getJSONArray("faqs");
                    Vector<CharSequence[]> items = new Vector<>();
                    for (int i = 0; i < faqs.length(); i++) {
                        // optString gives "" for a missing question, so with the trim, an entry
                        // such as {"question":"  "} is skipped by the check below.
                        String question = faqs.getJSONObject(i).optString("question").trim();
                        // A question without text has nothing to open. The answer's HTML is read
                        // once here, so rows show it and the search looks in its text.
                        if (!question.isEmpty()) items.add(new CharSequence[]{question, Html.fromHtml(faqs.getJSONObject(i).optString("answer"), Html.FROM_HTML_MODE_LEGACY)});
                    }
                    // Runs even when no questions remain, which leaves the list empty.
                    build(items);
                } catch (Exception e) {
                    error("FAQ feed unreadable: " + e.getMessage());
                }
            }

            @Override
            public void error(String error) {
                mAct.stopLoading();
                OCVLog.e("OCV - FAQ", error);
                // Retry calls download again, which restarts the loading indicator and the
                // request.
                mAct.displaySnackbar("The questions could not be loaded.", new OCVSnackbarPackage("Retry", () -> download()));
            }
        }, null, null, null);
    }

    private void build(Vector<CharSequence[]> items) {
        // Question texts of the expanded rows; because rows are keyed by text, two entries with
        // equal questions open and close together.
        final Vector<CharSequence> open = new Vector<>();
        final BaseAdapter<FAQViewHolder, CharSequence[]> adapter = new BaseAdapter<FAQViewHolder, CharSequence[]>(mAct, (RecyclerView) findViewById(R.id.faq_list), items, R.layout.faq_item) {
            @Override
            protected FAQViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new FAQViewHolder(getView(parent));
            }

            @Override
            public void onBind(FAQViewHolder holder, CharSequence[] item, int position) {
                holder.question.setText(item[0]);
                holder.answer.setText(item[1]);
                // Set on every bind, because a recycled holder may still show the state of another
                // row.
                holder.answer.setVisibility(open.contains(item[0]) ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(v -> {
                    // Vector.remove returns false when the text is absent, so one expression
                    // closes an open row or else opens a closed one.
                    if (!open.remove(item[0])) open.add(item[0]);
                    // Redraws just this row, using the holder's position at click time rather than
                    // the position it had at bind.
                    notifyItemChanged(holder.getBindingAdapterPosition());
                });
            }

            @Override
            protected boolean inFilter(CharSequence[] item, String constraint) {
                // Both sides are lowercased with a fixed locale, so "CPR" matches "cpr" in the
                // same way on every device.
                String c = constraint.toLowerCase(Locale.ENGLISH);
                // item[1] is the rendered answer, so the search matches its visible text, not its
                // HTML tags.
                return item[0].toString().toLowerCase(Locale.ENGLISH).contains(c) || item[1].toString().toLowerCase(Locale.ENGLISH).contains(c);
            }
        };
        ((EditText) findViewById(R.id.faq_search)).addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String s) {
                adapter.filter(s);
            }
        });
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.faq_frag;
    }

    @Override
    public void onClick(View view) {
    }

    private static class FAQViewHolder extends BaseViewHolder {
        TextView question;
        TextView answer;

        FAQViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            question = findViewById(R.id.faq_question);
            answer = findViewById(R.id.faq_answer);
            // Makes links in the rendered answer respond to taps.
            answer.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
