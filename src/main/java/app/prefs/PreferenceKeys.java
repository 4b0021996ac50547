/*
 * Classifies preference keys: one check names the keys that clearUnprotected keeps, the other
 * picks the only key whose string value AppPrefs encrypts.
 */
package app.prefs;

import android.text.TextUtils;

public class PreferenceKeys {
    // Keys that are kept when the preferences are cleared.
    static boolean isEncryptedKey(String str) {
        // Null or empty keys are never kept, and this check also keeps null out of the switch,
        // which would throw on it.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        switch (str) {
            case "use_disaster_push":
            case "InsuranceDetailAuthstatus":
            case "HideMenu":
            case "ShowReward":
            case "DeviceIdUpdateFlg":
            case "NotificationSettingCompleted":
            case "LoginStatus":
            case "SendCurrentLocation":
            case "RegisteredDeviceId":
            case "Notified_system_token":
            case "system_token":
            case "LastSysID":
            case "Seed":
            case "use_current_location":
            case "SysID":
            case "LoginType":
            case "versioncode":
            case "pushDialogClose":
            case "DeviceId":
            case "IdSaveCheck":
            case "LocationTextContent":
            case "Edited":
                return true;
            default:
                return false;
        }
    }

    static boolean isLocationKey(String str) {
        // Only the exact "LocationTextContent" matches; a null key throws here because equals is
        // called on it.
        if (!str.equals("LocationTextContent")) {
            return false;
        }
        return true;
    }
}
