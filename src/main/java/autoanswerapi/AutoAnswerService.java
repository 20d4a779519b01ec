package autoanswerapi;

import android.os.Handler;

/**
 * A device backend for auto answer. Replies go to the handler: what 1000 answers a query and 1001
 * a set, each with a Bundle holding "result" (0 for success) and, for a query, "keyBoolean"; what
 * 1002 carries the state itself as a Boolean in obj.
 */
public interface AutoAnswerService {
    void queryAutoAnswer(Handler handler);

    void setAutoAnswer(boolean enabled, Handler handler);
}
