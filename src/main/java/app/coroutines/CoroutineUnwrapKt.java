/*
 * Returns the intercepted form of a continuation when it supports interception, otherwise the
 * continuation itself; a null receiver is rejected by the null check.
 */
package app.coroutines;

import checks.NullChecks;
import continuation.ConditionStatus;
import continuationimpl.InterceptableStatus;

class CoroutineUnwrapKt {

    public static final <T> ConditionStatus<T> unwrapIntercepted(ConditionStatus<? super T> continuation) {
        NullChecks.checkNotNullParameter(continuation, "<this>");
        InterceptableStatus continuationImpl = continuation instanceof InterceptableStatus ? (InterceptableStatus) continuation : null;
        return continuationImpl != null ? (ConditionStatus<T>) continuationImpl.intercepted() : (ConditionStatus<T>) continuation;
    }
}
