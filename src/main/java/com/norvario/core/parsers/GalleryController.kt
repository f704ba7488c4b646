/*
 * Downloads a gallery feed. The feed URL is cut at "public/" into a Retrofit base and a relative
 * path, the request runs on the IO scheduler, and the outcome is delivered on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.GalleryFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class GalleryController(mAct: CoordinatorActivity) : Controller<GalleryFeed>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<GalleryFeed>) {
        var call: Disposable? = null

        val baseUrl = feed.substring(0, feed.indexOf("public/"))

        call = getRetrofit(baseUrl).create(APICoordinator.API::class.java)
            .getGalleryFeed(feed.split("/public/")[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    onResult.receive(result)
                    call?.dispose()
                },
                {
                    // On failure only the error message, which may be null, is reported, through
                    // error.
                    onResult.error(it.message)
                    call?.dispose()
                }
            )
    }
}
