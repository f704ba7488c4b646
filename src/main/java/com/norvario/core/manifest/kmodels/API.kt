/*
 * Retrofit interface for the manifest, resolved against the base URL the caller builds.
 */
package com.norvario.core.manifest.kmodels

import com.norvario.core.base.coordinators.APICoordinator
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface API {
    /**
     * The response wraps the feed in APICoordinator.Internal, and callers unwrap its data.
     */
    @GET("public/{endpoint}")
    fun getManifest(@Path("endpoint") endpoint: String): Observable<APICoordinator.Internal<ManifestFeed>>
}
