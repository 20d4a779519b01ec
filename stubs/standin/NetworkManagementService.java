// Stand-in for the vendor network management service; not the real one.
package standin;

import com.oplus.network.IOplusNetworkManagementService;

/** The "oplusnetworkmanagement" service: keeps the firewall rules that the app sets. */
public class NetworkManagementService extends IOplusNetworkManagementService.Stub {
    /** Called by reflection: the rule for an app's uid on a network type. */
    public void setFirewallUidRuleForNetworkType(int type, int uid, int rule) {
        StandInModem.get().put("firewall:" + type + ":" + uid, rule);
    }
}
