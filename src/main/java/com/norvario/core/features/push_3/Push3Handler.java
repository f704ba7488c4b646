package com.norvario.core.features.push_3;

import android.app.Activity;
import android.net.Uri;
import android.util.Pair;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.features.push_2.FCMRegister;
import com.norvario.core.features.push_2.PushChannelItem;
import com.norvario.core.transactions.FailableDelegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import pushservice.PushService;

/**
 * Push 3: the push service client, its token (kept in the preference "push3_token") and this
 * device's channel registrations with the back end's push 3 API.
 */
public class Push3Handler {

    /**
     * Creates the push service client; PushService keeps it.
     */
    public static void initClient(Activity activity) {
        PushService.getInstance();
    }

    public static void loadToken(Activity activity) {
        ((CoordinatorActivity) activity).getPreferences().edit().putString("push3_token", FCMRegister.getPushToken()).apply();
    }

    /**
     * Succeeds when the back end has this device registered to the same channels as the push
     * service; showResult "true" also tells the user so.
     */
    public static void verifyUserPush(CoordinatorActivity act, FailableDelegate delegate, String showResult) {
        FCMRegister.getChannels(act, "3", new ReturnDelegate<ArrayList<PushChannelItem>>() {
            @Override
            public void receive(ArrayList<PushChannelItem> channels) {
                Set<String> registered = new HashSet<>();
                for (PushChannelItem channel : channels) {
                    if (channel.isRegistered()) registered.add(channel.getChannelID());
                }
                if (registered.equals(PushService.getInstance().getRegistrations())) {
                    if ("true".equals(showResult)) act.displayToast("Your push registration is working properly.");
                    delegate.onSuccess();
                } else {
                    delegate.onFailure();
                }
            }

            @Override
            public void error(String error) {
                delegate.onFailure();
            }
        });
    }

    public static void deregisterAllChannels(CoordinatorActivity act) {
        for (String channelID : PushService.getInstance().getRegistrations()) {
            FCMRegister.setRegistered(act, "3", channelID, false, null);
        }
    }

    /**
     * The signed URL of the pushes sent to this device's channels.
     */
    static String getHistoryUrl() {
        APICoordinator api = APICoordinator.getInstance();
        Pair<String, Long> hash = api.getHashAndTime();
        return FCMRegister.PUSH_API + "3/history/" + api.getAppID() + "?appID=" + api.getAppID() + "&hash=" + hash.first
                + "&time=" + hash.second + "&token=" + Uri.encode(FCMRegister.getPushToken());
    }
}
