// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.auth;

import android.os.Handler;
import android.os.Looper;

import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.core.Action;
import com.amplifyframework.core.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Signs users in against a local list, {"users":[{"username":..,"password":..}]}, read from the
 * file named by the system property "amplify.users" (default stubs/amplify/users.json, relative
 * to the working directory). No network is used. Results are delivered later on the main looper.
 */
public final class AuthCategory {

    public static final String USERS_PROPERTY = "amplify.users";
    public static final String DEFAULT_USERS_FILE = "stubs/amplify/users.json";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String signedInUser;

    public void signIn(String username, String password,
                       Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        try {
            if (!isKnownUser(username, password)) {
                deliver(onError, new AuthException("Incorrect username or password."));
                return;
            }
        } catch (Exception e) {
            deliver(onError, new AuthException("Could not read the user list: " + e, e));
            return;
        }
        signedInUser = username;
        deliver(onSuccess, new AuthSignInResult(true));
    }

    public void signOut(Action onComplete, Consumer<AuthException> onError) {
        signedInUser = null;
        mainHandler.post(onComplete::call);
    }

    public void fetchAuthSession(Consumer<AuthSession> onSuccess, Consumer<AuthException> onError) {
        deliver(onSuccess, new AuthSession(signedInUser != null));
    }

    private <T> void deliver(Consumer<T> consumer, T value) {
        mainHandler.post(() -> consumer.accept(value));
    }

    private static boolean isKnownUser(String username, String password) throws Exception {
        File file = new File(System.getProperty(USERS_PROPERTY, DEFAULT_USERS_FILE));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JSONArray users = new JSONObject(text).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(username) && user.getString("password").equals(password)) {
                return true;
            }
        }
        return false;
    }
}
