/*
 * Fragment showing one CalendarItem, taken from the "item" argument, in the calendar_detail
 * layout. onViewInflated fills in the image, title, date, time, description and address. It then
 * adds one view per DetailItem to the detail list: header entries use the calendar_header layout
 * on the app color, and every other entry becomes a row whose icon and tap action depend on its
 * type. Phone and email rows call or write to their value; Twitter, Facebook and all other types
 * open a link built from the value. newInstance stores the OCVArgs in the bundle under "args".
 */
package com.norvario.core.features.calendar;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.models.DetailItem;
import com.norvario.core.utility.OCVArgs;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One event ("item"): image, title, date and time, description, address with directions, and its
 * phone, e-mail, link and social rows, each doing its action.
 */
public class CalendarDetailFragment extends OCVFragment {

    @Override
    public void setLayoutID() {
        layoutID = R.layout.calendar_detail;
    }

    @Override
    public void onViewInflated() {
        // The detail screen needs this argument; every field below is read from it.
        final CalendarItem item = (CalendarItem) arguments.get("item");
        // The image view is made visible only here, when the item has at least one image; only the
        // first image is shown.
        if (item.getImages() != null && !item.getImages().isEmpty()) {
            ImageView image = findViewById(R.id.calendar_detail_image);
            image.setVisibility(View.VISIBLE);
            Glide.with(mAct).load(item.getImages().get(0)).into(image);
        }
        ((TextView) findViewById(R.id.calendar_title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.calendar_detail_date)).setText(new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.ENGLISH).format(item.getStartDate()));
        ((TextView) findViewById(R.id.calendar_time)).setText(CalendarFragment.time(item));
        ((TextView) findViewById(R.id.calendar_detail_description)).setText(Html.fromHtml(item.getDescription()));
        TextView address = findViewById(R.id.calendar_address);
        // With no address the line is hidden. With an address, a tap asks for directions only when
        // the item allows it.
        if (mAct.isNullOrEmpty(item.getAddress())) {
            address.setVisibility(View.GONE);
        } else {
            address.setText(item.getAddress());
            if (item.isDirections()) address.setOnClickListener(v -> mAct.transactionCoordinator.getDirections(item.getAddress()));
        }

        LinearLayout list = findViewById(R.id.calendar_detail_list);
        LayoutInflater inflater = LayoutInflater.from(mAct);
        // Rows are added in the order the details come, so headers group the rows that follow
        // them.
        for (final DetailItem detail : item.getDetails()) {
            if (detail.getType() == DetailItem.DetailType.HEADER) {
                View header = inflater.inflate(R.layout.calendar_header, list, false);
                ((TextView) header.findViewById(R.id.calendar_title)).setText(detail.getTitle());
                mAct.updateBGToAppColor(header);
                list.addView(header);
                // A header has no icon, value or action, so row building is skipped for it.
                continue;
            }
            View row = inflater.inflate(R.layout.calendar_detail_item, list, false);
            MaterialIconView icon = row.findViewById(R.id.calendar_detail_icon);
            String label = detail.getTitle();
            final String value = detail.getValue();
            // Assigned in every branch so the click lambda below can capture it. It is null only
            // for phone and email, whose tap action is already set.
            final String link;
            switch (detail.getType()) {
                case PHONE:
                    icon.setIcon(MaterialDrawableBuilder.IconValue.PHONE);
                    link = null;
                    row.setOnClickListener(v -> mAct.transactionCoordinator.call(value));
                    break;
                case EMAIL:
                    icon.setIcon(MaterialDrawableBuilder.IconValue.EMAIL);
                    link = null;
                    row.setOnClickListener(v -> mAct.transactionCoordinator.email(value));
                    break;
                case TWITTER:
                    icon.setIcon(MaterialDrawableBuilder.IconValue.TWITTER);
                    label = "Twitter";
                    link = value.startsWith("http") ? value : "https://twitter.com/" + value.replace("@", "");
                    break;
                case FACEBOOK:
                    icon.setIcon(MaterialDrawableBuilder.IconValue.FACEBOOK);
                    label = "Facebook";
                    link = value;
                    break;
                // Every type not listed above, including plain links, gets the web icon and opens
                // its value as a link.
                default:
                    icon.setIcon(MaterialDrawableBuilder.IconValue.WEB);
                    link = value;
            }
            if (link != null) row.setOnClickListener(v -> mAct.transactionCoordinator.openLink(link));
            // A row is "labelled" when its label is non-empty and differs from the value. Label
            // "Box Office" with value "555-0100" shows both lines. With no label, or a label equal
            // to the value, only the value is shown, on the label line.
            boolean labelled = !mAct.isNullOrEmpty(label) && !label.equals(value);
            ((TextView) row.findViewById(R.id.calendar_detail_label)).setText(labelled ? label : value);
            TextView valueView = row.findViewById(R.id.calendar_detail_value);
            valueView.setText(value);
            // The second line is hidden when it would only repeat the first.
            valueView.setVisibility(labelled ? View.VISIBLE : View.GONE);
            list.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Binds the fragment to the activity and puts the arguments in the bundle under "args".
     */
    public static CalendarDetailFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        CalendarDetailFragment f = new CalendarDetailFragment();
        f.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        f.setArguments(bundle);
        return f;
    }
}
