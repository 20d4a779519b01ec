/*
 * Applies a per-uid firewall rule for a network type through the system network management
 * service, then reports the applied rule back through the caller's message.
 */
package net.jalrorex;

import android.os.Message;
import android.os.ServiceManager;
import android.util.Log;

import com.oplus.network.IOplusNetworkManagementService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NetworkControlModel implements NetdCommandHandler {
    private IOplusNetworkManagementService networkManager;

    private void logDebug(String tag) {
        Log.d("OplusNetworkControlModel", tag);
    }

    @Override
    public void parseNetdCmd(int type, int uid, int rule, Message message) {
        logDebug("netdCmdParse type :" + type + ",uid:" + uid + ",rule:" + rule);
        // The service is looked up again on every call, overwriting the field; the result is null
        // when nothing is registered under that name.
        networkManager = IOplusNetworkManagementService.Stub.asInterface(ServiceManager.getService("oplusnetworkmanagement"));
        if (networkManager != null) {
            Class managerClass = networkManager.getClass();
            try {
                // The firewall method is not part of the public interface, so it is called reflectively
                Method method = managerClass.getDeclaredMethod("setFirewallUidRuleForNetworkType", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE});
                method.invoke(networkManager, new Object[]{Integer.valueOf(type), Integer.valueOf(uid), Integer.valueOf(rule)});
                // The message is sent only after invoke returns normally, with arg1 set to the
                // rule, so rule 1 arrives as arg1 == 1; if any reflection step throws, the stack
                // trace is printed and no reply is sent.
                if (message != null) {
                    message.arg1 = rule;
                    message.sendToTarget();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                e3.printStackTrace();
            }
        } else {
            logDebug("netdCmdParse mNetworkManager is null");
        }
    }
}
