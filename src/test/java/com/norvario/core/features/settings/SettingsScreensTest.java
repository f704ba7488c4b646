package com.norvario.core.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.MainLooperWait;
import com.norvario.core.R;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.faq.FAQFragment;
import com.norvario.core.features.gallery.GalleryDetailFragment;
import com.norvario.core.features.gallery.GalleryFragment;
import com.norvario.core.features.youtube_playlist.YouTubePlaylistFragment;
import com.norvario.core.stub.StubServer;
import com.norvario.core.utility.OCVArgs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The settings, FAQ, playlist and gallery screens as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    static RecyclerView list(SettingsHost host, int id, int count) {
        RecyclerView list = host.findViewById(id);
        MainLooperWait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count, 10_000);
        return list;
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void faqOpensAnswersAndSearches() {
        SettingsHost host = SettingsHost.start();
        OCVArgs args = new OCVArgs("title", "FAQ");
        args.put("feed", SettingsFeedsTest.PUBLIC + "faq.json");
        args.put("subtypes", new ArrayList<>(Arrays.asList("search")));
        host.open(FAQFragment.newInstance(host, args));
        RecyclerView list = list(host, R.id.faq_list, 5);
        View first = row(list, 0);
        assertEquals(View.GONE, first.findViewById(R.id.faq_answer).getVisibility());
        first.performClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.faq_answer).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.faq_search).getVisibility());
        ((EditText) host.findViewById(R.id.faq_search)).setText("permit");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Do I need a permit for a backyard fire pit?", ((TextView) row(list, 0).findViewById(R.id.faq_question)).getText().toString());
    }

    @Test
    public void playlistListsItsVideosAndOpensOne() {
        SettingsHost host = SettingsHost.start();
        OCVArgs args = new OCVArgs("title", "Videos");
        args.put("playlistId", "PLnorvarioSafety");
        host.open(YouTubePlaylistFragment.newInstance(host, args));
        // seven in the playlist, one of them private
        RecyclerView list = list(host, R.id.youtube_list, 6);
        View first = row(list, 0);
        assertEquals("Home Fire Safety: Checking Your Smoke Alarms", ((TextView) first.findViewById(R.id.youtube_title)).getText().toString());
        assertEquals("Jan 15, 2024", ((TextView) first.findViewById(R.id.youtube_date)).getText().toString());
        first.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("https://www.youtube.com/watch?v=n0rv1Fire01&list=PLnorvarioSafety", opened.getDataString());
    }

    @Test
    public void galleryCellOpensTheDetailWhichSteps() {
        SettingsHost host = SettingsHost.start();
        OCVArgs args = new OCVArgs("title", "Gallery");
        args.put("feed", SettingsFeedsTest.PUBLIC + "gallery.json");
        host.open(GalleryFragment.newInstance(args, host));
        RecyclerView list = list(host, R.id.gallery_recycler, 6);
        row(list, 0).findViewById(R.id.gallery_image).performClick();
        MainLooperWait.until(() -> host.fragmentCoordinator.getFragStack().peek() instanceof GalleryDetailFragment, 5_000);
        GalleryDetailFragment detail = (GalleryDetailFragment) host.fragmentCoordinator.getFragStack().peek();
        TextView title = detail.view.findViewById(R.id.gallery_detail_title);
        assertEquals("Summer Safety Fair", title.getText().toString());
        detail.view.findViewById(R.id.gallery_detail_right).performClick();
        assertEquals("New Fire Engine Dedication", title.getText().toString());
        detail.view.findViewById(R.id.gallery_detail_left).performClick();
        detail.view.findViewById(R.id.gallery_detail_left).performClick();
        assertEquals(0, detail.getCurrentIndex());
    }

    @Test
    public void logFeedbackAndVerticals() {
        SettingsHost host = SettingsHost.start();
        OCVLog.e("OCV - Test", "something went wrong");
        host.open(LogFragment.newInstance(host, null));
        assertTrue(((TextView) host.findViewById(R.id.log_text)).getText().toString().contains("E/OCV - Test: something went wrong"));

        host.open(DevFeedbackFragment.newInstance(host, new OCVArgs()));
        EditText text = host.findViewById(R.id.feedback_text);
        host.findViewById(R.id.feedback_send).performClick();
        assertEquals("Please enter your feedback.", text.getError().toString());
        text.setText("The map is great.");
        host.findViewById(R.id.feedback_send).performClick();
        Intent email = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(DevFeedbackFragment.FEEDBACK_EMAIL, email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("The map is great.\n\nNorvario"));

        host.open(VerticalsFragment.newInstance(new OCVArgs(), host));
        ViewGroup rows = host.findViewById(R.id.vertical_container);
        assertEquals(6, rows.getChildCount());
        rows.getChildAt(5).performClick();
        assertEquals("https://www.vendor-home.example", shadowOf(host).getNextStartedActivity().getDataString());
    }
}
