// Stand-in for com.google.android.libraries.places:places (the served artifact lacks the API this app calls): only the members this app calls.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The place-search screen. Its host UI is not present here, so IntentBuilder.build only makes the
 * request Intent (action ACTION_AUTOCOMPLETE, mode and field names as extras); whoever answers it
 * (a test, a launcher) puts the chosen place's latitude and longitude in the result Intent under
 * EXTRA_PLACE_LATITUDE / EXTRA_PLACE_LONGITUDE, which getPlaceFromIntent reads back.
 */
public final class Autocomplete {
    public static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.widget.AUTOCOMPLETE";
    public static final String EXTRA_MODE = "com.google.android.libraries.places.widget.MODE";
    public static final String EXTRA_FIELDS = "com.google.android.libraries.places.widget.FIELDS";
    public static final String EXTRA_PLACE_LATITUDE = "com.google.android.libraries.places.widget.PLACE_LATITUDE";
    public static final String EXTRA_PLACE_LONGITUDE = "com.google.android.libraries.places.widget.PLACE_LONGITUDE";

    private Autocomplete() {
    }

    /** The place in a result Intent; its LatLng is null unless both coordinates are present. */
    public static Place getPlaceFromIntent(Intent intent) {
        if (intent == null) throw new NullPointerException("intent must not be null");
        LatLng latLng = null;
        if (intent.hasExtra(EXTRA_PLACE_LATITUDE) && intent.hasExtra(EXTRA_PLACE_LONGITUDE)) {
            latLng = new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LATITUDE, 0.0),
                    intent.getDoubleExtra(EXTRA_PLACE_LONGITUDE, 0.0));
        }
        return new Place(latLng);
    }

    /** Builds the Intent that starts the autocomplete screen. */
    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            if (mode == null) throw new NullPointerException("mode must not be null");
            if (fields == null) throw new NullPointerException("fields must not be null");
            this.mode = mode;
            this.fields = new ArrayList<>(fields);
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) {
                if (field != null) names.add(field.name());
            }
            Intent intent = new Intent(ACTION_AUTOCOMPLETE);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_MODE, mode.name());
            intent.putStringArrayListExtra(EXTRA_FIELDS, names);
            return intent;
        }
    }
}
