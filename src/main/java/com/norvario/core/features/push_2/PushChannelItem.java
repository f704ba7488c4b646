/*
 * The ID, name and description are fixed when the item is built. Only the registered flag can
 * change later, and PushFragment sets it once the back end accepts a toggle.
 */
package com.norvario.core.features.push_2;

import java.io.Serializable;

/**
 * A push channel of the app and whether this device is registered to it.
 */
public class PushChannelItem implements Serializable {

    private final String channelID;
    /**
     * Holds the back end's "channelTitle" value.
     */
    private final String channelName;
    private final String description;
    private boolean registered;

    public PushChannelItem(String channelID, String channelName, String description, boolean registered) {
        this.channelID = channelID;
        this.channelName = channelName;
        this.description = description;
        this.registered = registered;
    }

    public String getChannelID() { return channelID; }

    public String getChannelName() { return channelName; }

    public String getDescription() { return description; }

    public boolean isRegistered() { return registered; }

    public void setRegistered(boolean registered) { this.registered = registered; }
}
