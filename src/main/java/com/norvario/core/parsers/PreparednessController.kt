/*
 * Downloads the PreparednessFeed through the API on RxJava's io scheduler and hands the result to
 * onResult on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.PreparednessFeed
import com.norvario.core.transactions.ReturnDelegate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PreparednessController(mAct : CoordinatorActivity) : Controller<PreparednessFeed>(mAct) {
    override fun download(feed : String, onResult : ReturnDelegate<PreparednessFeed>) {
        // The callbacks read tgt, and the ?. skips disposal if a callback runs before subscribe's
        // return value is stored.
        var tgt : Disposable? = null

        val url = feed.substring(0, feed.indexOf("public/"))
        // Only the text between the first and second "/public/" becomes the endpoint, and url ends
        // with the slash before "public/".
        val endpoint = feed.split("/public/")[1]
        // An error delivers its message to onResult.error.
        tgt = getRetrofit(url).create(APICoordinator.API::class.java).getPreparednessFeed(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ onResult.receive(it); tgt?.dispose() }, { onResult.error(it.message); tgt?.dispose() })
    }
}
