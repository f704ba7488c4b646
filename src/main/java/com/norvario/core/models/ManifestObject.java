package com.norvario.core.models;

import com.norvario.core.base.CoordinatorActivity;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;

/**
 * The whole manifest feed: every manifest by key (as its JSON text) and the features, submenus
 * and popups they share. Each call builds a new Manifest, so per-manifest state starts fresh.
 */
public class ManifestObject implements Serializable {
    private final HashMap<String, String> manifests;
    private final HashMap<String, FeatureObject> features;
    private final HashMap<String, Submenu> submenus;
    private final HashMap<String, Popup> popups;
    private final HashMap<String, HashMap<String, String>> lookup;

    public ManifestObject(HashMap<String, String> manifests, HashMap<String, FeatureObject> features, HashMap<String, Submenu> submenus,
                          HashMap<String, Popup> popups, HashMap<String, HashMap<String, String>> lookup) {
        this.manifests = manifests;
        this.features = features;
        this.submenus = submenus;
        this.popups = popups;
        this.lookup = lookup;
    }

    /**
     * The manifest that lookup.android names for this app's package, else "main".
     */
    public Manifest getManifestForBuild(CoordinatorActivity activity) {
        HashMap<String, String> app = lookup.get(activity.getPackageName());
        return getManifestForKey(app != null && app.get("manifest") != null ? app.get("manifest") : "main");
    }

    public Manifest getManifestForKey(String key) {
        try {
            return new Manifest(manifests.get(key), features, submenus, popups);
        } catch (JSONException e) {
            throw new IllegalStateException("Malformed manifest " + key + ": " + e.getMessage(), e);
        }
    }
}
