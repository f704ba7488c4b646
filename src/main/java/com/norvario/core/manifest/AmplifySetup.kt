/*
 * Sets up the Amplify analytics and auth categories from inline JSON, registers their plugins and
 * then calls Amplify.configure. The analytics JSON is a fixed literal. The Cognito user pool block
 * is filled from string resources read through the given Context. Both strings are parsed into
 * category configurations, stored under each category's configuration key, and passed to Amplify
 * in a single configuration.
 */
package com.norvario.core.manifest

import android.app.Application
import android.content.Context
import com.amplifyframework.analytics.AnalyticsCategoryConfiguration
import com.amplifyframework.analytics.pinpoint.AWSPinpointAnalyticsPlugin
import com.amplifyframework.auth.AuthCategoryConfiguration
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.AmplifyConfiguration
import com.amplifyframework.core.category.CategoryConfiguration
import com.amplifyframework.core.category.CategoryType
import com.norvario.core.R
import org.json.JSONObject

class AmplifySetup {
    /**
     * Plugins are added before configure because Amplify only configures plugins that are already
     * registered when configure runs.
     */
    fun configurePlugins(context: Context, app: Application) {
        val analyticsConfig = """{
    "plugins": {
        "awsPinpointAnalyticsPlugin": {
        "pinpointAnalytics": {
            "appId": "YOUR_PINPOINT_APP_ID",
            "region": "us-east-1"
        },
        "pinpointTargeting": {
            "region": "us-east-1"
        }
    }
  }
}"""

        // Resource values are inserted into the JSON text unescaped, so a quote or backslash in
        // one of them makes the JSONObject constructor throw.
        val authConfig = """{
    "plugins": {
        "awsCognitoAuthPlugin": {
        "IdentityManager": {},
        "Default": {
            "Region": "us-east-1"
        },
        "CredentialsProvider": {
            "CognitoIdentity": {
                "Default": {
                    "PoolId": "us-east-1:YOUR_IDENTITY_POOL_ID",
                    "Region": "us-east-1"
                }
            }
        },
        "CognitoUserPool": {
            "Default": {
                "PoolId": "${context.getString(R.string.userPoolId)}",
                "AppClientId": "${context.getString(R.string.appClientId)}",
                "AppClientSecret": "${context.getString(R.string.appClientSecret)}",
                "Region": "${context.getString(R.string.aws_region)}",
                "PinpointAppId": "${context.getString(R.string.aws_id)}"
            }
        }
    }
  }
}"""

        val analytics = AnalyticsCategoryConfiguration()
        // A malformed string throws here, before any plugin is added to Amplify.
        analytics.populateFromJSON(JSONObject(analyticsConfig))

        val auth = AuthCategoryConfiguration()
        auth.populateFromJSON(JSONObject(authConfig))

        // The CategoryType keys are how Amplify links each configuration to its plugin's category.
        val categoryConfigurations = HashMap<String, CategoryConfiguration>()
        categoryConfigurations[CategoryType.ANALYTICS.configurationKey] = analytics
        categoryConfigurations[CategoryType.AUTH.configurationKey] = auth

        Amplify.addPlugin(AWSCognitoAuthPlugin())
        Amplify.addPlugin(AWSPinpointAnalyticsPlugin(app))

        Amplify.configure(AmplifyConfiguration(categoryConfigurations), context)
    }
}
