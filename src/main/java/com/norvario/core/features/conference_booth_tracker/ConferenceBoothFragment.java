/*
 * Fragment that lists the booths of a conference feed and tracks which ones the user has visited.
 * onViewInflated reads the subtypes, restores the saved map of booth title to visit time for this
 * feed, and downloads the feed with ConferenceBoothController. receive marks each booth from that
 * map, then build creates the adapter, the profile button and the progress line. A booth becomes
 * visited through visit, either by its mark button or by a matching scan in onClick. Each visit
 * saves the map again under the same key and refreshes the list and the count. booths and adapter
 * are set only once the download has arrived.
 */
package com.norvario.core.features.conference_booth_tracker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.features.qr_reader.QRReaderFragment;
import com.norvario.core.models.ConferenceBooth;
import com.norvario.core.models.ConferenceBoothFeed;
import com.norvario.core.parsers.ConferenceBoothController;
import com.norvario.core.stub.Camera;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * The booths of the feed. A booth is marked visited, with the time, by scanning its barcode
 * (subtype "scan") or by hand (subtype "manual", or when "scan" is not given); visits are kept.
 * "My Profile" opens the feed's profile fields.
 */
public class ConferenceBoothFragment extends OCVFragment {

    /**
     * The downloaded feed; build shows the profile button from it and serializes it for the
     * profile screen.
     */
    private ConferenceBoothFeed feed;
    /**
     * The booths the adapter shows and the progress count counts; the same objects are changed in
     * place by visit.
     */
    private Vector<ConferenceBooth> booths;
    /**
     * Booth title to visit time string. Booths are matched by title, so two booths with the same
     * title share one entry.
     */
    private HashMap<String, String> visits;
    private BaseAdapter<BoothViewHolder, ConferenceBooth> adapter;

    public static ConferenceBoothFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        ConferenceBoothFragment fragment = new ConferenceBoothFragment();
        fragment.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewInflated() {
        // Any value that is not an ArrayList is treated as no subtypes.
        ArrayList<?> subtypes = arguments.get("subtypes") instanceof ArrayList ? (ArrayList<?>) arguments.get("subtypes") : new ArrayList<>();
        // ["scan"] gives the scan button only, ["scan", "manual"] gives both, and an empty list
        // gives the manual buttons only.
        final boolean manual = subtypes.contains("manual") || !subtypes.contains("scan");
        findViewById(R.id.booth_scan).setVisibility(subtypes.contains("scan") ? View.VISIBLE : View.GONE);
        findViewById(R.id.booth_scan).setOnClickListener(this);
        mAct.updateBGToAppColor(findViewById(R.id.booth_scan));
        // Visits are kept under "conferenceBooths", keyed by the feed, so each feed has its own
        // record.
        Object kept = mAct.transactionCoordinator.load("conferenceBooths", (String) arguments.get("feed"));
        // Anything other than a HashMap, including nothing saved yet, starts an empty record.
        visits = kept instanceof HashMap ? (HashMap<String, String>) kept : new HashMap<>();

        mAct.startLoading();
        new ConferenceBoothController(mAct).download((String) arguments.get("feed"), new ReturnDelegate<ConferenceBoothFeed>() {
            @Override
            public void receive(ConferenceBoothFeed value) {
                mAct.stopLoading();
                feed = value;
                // The booths are copied into their own Vector, which the adapter shows and
                // progress counts.
                booths = new Vector<>(value.getBooths());
                for (ConferenceBooth booth : booths) {
                    // Visited state and time are restored from the saved record by booth title.
                    booth.setVisited(visits.containsKey(booth.getTitle()));
                    if (booth.getVisited()) booth.setTimestamp(visits.get(booth.getTitle()));
                }
                build(manual);
            }

            @Override
            public void error(String error) {
                // On failure only the loading indicator stops; no list is built.
                mAct.stopLoading();
            }
        });
    }

