package garranor;

import android.os.Bundle;

/**
 * Receives the model's result Bundle, forwarded unchanged by the presenter.
 */
public interface GarraNorListener {
   void onResult(Bundle bundle);
}
