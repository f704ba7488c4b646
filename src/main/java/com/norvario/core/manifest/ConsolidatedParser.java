/*
 * Downloads a JSON array of blog entries from a link and turns each BlogItem into an OCVItem,
 * keeping the array order. The static parse builds the parser and starts it on the thread pool.
 * The instance parse builds a Moshi instance with two custom adapters, reads the body returned by
 * download with the progress delegate, and returns the items.
 */
package com.norvario.core.manifest;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.AnyBlogExtraMoshiAdapter;
import com.norvario.core.models.BlogItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.StringArrayListMoshiAdapter;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Downloads the app's consolidated search data, a JSON array of blog entries and pages, into
 * OCVItems. The fraction downloaded (0 to 1) goes to the progress delegate on the worker thread.
 */
public class ConsolidatedParser extends BaseParser<OCVItem> {
    private final ValueDelegate<Float> progress;

    /**
     * Private: only the static parse creates instances, with no pre or post delegates.
     */
    private ConsolidatedParser(@NonNull ReturnDelegate<Vector<OCVItem>> onFinish, String link, ValueDelegate<Float> progress) {
        super(null, null, onFinish, link);
        this.progress = progress;
    }

    @Override
    protected Vector<OCVItem> parse(String link) {
        // Moshi consults factories in the order they are added, so the two custom adapters win
        // over KotlinJsonAdapterFactory for the types they handle.
        Moshi moshi = new Moshi.Builder().add(new AnyBlogExtraMoshiAdapter()).add(new StringArrayListMoshiAdapter()).add(new KotlinJsonAdapterFactory()).build();
        // Types.newParameterizedType is needed because List<BlogItem> cannot be named as a class
        // literal.
        JsonAdapter<List<BlogItem>> adapter = moshi.adapter(Types.newParameterizedType(List.class, BlogItem.class));
        Vector<OCVItem> items = new Vector<>();
        try {
            for (BlogItem entry : adapter.fromJson(download(link, progress))) items.add(new OCVItem(entry));
        } catch (IOException e) {
            // IOException covers a failed download and, through Moshi's JsonEncodingException,
            // malformed JSON; a JsonDataException from a type mismatch is unchecked and is not
            // caught here.
            throw new IllegalStateException("Could not read " + link + ": " + e.getMessage(), e);
        }
        return items;
    }

    public static void parse(ReturnDelegate<Vector<OCVItem>> onFinish, String link, ValueDelegate<Float> progress) {
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queuing behind them.
        new ConsolidatedParser(onFinish, link, progress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
