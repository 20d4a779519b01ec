package util;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * The NR and SA methods that the telephony extension service offers, read from its interface.
 */
public final class NrCapabilities {
    private static final String EXT_INTERFACE = "com.android.internal.telephony.IOplusTelephonyExt";
    private static NrCapabilities instance;
    private final Set<String> methods = new HashSet<>();

    private NrCapabilities() {
        try {
            // getMethods lists public methods, inherited ones too; only names are kept, so
            // overloads count once.
            for (Method method : Class.forName(EXT_INTERFACE).getMethods()) {
                methods.add(method.getName());
            }
        } catch (ClassNotFoundException e) {
            // Without the interface the set stays empty and every name reads unsupported; the
            // instance is cached, so this is not retried.
            Log.w("NrCapabilities", "no telephony extension interface: " + e);
        }
    }

    public static synchronized NrCapabilities getInstance() {
        if (instance == null) {
            instance = new NrCapabilities();
        }
        return instance;
    }

    public boolean isMethodSupported(String name) {
        return methods.contains(name);
    }
}
