package request;

import android.content.Context;

import api.ApiRequest;
import app.util.DisasterLog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the app setting used by the forced-update check. A 200 response fills result with
 * app_versions: each key is a version that must update, each value the message to show.
 */
public final class AppSettingRequest extends ApiRequest {
    private AppSettingResult result = null;

    public static final class AppSettingResult {
        private final Map<String, String> appVersions = new LinkedHashMap<>();

        public Map<String, String> getAppVersions() {
            return appVersions;
        }
    }

    public AppSettingRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return "https://api.example/mfa_mypage/mypage_app_api/appsetting";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public void onResponse(String response) {
        DisasterLog.logDebugWithTag("AppSettingRequest", response);
        if (getStatusCode() != 200 || response == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            AppSettingResult parsed = new AppSettingResult();
            JSONObject versions = json.optJSONObject("app_versions");
            if (versions != null) {
                Iterator<String> keys = versions.keys();
                while (keys.hasNext()) {
                    String version = keys.next();
                    parsed.getAppVersions().put(version, versions.optString(version, ""));
                }
            }
            result = parsed;
        } catch (Exception e) {
            // Leaves result null, which the caller treats as a failed check.
            setError(new ApiError("AppSetting parse error: " + e.getMessage()));
        }
    }

    public AppSettingResult getResult() {
        return result;
    }
}
