// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.analytics;

import com.amplifyframework.core.category.CategoryConfiguration;
import com.amplifyframework.core.category.CategoryType;

public final class AnalyticsCategoryConfiguration extends CategoryConfiguration {

    public AnalyticsCategoryConfiguration() {
    }

    @Override
    public CategoryType getCategoryType() {
        return CategoryType.ANALYTICS;
    }
}
