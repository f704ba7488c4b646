package com.norvario.core.models;

import java.io.Serializable;

/**
 * A push 3 message; a push that opens content carries an OpenItem under "featureObject".
 */
public class MessageModel {

    /**
     * The feature a push opens.
     */
    public static class OpenItem implements Serializable {
        public String image;
        public String title;
        public String analyticsName;
        public String url;
        public String submenuID;
        public int type;
    }
}
