/*
 * Requests an ads feed through the API interface, splitting the feed URL into a Retrofit base and
 * a relative path. The call runs on the IO scheduler and reports on the main thread: the parsed
 * feed goes to receive, any error becomes receive(null), and the subscription then disposes
 * itself.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.AdsFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AdController(mAct: CoordinatorActivity) : Controller<AdsFeed>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<AdsFeed>) {
        var call: Disposable? = null

        // The base is the first 40 characters of feed, so a shorter feed makes substring throw
        // before any request is made.
        val baseUrl = feed.substring(0, 40)

        call = getRetrofit(baseUrl).create(APICoordinator.API::class.java)
            .getAdsFeed(feed.split("/public/")[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    onResult.receive(result)
                    call?.dispose()
                },
                {
                    onResult.receive(null)
                    call?.dispose()
                }
            )
    }
}
