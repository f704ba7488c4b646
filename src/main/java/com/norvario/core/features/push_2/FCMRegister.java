/*
 * Calls the back end's push endpoints. getChannels fetches the app's channel list together with
 * this device's token and turns the JSON "data" array into PushChannelItems. setRegistered posts a
 * registration change, and only after the back end accepts it does it make the same change in the
 * local PushService. The version string is placed in each endpoint path, so one code path serves
 * both API versions. Results and errors reach the caller through ReturnDelegate callbacks.
 */
package com.norvario.core.features.push_2;

import android.util.Pair;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.transactions.ReturnDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

import pushservice.PushService;

/**
 * This device's push token and its channel registrations with the back end's push API (the
 * version, "2" or "3", picks the API).
 */
public class FCMRegister {

    public static final String PUSH_API = "https://api.northwind.example/apps/push/";

    public static String getPushToken() {
        return PushService.getInstance().getToken();
    }

    /**
     * The app's channels, each marked registered when this device's token is registered to it.
     */
    public static void getChannels(CoordinatorActivity act, String version, ReturnDelegate<ArrayList<PushChannelItem>> delegate) {
        // The URL is PUSH_API, then the version, then "/channels/", then the app ID. The token
        // pair is sent with the request, and each channel's "registered" flag is read from the
        // response below.
        act.apiCoordinator.GET(PUSH_API + version + "/channels/" + act.apiCoordinator.getAppID(), new ReturnDelegate<String>() {
            @Override
            public void receive(String value) {
                ArrayList<PushChannelItem> channels = new ArrayList<>();
                try {
                    JSONArray data = new JSONObject(value).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject channel = data.getJSONObject(i);
                        // "channelID" and "channelTitle" are required, so a channel missing either
                        // one throws and fails the whole list. "description" and "registered" are
                        // optional and default to an empty string and false.
                        channels.add(new PushChannelItem(channel.getString("channelID"), channel.getString("channelTitle"),
                                channel.optString("description"), channel.optBoolean("registered")));
                    }
                } catch (JSONException e) {
                    delegate.error(e.getMessage());
                    // Returning here keeps the delegate from also receiving the partial list after
                    // it has been given the error.
                    return;
                }
                delegate.receive(channels);
            }

            @Override
            public void error(String error) {
                delegate.error(error);
            }
        }, null, Arrays.asList(new Pair<>("token", getPushToken())), null);
    }

    /**
     * Registers this device to a channel, or deregisters it, with the back end and then the push
     * service. The delegate may be null.
     */
    public static void setRegistered(CoordinatorActivity act, String version, String channelID, boolean register, ReturnDelegate<String> delegate) {
        act.apiCoordinator.POST(PUSH_API + version + "/register/", new ReturnDelegate<String>() {
            @Override
            public void receive(String value) {
                // The local PushService is changed only in the success callback. A failed POST
                // therefore leaves the local registrations as they were.
                if (register) {
                    PushService.getInstance().register(channelID);
                } else {
                    PushService.getInstance().unregister(channelID);
                }
                if (delegate != null) delegate.receive(value);
            }

            @Override
            public void error(String error) {
                if (delegate != null) delegate.error(error);
            }
        }, null, Arrays.asList(new Pair<>("appID", act.apiCoordinator.getAppID()), new Pair<>("token", getPushToken()),
                new Pair<>("channelID", channelID), new Pair<>("register", String.valueOf(register))));
    }
}
