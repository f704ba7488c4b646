package com.norvario.core.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The digest menu (menu type "3") of a manifest.
 */
public class DigestObject implements Serializable {
    private final String cellType;

    public DigestObject(JSONObject o) {
        cellType = o.optString("cellType", null);
    }

    public String getCellType() { return cellType; }
}
