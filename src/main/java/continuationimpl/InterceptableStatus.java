package continuationimpl;

import continuation.ConditionStatus;

/**
 * A continuation that can give the form of itself that its dispatcher intercepts.
 */
public interface InterceptableStatus extends ConditionStatus<Object> {
    ConditionStatus<Object> intercepted();
}
