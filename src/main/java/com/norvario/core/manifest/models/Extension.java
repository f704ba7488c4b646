/*
 * Holds a key plus one of three payloads chosen by constructor: a drawable resource, a Delegate to
 * run, or a ReturnDelegate that receives a parent view and manifest pair. The other delegate
 * fields stay null, and build and execute call their delegate directly, so each works only on an
 * instance made with the matching constructor.
 */
package com.norvario.core.manifest.models;

import android.util.Pair;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;

import com.norvario.core.models.Manifest;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.Serializable;

public class Extension implements Serializable {
    private String key;
    private @DrawableRes
    int resource;
    private Delegate function;
    private ReturnDelegate<Pair<ViewGroup, Manifest>> build;


    public Extension(String key, @DrawableRes int resource){
        this.key=key;
        this.resource=resource;
    }

    public Extension(String key, Delegate function){
        this.key=key;
        this.function=function;
    }

    public Extension(String key, ReturnDelegate<Pair<ViewGroup, Manifest>> function){
        this.key=key;
        this.build=function;
    }

    public void build(Manifest m, ViewGroup parent){
        build.receive(new Pair<>(parent,m));
    }

    public void execute(){
        function.execute();
    }

    public String getKey(){
        return key;
    }

    public int getResource(){
        return resource;
    }

    public Delegate getDelegate(){
        return function;
    }
}
