// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.analytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AnalyticsEvent {

    private final String name;
    private final Map<String, String> properties;

    private AnalyticsEvent(String name, Map<String, String> properties) {
        this.name = name;
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    /**
     * This stub returns a plain string map; Amplify's AnalyticsEvent returns AnalyticsProperties,
     * which can also hold numbers and booleans.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "AnalyticsEvent{name=" + name + ", properties=" + properties + "}";
    }

    public static final class Builder {
        private String name;
        private final Map<String, String> properties = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder addProperty(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public AnalyticsEvent build() {
            if (name == null || name.isEmpty()) {
                throw new IllegalStateException("An analytics event needs a name");
            }
            return new AnalyticsEvent(name, properties);
        }
    }
}
