package com.norvario.core.features.gcalendar;

import android.os.Bundle;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.features.calendar.CalendarFragment;
import com.norvario.core.utility.OCVArgs;

/**
 * A Google calendar's events ("feed" = its events feed), listed as the event calendar lists its
 * own; CalendarParser reads both feeds.
 */
public class GCalendarFragment extends CalendarFragment {

    public static GCalendarFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        GCalendarFragment f = new GCalendarFragment();
        f.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        f.setArguments(bundle);
        return f;
    }
}
