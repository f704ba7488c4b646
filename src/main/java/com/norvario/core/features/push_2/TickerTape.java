/*
 * Shows a scrolling line that switches to the active text and colours while the push source holds
 * a dated push newer than the tape hours. inflate sets up the optional background image and the
 * tap action, shows the default state at once and then calls load. load reads the source through
 * BlogParser and picks the newest push inside the window, and onResume calls it again so the tape
 * picks up new pushes. Numbers and colours arrive as strings and fall back to defaults when they
 * do not parse. getSource is the hook a subclass overrides to read another feed.
 */
package com.norvario.core.features.push_2;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.pager.TabBarLayout;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

/**
 * A scrolling line on the home: the latest push of the registered channels while it is younger
 * than the tape hours (in the active colours), else the default text. A tap opens the alert
 * history.
 */
public class TickerTape extends BaseView {

    private final String defaultText, activeTextHex, activeHex, defaultTextHex, defaultHex, bgImageURL, bgImageAlpha, tapeHours;
    private TextView text;

    public TickerTape(CoordinatorActivity act, String defaultText, String activeTextHex, String activeHex, String defaultTextHex,
                      String defaultHex, String bgImageURL, String bgImageAlpha, String tapeHours) {
        super(act, false);
        this.defaultText = defaultText;
        this.activeTextHex = activeTextHex;
        this.activeHex = activeHex;
        this.defaultTextHex = defaultTextHex;
        this.defaultHex = defaultHex;
        this.bgImageURL = bgImageURL;
        this.bgImageAlpha = bgImageAlpha;
        this.tapeHours = tapeHours;
        initView();
    }

    @Override
    protected void inflate() {
        inflate(mContext, R.layout.ticker_tape, this);
        text = findViewById(R.id.ticker_text);
        // A selected single line scrolls as a marquee
        text.setSelected(true);
        if (!mAct.isNullOrEmpty(bgImageURL)) {
            ImageView background = findViewById(R.id.ticker_background);
            Glide.with(mAct).load(bgImageURL).into(background);
            // A missing or unparsable alpha gives 1, which is fully opaque.
            background.setAlpha((float) number(bgImageAlpha, 1));
        }
        setOnClickListener(v -> {
            FeatureObject history = new FeatureObject();
            history.setType("pushHistory");
            history.setTitle("Alert History");
            // Without an action runner the tap does nothing.
            if (mAct.fragmentCoordinator.actionRunner != null) {
                mAct.fragmentCoordinator.actionRunner.runFeature(mAct.getManifest(), history, null);
            }
        });
        // The default text and colours are set before the history arrives, so the tape is not
        // blank while loading.
        show(null);
        load();
    }

    /**
     * The push history read by the BlogParser.
     */
    protected String getSource() {
        return "push";
    }

    private void load() {
        BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> pushes) {
                // Start of the window. With tapeHours "6" it is now minus 6 × 3,600,000 =
                // 21,600,000 ms; a null or unparsable value gives 24 hours.
                long since = System.currentTimeMillis() - (long) (number(tapeHours, 24) * 3600000);
                OCVItem latest = null;
                for (OCVItem push : pushes) {
                    // Pushes without a date are skipped. Among the pushes inside the window the
                    // latest date wins, and because after is strict, a tie keeps the one that came
                    // first in the list.
                    if (push.getDate() != null && push.getDate().getTimeInMillis() >= since
                            && (latest == null || push.getDate().after(latest.getDate()))) latest = push;
                }
                // When no push qualifies, latest stays null and show falls back to the default
                // text and colours.
                show(latest);
            }

            // On error nothing changes, so the tape keeps whatever it showed last.
            @Override
            public void error(String error) {
            }
        }, getSource());
    }

    private void show(OCVItem push) {
        text.setText(push != null ? push.getTitle() : defaultText);
        // A colour that does not parse falls back to black for the text and transparent for the
        // background.
        text.setTextColor(TabBarLayout.parse(push != null ? activeTextHex : defaultTextHex, Color.BLACK));
        setBackgroundColor(TabBarLayout.parse(push != null ? activeHex : defaultHex, Color.TRANSPARENT));
    }

    /**
     * Any parse failure, including a null value, which makes parseDouble throw, returns the
     * fallback.
     */
    private static double number(String value, double fallback) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    @Override
    public void onResume() {
        // Reloading on resume lets the tape switch to or from the active state as pushes arrive or
        // grow older than the window.
        load();
    }
}
