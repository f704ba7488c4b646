/*
 * Downloads a WellnessCheckFeed with Retrofit and RxJava, running the request on the io scheduler
 * and passing the result or error message to the ReturnDelegate on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.WellnessCheckFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WellnessCheckController(mAct: CoordinatorActivity) : Controller<WellnessCheckFeed>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<WellnessCheckFeed>) {
        var call: Disposable? = null

        // The base keeps its trailing slash; the rest after "/public/" is the endpoint.
        val baseUrl = feed.substring(0, feed.indexOf("public/"))

        // A feed of the form a/b/public/c gives base a/b/ and endpoint c; without "public/",
        // indexOf returns -1 and substring throws before any request is made.
        call = getRetrofit(baseUrl).create(APICoordinator.API::class.java)
            .getWellnessCheckFeed(feed.split("/public/")[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    onResult.receive(result)
                    // The subscription disposes itself after one result; call is set once
                    // subscribe returns, and ?. skips disposal while it is still null.
                    call?.dispose()
                },
                {
                    onResult.error(it.message)
                    call?.dispose()
                }
            )
    }
}
