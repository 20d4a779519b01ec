/*
 * Public facade: intercepted forwards to CoroutineUnwrapKt.unwrapIntercepted, and getMarker
 * returns the inherited CoroutinesBase marker.
 */
package app.coroutines;

import continuation.ConditionStatus;

public final class CoroutinesKt extends CoroutinesBase {
    public static final <T> ConditionStatus<T> intercepted(ConditionStatus<? super T> continuation) {
        return CoroutineUnwrapKt.unwrapIntercepted(continuation);
    }

    public static Object getMarker() {
        return CoroutinesBase.getMarker();
    }
}
