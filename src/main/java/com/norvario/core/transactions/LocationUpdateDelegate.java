/*
 * Receives each new latitude and longitude, or that no location was found.
 */
package com.norvario.core.transactions;

public interface LocationUpdateDelegate {
    void onLocationChanged(double latitude, double longitude);

    void onLocationNotFound();
}
