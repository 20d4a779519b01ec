package app.drawable;

import android.content.res.Resources;

/**
 * The form of {@link ConditionStatus} for API 21 and later.
 */
class ConditionStatusApi21 extends ConditionStatus {
    /**
     * Adds nothing: all behaviour comes from ConditionStatus.
     */
    ConditionStatusApi21(TintDrawableState state, Resources resources) {
        super(state, resources);
    }
}
