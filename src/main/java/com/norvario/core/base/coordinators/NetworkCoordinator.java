package com.norvario.core.base.coordinators;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.transactions.Delegate;

import java.util.Vector;

/**
 * Background work of the screens: threads it starts (and can stop), async steps with their UI
 * parts on the UI thread, and the connection state.
 */
public class NetworkCoordinator {

    private final CoordinatorActivity activity;
    private final Vector<Thread> threads = new Vector<>();

    public NetworkCoordinator(CoordinatorActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the (started) thread until cancelThreads.
     */
    public void addThread(Thread thread) {
        threads.add(thread);
    }

    public void cancelThreads() {
        for (Thread thread : threads) thread.interrupt();
        threads.clear();
    }

    /**
     * Stops the requests in flight; their delegates are not called.
     */
    public void cancelTasks() {
        APICoordinator.getInstance().cancelAll();
    }

    /**
     * pre on the UI thread, background on a worker, then post on the UI thread.
     */
    public void runAsync(final Delegate pre, final Delegate background, final Delegate post) {
        if (pre != null) activity.runOnUiThread(pre::execute);
        new Thread(() -> {
            if (background != null) background.execute();
            if (post != null) activity.runOnUiThread(post::execute);
        }).start();
    }

    public boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
