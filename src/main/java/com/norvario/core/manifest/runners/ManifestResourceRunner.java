/*
 * Resolves icon name strings into Drawables from the app resources through one shared instance.
 * getInstance creates that instance lazily and records the latest activity on every call. It takes
 * a Resources object only from the first activity it sees. getMenuIcon checks the instance's
 * extension map first, then a fixed table of built-in names, and returns a generic about icon for
 * any name it does not know. Because the constructor is private, getInstance has assigned res
 * before any caller can reach getMenuIcon.
 */
package com.norvario.core.manifest.runners;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.manifest.models.Extension;

import java.util.HashMap;
import java.util.Map;

public class ManifestResourceRunner {
    private static ManifestResourceRunner instance = null; // will hold the singleton instance of this class.
    /**
     * Replaced on every getInstance call, so it refers to the activity passed most recently, even
     * though res stays tied to the first one.
     */
    private CoordinatorActivity mAct; // will hold the coordinator activity
    /**
     * Filled once from the first activity given to getInstance and reused afterwards; every
     * Drawable returned by getMenuIcon is loaded through it.
     */
    private Resources res; // will hold App resources

    /**
     * Keyed by icon name. getMenuIcon looks here first, so an entry whose key equals a built-in
     * name such as "home" wins over the switch table below.
     */
    private Map<String, Extension> extensions; // will hold a map of all the extensions


    /**
     * Private constructor for this class.
     */
    private ManifestResourceRunner() {
        // The map belongs to the single instance, so whatever it holds survives later getInstance
        // calls made with other activities.
        extensions = new HashMap<>();
    } // end private constructor

    /**
     * Static member used to retrieve instance of this controller.
     */
    public static ManifestResourceRunner getInstance(CoordinatorActivity act) {
        //tests to make sure only one of these are created
        if (instance == null) instance = new ManifestResourceRunner();

        //set the current activity
        instance.mAct = act;

        // The null check keeps only the first activity's Resources; a second call with another
        // activity swaps mAct but leaves res untouched.
        if (instance.res == null) {
            instance.res = act.getResources();
        }

        //return the singleton instance
        return instance;
    } // end static member used to retrieve instance of this controller.

    /**
     * Retrieves menu icons based on a string argument
     */

