/*
 * Fetches the emergency info feed. Retrofit's base is the feed text up to "public/", the request
 * path is whatever follows the first "/public/", and results come back on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.EmergencyInfoFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class EmergencyInfoController(mAct: CoordinatorActivity) : Controller<EmergencyInfoFeed>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<EmergencyInfoFeed>) {
        var call: Disposable? = null

        val baseUrl = feed.substring(0, feed.indexOf("public/"))

        call = getRetrofit(baseUrl).create(APICoordinator.API::class.java)
            .getEmergencyInfoFeed(feed.split("/public/")[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    onResult.receive(result)
                    call?.dispose()
                },
                {
                    // An error reaches onResult.error with its message, possibly null, and receive
                    // is not called.
                    onResult.error(it.message)
                    call?.dispose()
                }
            )
    }
}
