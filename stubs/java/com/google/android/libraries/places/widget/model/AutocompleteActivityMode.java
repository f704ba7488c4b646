// Stand-in for com.google.android.libraries.places:places (the served artifact lacks the API this app calls): only the members this app calls.
package com.google.android.libraries.places.widget.model;

/** How the autocomplete screen is shown. */
public enum AutocompleteActivityMode {
    OVERLAY,
    FULLSCREEN
}
