package garranor;

import android.os.Bundle;

/**
 * Hook from model to presenter. The Bundle carries result and isLock.
 */
public interface GarraNorCallback {
   void onResult(Bundle bundle);
}
