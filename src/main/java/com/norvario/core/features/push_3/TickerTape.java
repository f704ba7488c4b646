package com.norvario.core.features.push_3;

import com.norvario.core.base.CoordinatorActivity;

/**
 * The ticker tape of push 3: the latest push of this device's channels from the push 3 history,
 * kept active for a day.
 */
public class TickerTape extends com.norvario.core.features.push_2.TickerTape {

    public TickerTape(CoordinatorActivity act, String defaultText, String activeTextHex, String activeHex, String defaultTextHex, String defaultHex) {
        super(act, defaultText, activeTextHex, activeHex, defaultTextHex, defaultHex, null, null, null);
    }

    @Override
    protected String getSource() {
        return Push3Handler.getHistoryUrl();
    }
}
