/*
 * Downloads a manifest feed with Retrofit and RxJava and passes the result or the error message to
 * a ReturnDelegate. The request runs on the IO scheduler and the callbacks run on the main thread.
 * Each callback disposes the subscription after it delivers.
 */
package com.norvario.core.manifest.kmanifest

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.manifest.kmodels.API
import com.norvario.core.manifest.kmodels.ManifestFeed
import com.norvario.core.parsers.Controller
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ManifestController(mAct: CoordinatorActivity) :
    Controller<ManifestFeed>(mAct) {

    /**
     * The feed must contain "/public/", or index 1 is out of bounds. For example,
     * ".../public/app/manifest.json" gives the endpoint "app/manifest.json".
     */
    override fun download(feed: String, onResult: ReturnDelegate<ManifestFeed>) {
        var subscriber: Disposable? = null
        // The endpoint is the part of the feed URL after "/public/"
        subscriber = this.getRetrofit("https://cdn.myocv.com/ocvapps/${mAct.apiCoordinator.appID}/")
            .create(API::class.java)
            .getManifest(feed.split("/public/")[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    onResult.receive(result.data)
                    // The safe call covers a callback that runs before subscribe returns and
                    // subscriber is assigned.
                    subscriber?.dispose()
                },
                { error ->
                    onResult.error(error.message)
                    subscriber?.dispose()
                }
            )
    }
}
