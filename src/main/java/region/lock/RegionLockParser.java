/*
 * Copies the string fields of a Bundle into a new RegionLockState, returning null when the Bundle
 * is null.
 */
package region.lock;

import android.os.Bundle;

public class RegionLockParser {
    public static RegionLockState parse(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        RegionLockState result = new RegionLockState();
        result.setBrand(bundle.getString("brand"));
        result.setMajorVersion(bundle.getString("major_version"));
        result.setMinorVersion(bundle.getString("minor_version"));
        result.setRegion(bundle.getString("region"));
        result.setState(bundle.getString("state"));
        result.setOperator(bundle.getString("operator"));
        result.setOperationType(bundle.getString("operation_type"));
        result.setRandomString(bundle.getString("random_string"));
        result.setPolicyBitmask(bundle.getString("policy_bitmask"));
        String blacklist = bundle.getString("blacklist_mcc");
        result.setBlacklistMcc(blacklist);
        // The length passed on is the character count divided by 6, truncated and cast through
        // short; for example, 13 characters give 2, and a missing key gives 0.
        result.setBlacklistMccLength(blacklist == null ? 0 : (int) (short) (blacklist.length() / 6));
        String reserve = bundle.getString("reserve_data");
        result.setReserveData(reserve);
        // Here two hex characters make one byte, so 10 characters give 5.
        result.setReserveDataLength(reserve != null ? (int) (short) (reserve.length() / 2) : 0);
        result.setSignature(bundle.getString("signature"));
        return result;
    }
}
