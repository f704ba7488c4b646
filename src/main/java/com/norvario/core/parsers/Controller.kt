/*
 * Base class for the feed controllers. Each controller builds a Retrofit instance from a base URL,
 * with a shared caching OkHttp client and a Moshi converter, and implements download to fetch and
 * decode its feed. An interceptor checks connectivity per request: online requests accept cached
 * copies up to 5 seconds old, while offline requests are served only from cache, up to a week
 * stale.
 */
package com.norvario.core.parsers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.AnyBlogExtraMoshiAdapter
import com.norvario.core.models.ColorAdapter
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File
import java.io.IOException
import java.util.Date
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

abstract class Controller<T>(val mAct: CoordinatorActivity) {
    companion object {
        // The client whose cache and connection pool every controller shares: OkHttp wants one
        // Cache per directory.
        private var shared: OkHttpClient? = null
    }

    /**
     * This is a getter, so every access builds a new Moshi with Kotlin reflection, RFC 3339 dates
     * and the app's own adapters.
     */
    protected val moshi: Moshi
        get() = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .add(Date::class.java, Rfc3339DateJsonAdapter())
            .add(ColorAdapter())
            .add(AnyBlogExtraMoshiAdapter())
            .add(StringArrayListMoshiAdapter())
            .build()

    protected fun hasConnection(): Boolean {
        val cm = mAct.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        // No active network counts as offline.
        return activeNetwork?.isConnected ?: false
    }

    protected fun getClient(cacheDir: File): OkHttpClient {
        // 10 MiB: 10 * 1024 * 1024 = 10485760 bytes.
        val cacheSize = 10 * 1024 * 1024

        // Each call adds its interceptor to the shared client, whose one Cache is kept while the
        // directory stays the same.
        val base = shared?.takeIf { it.cache()?.directory() == cacheDir }
            ?: OkHttpClient.Builder().cache(Cache(cacheDir, cacheSize.toLong())).build().also { shared = it }
        // newBuilder keeps the base client's cache and connection pool, so each returned client
        // differs only by this interceptor.
        return base.newBuilder()
            .addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept (chain: Interceptor.Chain): Response? {
                    val originalRequest = chain.request()
                    val cacheRequest: Request

                    if (hasConnection()) {
                        cacheRequest = originalRequest.newBuilder()
                            .header("Cache-Control", "public, max-age=5") // 5s
                            .build()
                    } else {
                        // Offline, only-if-cached makes OkHttp answer from cache up to 604800
                        // seconds stale, or with a 504 when nothing usable is stored.
                        cacheRequest = originalRequest.newBuilder()
                            .header("Cache-Control", "public, only-if-cached, max-stale=604800") // 1 week
                            .build()
                    }

                    return chain.proceed(cacheRequest)
                }
            })
            .build()
    }

    /**
     * A new Retrofit is built on every call, and Retrofit rejects a base URL whose path does not
     * end in "/".
     */
    protected fun getRetrofit(base: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(base)
            .client(getClient(mAct.cacheDir))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    abstract fun download(feed: String, onResult: ReturnDelegate<T>)
}