    private void build(final boolean manual) {
        // The adapter is handed the booths Vector itself, so visit's changes appear after
        // notifyDataSetChanged.
        adapter = new BaseAdapter<BoothViewHolder, ConferenceBooth>(mAct, (RecyclerView) findViewById(R.id.booth_list), booths, R.layout.conference_booth_item) {
            @Override
            protected BoothViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new BoothViewHolder(getView(parent));
            }

            @Override
            public void onBind(BoothViewHolder holder, final ConferenceBooth item, int position) {
                holder.title.setText(item.getTitle());
                holder.description.setText(item.getDescription());
                Glide.with(mAct).load(item.getImageURL()).into(holder.image);
                // A visited booth shows "Visited " followed by the time string saved when it was
                // marked.
                holder.visited.setText(item.getVisited() ? "Visited " + item.getTimestamp() : "Not visited yet");
                // The mark button appears only in manual mode and only for booths not yet visited,
                // so it disappears on the next bind after a visit.
                holder.mark.setVisibility(manual && !item.getVisited() ? View.VISIBLE : View.GONE);
                holder.mark.setOnClickListener(v -> visit(item));
            }
        };
        View profile = findViewById(R.id.booth_profile);
        // The profile button appears only when the feed has at least one profile field.
        profile.setVisibility(feed.getProfileFields() != null && !feed.getProfileFields().isEmpty() ? View.VISIBLE : View.GONE);
        // The profile screen gets the whole feed as JSON (Moshi with the Kotlin adapter factory)
        // under "profileFields", plus the feed and the title "My Profile".
        profile.setOnClickListener(v -> mAct.fragmentCoordinator.newFragment(ConferenceProfileFragment.newInstance(mAct, new OCVArgs(
                new SerialPair<>("title", "My Profile"),
                new SerialPair<>("feed", (String) arguments.get("feed")),
                new SerialPair<>("profileFields", new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build().adapter(ConferenceBoothFeed.class).toJson(feed))))));
        // Sets the progress line once the list exists.
        progress();
    }

    /**
     * Marks the booth visited now and keeps the visit.
     */
    void visit(ConferenceBooth booth) {
        booth.setVisited(true);
        // The time is kept as a formatted string in the pattern "MM/dd/yyyy hh:mm a", in English.
        booth.setTimestamp(new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH).format(new Date()));
        visits.put(booth.getTitle(), booth.getTimestamp());
        // The whole record is saved again after each visit, so visits survive closing the screen.
        mAct.transactionCoordinator.cache("conferenceBooths", (String) arguments.get("feed"), visits);
        // All rows are rebound so the booth shows its new time and loses its mark button.
        adapter.notifyDataSetChanged();
        progress();
    }

    private void progress() {
        // Visited booths are counted each time: with 3 of 10 marked, the line reads "3 of 10
        // booths visited".
        int visited = 0;
        for (ConferenceBooth booth : booths) if (booth.getVisited()) visited++;
        ((TextView) findViewById(R.id.booth_progress)).setText(visited + " of " + booths.size() + " booths visited");
    }

    @Override
    public void onClick(View view) {
        Camera.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPicture(Bitmap picture) {
                // A null result means no code was found in the picture.
                String code = QRReaderFragment.decode(picture);
                for (ConferenceBooth booth : booths) {
                    // The first booth whose barcode equals the code is handled, and the return
                    // stops the search there.
                    if (code != null && code.equals(booth.getBarcode())) {
                        if (booth.getVisited()) {
                            mAct.displayToast("You already visited " + booth.getTitle() + ".");
                        } else {
                            visit(booth);
                            mAct.displayToast("Visited " + booth.getTitle() + "!");
                        }
                        return;
                    }
                }
                // The message tells apart a picture with no code from a code that matches no
                // booth.
                mAct.displayToast(code == null ? "No code was found. Please try again." : "This code does not belong to a booth.");
            }

            @Override
            public void onError(String error) {
                // Any camera error produces the same message.
                mAct.displayToast("The camera is not available.");
            }
        });
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.conference_booth_frag;
    }

    private static class BoothViewHolder extends BaseViewHolder {
        ImageView image;
        TextView title;
        TextView description;
        TextView visited;
        /**
         * The button for marking a booth visited by hand.
         */
        View mark;

        BoothViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            image = findViewById(R.id.booth_image);
            title = findViewById(R.id.booth_title);
            description = findViewById(R.id.booth_description);
            visited = findViewById(R.id.booth_visited);
            mark = findViewById(R.id.booth_mark);
        }
    }
}
