/*
 * Fetches a Reminder through the API on RxJava's io scheduler and delivers it to onResult on the
 * main thread, or null if the request fails.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.Reminder
import com.norvario.core.transactions.ReturnDelegate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ReminderController(mAct : CoordinatorActivity) : Controller<Reminder>(mAct) {
    override fun download(feed : String, onResult : ReturnDelegate<Reminder>) {
        var tgt : Disposable? = null

        // The feed must contain "/public/": "base/public/r/2" gives url "base/" and endpoint
        // "r/2"; otherwise substring or the [1] lookup throws.
        val url = feed.substring(0, feed.indexOf("public/"))
        val endpoint = feed.split("/public/")[1]
        tgt = getRetrofit(url).create(APICoordinator.API::class.java).getRemindersFeed(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ onResult.receive(it); tgt?.dispose() }, { onResult.receive(null); tgt?.dispose() })
    }
}
