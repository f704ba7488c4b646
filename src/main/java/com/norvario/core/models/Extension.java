/*
 * Binds a string key to one of three payloads: a drawable resource id, a Delegate to run, or a
 * ReturnDelegate that receives a parent view and a Manifest. Each constructor fills only its own
 * payload. So execute and build need an instance made with the matching constructor, and
 * getResource gives 0 for the other two kinds.
 */
package com.norvario.core.models;

import android.util.Pair;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;

import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.Serializable;

public class Extension implements Serializable {
    private String key;
    @DrawableRes private int resource;
    private Delegate function;
    private ReturnDelegate<Pair<ViewGroup, Manifest>> build;


    public Extension(String key, @DrawableRes int resource) {
        this.key = key;
        this.resource = resource;
    }

    public Extension(String key, Delegate function) {
        this.key = key;
        this.function = function;
    }

    public Extension(String key, ReturnDelegate<Pair<ViewGroup, Manifest>> build) {
        this.key = key;
        this.build = build;
    }


    public void build(Manifest manifest, ViewGroup parent) {
        this.build.receive(new Pair<ViewGroup, Manifest>(parent, manifest));
    }

    public void execute() {
        function.execute();
    }


    public String getKey() {
        return key;
    }

    public int getResource() {
        return resource;
    }

    public Delegate getDelegate() {
        return function;
    }
}
