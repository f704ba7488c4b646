/*
 * Fetches one BlogItem page through the API on RxJava's io scheduler and delivers it to onResult
 * on the main thread, or null if the request fails.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.BlogItem
import com.norvario.core.transactions.ReturnDelegate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PageController(mAct : CoordinatorActivity) : Controller<BlogItem>(mAct) {
    override fun download(feed : String, onResult : ReturnDelegate<BlogItem>) {
        var tgt : Disposable? = null

        // The feed must contain "/public/": "base/public/p/7" gives url "base/" and endpoint
        // "p/7"; without it, substring or the [1] lookup throws.
        val url = feed.substring(0, feed.indexOf("public/"))
        val endpoint = feed.split("/public/")[1]
        tgt = getRetrofit(url).create(APICoordinator.API::class.java).getPage(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ onResult.receive(it); tgt?.dispose() }, { onResult.receive(null); tgt?.dispose() })
    }
}
