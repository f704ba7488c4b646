// Stand-in for com.google.android.libraries.places:places (the served artifact lacks the API this app calls): only the members this app calls.
package com.google.android.libraries.places.api.net;

/** A Places client; the app only creates one and calls nothing on it. */
public interface PlacesClient {
}
