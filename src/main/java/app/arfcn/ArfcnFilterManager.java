/*
 * Picks one ArfcnFilter from a feature flag that is read once when the class loads. It then
 * forwards each call to that filter after mapping the caller's subscription id. With the flag on,
 * NoopArfcnFilter is used. With it off, OplusArfcnFilter is used, which registers a telephony
 * callback when it is built.
 */
package app.arfcn;

import android.content.Context;
import android.os.Message;
import android.telephony.SubscriptionManager;

import util.FeatureFlags;
import app.telephony.SubscriptionUtils;

public class ArfcnFilterManager {

    private static final boolean useNewFilter =  FeatureFlags.useStsManager();
    private ArfcnFilter filter;

    public ArfcnFilterManager(Context context) {
        if(useNewFilter){
            filter = new NoopArfcnFilter();
        }else{
            filter = new OplusArfcnFilter(context);
        }
    }

    public int resolveSubId(int subId){
        int sub = SubscriptionUtils.getSubscriptionId(subId);
        // A MAX_VALUE result falls back to the system default subscription.
        if(sub == Integer.MAX_VALUE){
            return SubscriptionManager.getDefaultSubscriptionId();
        }
        return sub;
    }

    public void clearFilter(){
        filter.clearFilter();
    }

    public void setFilterArfcn(int subId, short arfcn, Message result){
        filter.setFilterArfcn(resolveSubId(subId), arfcn, result);
    }
}
