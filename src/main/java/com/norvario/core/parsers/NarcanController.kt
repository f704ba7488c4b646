/*
 * Loads the Narcan feed. The request goes to a base made of the feed text before "public/", with
 * the part after the first "/public/" as the path, and the callback fires on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.NarcanFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NarcanController(mAct: CoordinatorActivity) : Controller<NarcanFeed>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<NarcanFeed>) {
        var call: Disposable? = null

        // indexOf finds the first "public/". If it is absent, the -1 makes substring throw before
        // any request is made.
        val baseUrl = feed.substring(0, feed.indexOf("public/"))

        call = getRetrofit(baseUrl).create(APICoordinator.API::class.java)
            .getNarcanFeed(feed.split("/public/")[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    onResult.receive(result)
                    call?.dispose()
                },
                {
                    // Errors are passed on as their message through error, which may be null,
                    // instead of as a null result.
                    onResult.error(it.message)
                    call?.dispose()
                }
            )
    }
}
