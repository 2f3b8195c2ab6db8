/*
 * Builds and filters the two-key messages carried on the shared bus. publish wraps a name and a
 * value in a fresh HashMap and pushes it with onNext. subscribe returns a view of the bus that
 * holds only messages whose name matches.
 */
package com.ad.wrapper;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.Subject;

/**
 * The bus's messages: a map whose "name" says what happened and whose "value" carries it.
 */
public class Rx {
    private static final String NAME = "name";
    private static final String VALUE = "value";

    public static Observable<Map<String, Object>> subscribe(Subject<Map<String, Object>, Map<String, Object>> bus,
                                                            String name) {
        // A message without a name entry yields null, and name.equals(null) is false, so such a
        // message is dropped.
        return bus.filter(message -> name.equals(message.get(NAME)));
    }

    public static void publish(Subject<Map<String, Object>, Map<String, Object>> bus, String name, Object value) {
        Map<String, Object> message = new HashMap<>();
        message.put(NAME, name);
        message.put(VALUE, value);
        bus.onNext(message);
    }
}
