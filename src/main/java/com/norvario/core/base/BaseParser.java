package com.norvario.core.base;

import android.os.AsyncTask;

import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * A feed parser run off the UI thread. The source is a URL to download or the JSON itself.
 * onPreExecute runs on the UI thread before, doInBackground on the worker before parsing, and the
 * result (or the failure's message) reaches onPostExecute on the UI thread.
 */
public abstract class BaseParser<T> extends AsyncTask<Void, Void, Vector<T>> {

    private final Delegate onPreExecute;
    private final Delegate doInBackground;
    private final ReturnDelegate<Vector<T>> onPostExecute;
    private final String source;
    private String failure = null;

    public BaseParser(Delegate onPreExecute, Delegate doInBackground, ReturnDelegate<Vector<T>> onPostExecute, String source) {
        this.onPreExecute = onPreExecute;
        this.doInBackground = doInBackground;
        this.onPostExecute = onPostExecute;
        this.source = source;
    }

    protected abstract Vector<T> parse(String source);

    @Override
    protected void onPreExecute() {
        if (onPreExecute != null) onPreExecute.execute();
    }

    @Override
    protected Vector<T> doInBackground(Void... voids) {
        try {
            if (doInBackground != null) doInBackground.execute();
            return parse(source);
        } catch (Exception e) {
            failure = e.getMessage() != null ? e.getMessage() : e.toString();
            OCVLog.e("OCV - Parse Error", getClass().getSimpleName() + ": " + failure);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Vector<T> result) {
        if (onPostExecute == null) return;
        if (failure != null) {
            onPostExecute.error(failure);
        } else {
            onPostExecute.receive(result);
        }
    }

    /**
     * The text of the source: downloaded when it is a URL, otherwise the source itself.
     *
     * @throws IllegalStateException when the download fails
     */
    protected String getSourceString(String urlOrJson) {
        if (urlOrJson == null || !urlOrJson.trim().matches("(?i)^https?://.*")) {
            return urlOrJson;
        }
        try {
            return download(urlOrJson.trim());
        } catch (IOException e) {
            throw new IllegalStateException("Could not download " + urlOrJson + ": " + e.getMessage(), e);
        }
    }

    public static String download(String url) throws IOException {
        return download(url, null);
    }

    /**
     * The text at the URL; the fraction read so far (0 to 1) goes to progress, when given, as it
     * arrives (only the end when the server does not give the length).
     */
    public static String download(String url, ValueDelegate<Float> progress) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                float length = connection.getContentLength();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    if (progress != null && length > 0) progress.execute(Math.min(1f, out.size() / length));
                }
                if (progress != null) progress.execute(1f);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
