/*
 * Downloads the combined social media feed through the API on RxJava's io scheduler and passes it
 * to onResult on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.kmodels.SocialMediaComboFeed
import com.norvario.core.transactions.ReturnDelegate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SocialMediaController(mAct : CoordinatorActivity) : Controller<SocialMediaComboFeed>(mAct) {
    override fun download(feed : String, onResult : ReturnDelegate<SocialMediaComboFeed>) {
        var tgt : Disposable? = null
        // Splitting on "public/" keeps the part before its first occurrence, so url ends with the
        // slash before public; a feed without "/public/" makes the [1] lookup below throw.
        val url = feed.split("public/")[0]
        val endpoint = feed.split("/public/")[1]
        // An error delivers its message to onResult.error.
        tgt = getRetrofit(url).create(APICoordinator.API::class.java).getSocialMediaFeed(endpoint).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ onResult.receive(it); tgt?.dispose() }, { onResult.error(it.message); tgt?.dispose() })
    }
}
