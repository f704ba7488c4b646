/*
 * Sends the app's HTTP requests on a pool of daemon worker threads and hands each outcome back on
 * the main looper. GET builds its URL from the app ID and encoded query pairs, and both POST forms
 * encode their fields as a form body. All three go through request, which records its Future in
 * tasks so that cancelAll can stop it, and a request cancelled before it finishes reaches neither
 * receive nor error. appID, lat and lon are shared state set from outside (the coordinates by
 * LocationCoordinator), and one instance is created lazily by getInstance.
 */
package com.norvario.core.base.coordinators

import android.os.Handler
import android.os.Looper
import android.util.Pair
import com.norvario.core.kmodels.SocialMediaComboFeed
import com.norvario.core.models.AdsFeed
import com.norvario.core.models.BlogItem
import com.norvario.core.models.ConferenceBoothFeed
import com.norvario.core.models.EmergencyInfoFeed
import com.norvario.core.models.GalleryFeed
import com.norvario.core.models.NarcanFeed
import com.norvario.core.models.PreparednessFeed
import com.norvario.core.models.Reminder
import com.norvario.core.models.SliderFeed
import com.norvario.core.models.WellnessCheckFeed
import com.norvario.core.transactions.ReturnDelegate
import com.squareup.moshi.Json
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The app's requests to its back end: GET and POST with the app ID, delivering the response body
 * (or the failure) on the UI thread, and the Retrofit API of the feed controllers.
 */
class APICoordinator private constructor() {

    /**
     * Read by GET when no appIDOverride is passed, and by getHashAndTime at call time, so it must
     * be set before requests are signed.
     */
    var appID: String = ""
    /**
     * Latest coordinates, written by LocationCoordinator.update; they stay 0.0 until a fix
     * arrives.
     */
    var lat: Double = 0.0
    var lon: Double = 0.0

    /**
     * A cached pool gives each request an idle or new thread named "api"; daemon threads do not
     * keep the process alive.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r, "api").also { it.isDaemon = true } }
    /**
     * A synchronized list of unfinished requests: each is added on submit and removes itself when
     * done, so cancelAll only reaches those still running.
     */
    private val tasks = java.util.Vector<Future<*>>()
    private val main = Handler(Looper.getMainLooper())

    /**
     * A hash of the app ID and the current time (epoch seconds), and that time, to sign requests
     * as &hash=...&time=...
     */
    fun getHashAndTime(): Pair<String, Long> {
        // Whole seconds, e.g. 12345678 ms becomes 12345; the same value is returned beside the
        // hash so both refer to one second.
        val time = System.currentTimeMillis() / 1000
        // The digest covers the app ID directly followed by the seconds as UTF-8, e.g. ID "abc" at
        // 12345 hashes "abc12345".
        val digest = MessageDigest.getInstance("SHA-256").digest("$appID$time".toByteArray())
        // Each of the 32 digest bytes becomes two lowercase hex digits, giving 64 characters.
        return Pair(digest.joinToString("") { "%02x".format(it) }, time)
    }

    /**
     * GETs the URL with the app ID (appIDOverride when given) and the query parameters. A URL
     * ending in "=" takes the app ID as that parameter's value.
     */
    fun GET(url: String, delegate: ReturnDelegate<String>, header: Pair<String, String>?,
            queryParams: List<Pair<String, String>>?, appIDOverride: String?) {
        // The ID is URL-encoded, so a space or '&' in it cannot split the query.
        val id = encode(appIDOverride ?: appID)
        val full = StringBuilder(url)
        // Three cases: "…?city=" becomes "…?city=ID", "…/feed" becomes "…/feed?appID=ID", and
        // "…/feed?x=1" becomes "…/feed?x=1&appID=ID".
        if (url.endsWith("=")) full.append(id) else full.append(if (url.contains("?")) "&" else "?").append("appID=").append(id)
        // Extra pairs are joined with '&', relying on the URL already carrying a query; names and
        // values are each encoded.
        queryParams?.forEach { full.append("&").append(encode(it.first)).append("=").append(encode(it.second)) }
        request("GET", full.toString(), delegate, header, null)
    }

    /**
     * POSTs the form fields to baseUrl + path.
     */
    fun POST(baseUrl: String, path: String, delegate: ReturnDelegate<String>, vararg formFields: Pair<String, String>) {
        // baseUrl and path are joined exactly as given, so one of them must supply the slash.
        request("POST", baseUrl + path, delegate, null, form(formFields.toList()))
    }

    /**
     * POSTs the form parameters to the URL with a header.
     */
    fun POST(url: String, delegate: ReturnDelegate<String>, header: Pair<String, String>?, params: List<Pair<String, String>>?) {
        // A null list still sends a POST with an empty form body and the form content type.
        request("POST", url, delegate, header, form(params ?: listOf()))
    }

