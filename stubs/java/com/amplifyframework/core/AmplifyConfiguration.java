// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.core;

import com.amplifyframework.core.category.CategoryConfiguration;
import com.amplifyframework.core.category.CategoryType;

import java.util.HashMap;
import java.util.Map;

public final class AmplifyConfiguration {

    private final Map<String, CategoryConfiguration> categoryConfigurations;

    /** Category configurations keyed by CategoryType.getConfigurationKey(). */
    public AmplifyConfiguration(Map<String, CategoryConfiguration> categoryConfigurations) {
        this.categoryConfigurations = new HashMap<>(categoryConfigurations);
    }

    public CategoryConfiguration forCategoryType(CategoryType type) {
        return categoryConfigurations.get(type.getConfigurationKey());
    }
}
