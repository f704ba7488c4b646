/*
 * Fetches blog items using one of two request shapes, chosen from the feed URL's text, and hands
 * the result to onResult on the main thread. Feeds containing "/rtjb/" or an S3 host are split at
 * the last slash and fetched with getRTJBBlogItems. All other feeds are rebuilt under a fixed CDN
 * prefix and fetched with getBlogItems. Either request passes the parsed value, or null on error,
 * to receive and then disposes its own subscription.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BlogController(mAct: CoordinatorActivity) : Controller<Any>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<Any>) {
        var call: Disposable? = null
        if (feed.contains("/rtjb/") || feed.contains("s3.amazonaws.com/")) {
            val params = feed.split("/")
            val baseUrl = feed.substring(0, feed.lastIndexOf("/") + 1)
            val feedUrl = params[6]

            call = getRetrofit(baseUrl).create(APICoordinator.API::class.java)
                .getRTJBBlogItems(feedUrl)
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
        } else {
            val baseUrl: String
            val feedUrl: String

            if (feed.contains("/public/")) {
                baseUrl =
                    "https://cdn.myocv.com/ocvapps/" + feed.split("/")[4] + "/"
                feedUrl =
                    feed.split("/public/")[1]
            } else {
                baseUrl =
                    "https://cdn.myocv.com/ocvapps/" + feed.split("/")[5] + "/"
                feedUrl =
                    "blog_" + feed.split("/")[6] + ".json"
            }

            call = getRetrofit(baseUrl).create(APICoordinator.API::class.java)
                .getBlogItems(feedUrl)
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
}