    public Drawable getMenuIcon(String menuIcon) {

        // A null name returns null, not the fallback icon, so callers must handle null here. Any
        // non-null name yields a Drawable, since unmatched names reach the default branch.
        if (menuIcon == null) {
            return null;
        }

        // Extension entries take priority over the table below; the stored entry supplies a
        // drawable resource id, which is loaded the same way as the built-in ones.
        if (extensions.containsKey(menuIcon)) {
            return res.getDrawable(extensions.get(menuIcon).getResource());
        }
        // The string switch compares with equals, so matching is exact and case-sensitive: "Home"
        // misses "home" and gets the default icon. Several keys share one drawable, and a key need
        // not match its drawable's name.
        switch (menuIcon) {
            case "home":
                return res.getDrawable(R.drawable.homeicon);
            case "contacts":
                return res.getDrawable(R.drawable.contacts);
            case "crime":
                return res.getDrawable(R.drawable.crime);
            case "mobilePhone":
                return res.getDrawable(R.drawable.mobilephone);
            case "moreDots":
                return res.getDrawable(R.drawable.moredots);
            case "mostWanted":
                return res.getDrawable(R.drawable.mostwanted);
            // "options" and "settings" both resolve to the same settings drawable.
            case "options":
                return res.getDrawable(R.drawable.settings);
            case "price":
                return res.getDrawable(R.drawable.price);
            case "settings":
                return res.getDrawable(R.drawable.settings);
            case "sexOffenders":
                return res.getDrawable(R.drawable.sexoffenders);
            // "submitATip" shares the formsubmittip drawable with "formSubmitTip", while lowercase
            // "submitatip" further down loads a different drawable named submitatip.
            case "submitATip":
                return res.getDrawable(R.drawable.formsubmittip);
            case "traffic":
                return res.getDrawable(R.drawable.traffic);
            case "jail":
                return res.getDrawable(R.drawable.bars);
            case "book":
                return res.getDrawable(R.drawable.book);
            case "calendar":
                return res.getDrawable(R.drawable.calendar);
            case "dog":
                return res.getDrawable(R.drawable.dog);
            case "evacuation":
                return res.getDrawable(R.drawable.evacuation);
            case "eye":
                return res.getDrawable(R.drawable.eye);
            case "fingerprint":
                return res.getDrawable(R.drawable.fingerprint);
            case "formSubmitTip":
                return res.getDrawable(R.drawable.formsubmittip);
            case "gun":
                return res.getDrawable(R.drawable.gun);
            case "handcuffs":
                return res.getDrawable(R.drawable.handcuffs);
            case "handshake":
                return res.getDrawable(R.drawable.handshake);
            case "information":
                return res.getDrawable(R.drawable.information);
            // The key is spelled "lighting" while the drawable is lightning, so a caller asking
            // for "lightning" gets the default icon instead.
            case "lighting":
                return res.getDrawable(R.drawable.lightning);
            case "link":
                return res.getDrawable(R.drawable.link);
            case "mail":
                return res.getDrawable(R.drawable.mail);
            case "map1":
                return res.getDrawable(R.drawable.map);
            case "medical":
                return res.getDrawable(R.drawable.medical);
            case "menu":
                return res.getDrawable(R.drawable.menu);
            case "money":
                return res.getDrawable(R.drawable.money);
            case "news":
                return res.getDrawable(R.drawable.news);
            case "phone":
                return res.getDrawable(R.drawable.phone);
            case "profile":
                return res.getDrawable(R.drawable.profile);
            case "question":
                return res.getDrawable(R.drawable.question);
            case "report":
                return res.getDrawable(R.drawable.report);
            case "school":
                return res.getDrawable(R.drawable.school);
            case "search":
                return res.getDrawable(R.drawable.search);
            case "shield":
                return res.getDrawable(R.drawable.shield);
            case "team":
                return res.getDrawable(R.drawable.team);
            case "thumbsUp":
                return res.getDrawable(R.drawable.thumbsup);
            case "wanted":
                return res.getDrawable(R.drawable.wanted);
            case "drugs":
                return res.getDrawable(R.drawable.drugs);
            case "feed":
                return res.getDrawable(R.drawable.feed);
            case "globe":
                return res.getDrawable(R.drawable.globe);
            case "accident":
                return res.getDrawable(R.drawable.accident);
            case "alcohol":
                return res.getDrawable(R.drawable.alcohol);
            case "alert":
                return res.getDrawable(R.drawable.alert);
            case "checklist":
                return res.getDrawable(R.drawable.checklist);
            case "comments":
                return res.getDrawable(R.drawable.comments5);
            case "divisions":
                return res.getDrawable(R.drawable.divisions);
            case "form":
                return res.getDrawable(R.drawable.form);
            case "house":
                return res.getDrawable(R.drawable.house);
            case "inmates":
                return res.getDrawable(R.drawable.inmates);
            // Both capitalisations fall through to the same iphone drawable.
            case "iPhone":
            case "iphone":
                return res.getDrawable(R.drawable.iphone);
            case "links":
                return res.getDrawable(R.drawable.links);
            case "mapPin":
                return res.getDrawable(R.drawable.mappin);
            case "moreIcons":
                return res.getDrawable(R.drawable.moreicons);
            case "morePlus":
                return res.getDrawable(R.drawable.moreplus);
            case "notifications":
                return res.getDrawable(R.drawable.notifications);
            case "programs":
                return res.getDrawable(R.drawable.programs);
            case "pushNotifications":
                return res.getDrawable(R.drawable.pushnotifications);
            case "submitatip":
                return res.getDrawable(R.drawable.submitatip);
            case "vine":
                return res.getDrawable(R.drawable.vine);
            case "warrants":
                return res.getDrawable(R.drawable.warrants);
            case "weather":
                return res.getDrawable(R.drawable.weather);
            // Each tabbar-prefixed key maps onto the drawable with the same name in lowercase.
            case "tabbarHome":
                return res.getDrawable(R.drawable.tabbarhome);
            case "tabbarMap":
                return res.getDrawable(R.drawable.tabbarmap);
            case "tabbarNews":
                return res.getDrawable(R.drawable.tabbarnews);
            case "tabbarNotifications":
                return res.getDrawable(R.drawable.tabbarnotifications);
            case "tabbarProfile":
                return res.getDrawable(R.drawable.tabbarprofile);
            case "tabbarResources":
                return res.getDrawable(R.drawable.tabbarresources);
            case "tabbarSettings":
                return res.getDrawable(R.drawable.tabbarsettings);
            case "tabbarSocialMedia":
                return res.getDrawable(R.drawable.tabbarsocialmedia);
            case "tabbarWeather":
                return res.getDrawable(R.drawable.tabbarweather);
            default:
                // Fallback for any non-null name found in neither the extension map nor the table
                // above, including the empty string.
                return res.getDrawable(R.drawable.tableabout);
        }
    }
}
