package com.norvario.core.kmodels

import com.norvario.core.base.coordinators.APICoordinator
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Retrofit interface. The endpoint fills the public/{endpoint} path and is URL-encoded, so a slash
 * inside it becomes %2F.
 */
interface API {

    //========================
    //  "data" is a wrapper for the API result
    //========================

    //----------------------------------------------------------------------------
    //  Social Media Combo API
    //----------------------------------------------------------------------------
    @GET("public/{endpoint}")
    fun getSocialMediaCombo(@Path("endpoint") endpoint: String): Observable<APICoordinator.Internal<SocialMediaComboFeed>>

}