    fun cancelAll() {
        // cancel(true) interrupts a running worker, and the worker then finds isCancelled true and
        // posts nothing.
        tasks.forEach { it.cancel(true) }
        tasks.clear()
    }

    /**
     * Null values become empty, e.g. (name, null) and (q, "a b") give "name=&q=a+b".
     */
    private fun form(fields: List<Pair<String, String>>) =
        fields.joinToString("&") { encode(it.first) + "=" + encode(it.second ?: "") }

    private fun encode(s: String?) = URLEncoder.encode(s ?: "", "UTF-8")

    private fun request(method: String, url: String, delegate: ReturnDelegate<String>, header: Pair<String, String>?, body: String?) {
        // Declared before submit so that the worker can find its own Future for the cancel check
        // and for removal.
        var task: Future<*>? = null
        task = executor.submit {
            var result: String? = null
            var failure: String? = null
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = method
                // 15 s to connect and 30 s per read; a timeout is an IOException and ends in
                // error.
                connection.connectTimeout = 15000
                connection.readTimeout = 30000
                if (header != null) connection.setRequestProperty(header.first, header.second)
                // Only the POST paths pass a body; sending one turns on output and marks it as a
                // form.
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    // use closes the output stream before the response code is read, which
                    // completes the upload.
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                val code = connection.responseCode
                // Any status from 400 up is reported without reading the error body, e.g. 404
                // reaches error as "HTTP 404".
                if (code >= 400) {
                    failure = "HTTP $code"
                } else {
                    // The body is read in full and decoded as UTF-8.
                    result = connection.inputStream.use { String(it.readBytes()) }
                }
                connection.disconnect()
            } catch (e: IOException) {
                // Only IOException is caught; its message, or its text when there is no message,
                // goes to error.
                failure = e.message ?: e.toString()
            }
            // Checked after the transfer, so a cancelAll made during it still suppresses the
            // callback.
            val cancelled = task?.isCancelled == true
            tasks.remove(task)
            if (!cancelled && !Thread.currentThread().isInterrupted) {
                // When posted, exactly one of error and receive runs on the main thread.
                main.post { if (failure != null) delegate.error(failure) else delegate.receive(result) }
            }
        }
        tasks.add(task)
    }

    /**
     * Retrofit API of the feed controllers. The endpoint fills the public/{endpoint} path.
     */
    interface API : com.norvario.core.kmodels.API, com.norvario.core.manifest.kmodels.API {
        @GET("public/{endpoint}")
        fun getNarcanFeed(@Path("endpoint") endpoint: String): Observable<NarcanFeed>

        @GET("public/{endpoint}")
        fun getEmergencyInfoFeed(@Path("endpoint") endpoint: String): Observable<EmergencyInfoFeed>

        @GET("public/{endpoint}")
        fun getPreparednessFeed(@Path("endpoint") endpoint: String): Observable<PreparednessFeed>

        @GET("public/{endpoint}")
        fun getSliderFeed(@Path("endpoint") endpoint: String): Observable<SliderFeed>

        @GET("public/{endpoint}")
        fun getAdsFeed(@Path("endpoint") endpoint: String): Observable<AdsFeed>

        @GET("public/{endpoint}")
        fun getPage(@Path("endpoint") endpoint: String): Observable<BlogItem>

        @GET("public/{endpoint}")
        fun getSocialMediaFeed(@Path("endpoint") endpoint: String): Observable<SocialMediaComboFeed>

        @GET("public/{endpoint}")
        fun getRemindersFeed(@Path("endpoint") endpoint: String): Observable<Reminder>

        @GET("public/{endpoint}")
        fun getConferenceBoothFeed(@Path("endpoint") endpoint: String): Observable<ConferenceBoothFeed>

        @GET("public/{endpoint}")
        fun getGalleryFeed(@Path("endpoint") endpoint: String): Observable<GalleryFeed>

        @GET("public/{endpoint}")
        fun getWellnessCheckFeed(@Path("endpoint") endpoint: String): Observable<WellnessCheckFeed>

        /**
         * The JSON comes back untyped, as Any.
         */
        @GET("public/{endpoint}")
        fun getBlogItems(@Path("endpoint") endpoint: String): Observable<Any>

        /**
         * Unlike the others, this has no public/ prefix.
         */
        @GET("{endpoint}")
        fun getRTJBBlogItems(@Path("endpoint") endpoint: String): Observable<Any>
    }

    /**
     * Wraps the "data" field of a response
     */
    data class Internal<T> (

        @Json(name = "data")
        val data: T

    )

    companion object {
        private var instance: APICoordinator? = null

        @JvmStatic
        fun getInstance(): APICoordinator {
            // Created on first use; every later caller gets the same object, so appID and the
            // coordinates are shared app-wide.
            if (instance == null) instance = APICoordinator()
            return instance!!
        }
    }
}
