package com.ad.wrapper;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * A module that AdInstance starts: it gets the app's activity and keys, then its onCreate is
 * called. The modules talk over the bus events, whose messages are built by Rx.
 */
public abstract class Wrapper {
    /**
     * Static, so it outlives any AdInstance. A subscriber hears only what is published after it
     * subscribes. toSerialized makes onNext calls from several threads run one at a time.
     */
    public static final Subject<Map<String, Object>, Map<String, Object>> events =
            PublishSubject.<Map<String, Object>>create().toSerialized();

    protected Activity activity;
    protected JSONObject keysJson;

    public abstract void onCreate(Bundle savedInstanceState);
}
