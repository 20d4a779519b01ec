package base;

import android.app.Service;

/**
 * Base of the app's services.
 */
public abstract class AbstractService extends Service {
}
