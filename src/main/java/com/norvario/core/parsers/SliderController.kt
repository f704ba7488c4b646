/*
 * Loads the SliderFeed through the API on RxJava's io scheduler and passes the parsed feed to
 * onResult on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.SliderFeed
import com.norvario.core.transactions.ReturnDelegate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SliderController(mAct : CoordinatorActivity) : Controller<SliderFeed>(mAct) {
    override fun download(feed : String, onResult : ReturnDelegate<SliderFeed>) {
        // The callbacks dispose the subscription through tgt; the ?. skips disposal if a callback
        // fires before subscribe's return value is assigned.
        var tgt : Disposable? = null
        val url = feed.substring(0, (feed.indexOf("public/")))
        val endpoint = feed.split("/public/")[1]

        // An error delivers its message to onResult.error.
        tgt = getRetrofit(url).create(APICoordinator.API::class.java).getSliderFeed(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ onResult.receive(it); tgt?.dispose() }, { onResult.error(it.message); tgt?.dispose() })
    }
}
