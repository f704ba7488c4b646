// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.core.category;

public enum CategoryType {
    ANALYTICS("analytics"),
    AUTH("auth");

    private final String configurationKey;

    CategoryType(String configurationKey) {
        this.configurationKey = configurationKey;
    }

    /** The key of this category's section in an Amplify configuration. */
    public String getConfigurationKey() {
        return configurationKey;
    }
}
