// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.auth;

import com.amplifyframework.core.category.CategoryConfiguration;
import com.amplifyframework.core.category.CategoryType;

public final class AuthCategoryConfiguration extends CategoryConfiguration {

    public AuthCategoryConfiguration() {
    }

    @Override
    public CategoryType getCategoryType() {
        return CategoryType.AUTH;
    }
}
