// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.auth.cognito;

import android.content.Context;
import android.util.Log;

import com.amplifyframework.core.AmplifyException;
import com.amplifyframework.core.category.CategoryType;
import com.amplifyframework.core.plugin.Plugin;

import org.json.JSONObject;

/** Registers the Auth category; sign-in checks the local user list (see AuthCategory). */
public final class AWSCognitoAuthPlugin implements Plugin {

    public AWSCognitoAuthPlugin() {
    }

    @Override
    public String getPluginKey() {
        return "awsCognitoAuthPlugin";
    }

    @Override
    public CategoryType getCategoryType() {
        return CategoryType.AUTH;
    }

    @Override
    public void configure(JSONObject pluginConfiguration, Context context) throws AmplifyException {
        JSONObject userPool = pluginConfiguration.optJSONObject("CognitoUserPool");
        JSONObject pool = userPool == null ? null : userPool.optJSONObject("Default");
        if (pool == null) {
            throw new AmplifyException("CognitoUserPool.Default is missing from the auth configuration");
        }
        Log.i("Amplify.Auth", "Auth configured for user pool " + pool.optString("PoolId"));
    }
}
