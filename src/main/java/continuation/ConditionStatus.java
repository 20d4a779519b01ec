package continuation;

/**
 * A suspended computation that resumes with a value of type T.
 */
public interface ConditionStatus<T> {
}
