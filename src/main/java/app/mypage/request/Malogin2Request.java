/*
 * Sends a login id and password as a JSON POST body and copies result, status, user_id and
 * iwm_info from the reply into a LoginResultHolder. The ApiRequest base drives the call through
 * the overridden getters. onResponse logs the raw reply, and handleResponse passes it to
 * parseResult only on status 200. Callers then read the filled holder through getResultHolder.
 */
package app.mypage.request;

import android.content.Context;

import api.ApiRequest;
import app.util.DisasterLog;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class Malogin2Request extends ApiRequest {
    private final Context context;
    private final String loginId;
    private final String password;
    /**
     * The holder is created in the constructor and filled in place by parseResult, so a caller
     * holding it sees later updates.
     */
    private LoginResultHolder resultHolder;

    public Malogin2Request(Context context, String loginId, String password) {
        super(context);
        this.context = context;
        this.loginId = loginId;
        this.password = password;
        this.resultHolder = new LoginResultHolder();
    }

    @Override
    public String getUrl() {
        return "https://api.example/mfa_mypage/customer_rp/MY/webapi/unauth/v1/getauthinfo";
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
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // Every call builds a new map with this one fixed route header.
        headers.put("x-req-route", "MypageMb");
        return headers;
    }

    @Override
    public JSONObject getBody() {
        // A new object is built on each call. JSONObject.put with a null value removes the key
        // instead of failing, so a null loginId or password simply leaves that key out of the
        // body.
        JSONObject body = new JSONObject();
        try {
            body.put("login_id", loginId);
            body.put("password", password);
        } catch (JSONException e) {
            // On a JSONException the method returns null instead of a partly filled body.
            body = null;
        }
        return body;
    }

    @Override
    public int getReadTimeout() {
        // These overrides replace the base class timeouts, with the same 60000 used for read and
        // connect.
        return 60000;
    }

    @Override
    public int getConnectTimeout() {
        return 60000;
    }

    private void handleResponse(String response) {
        // Any status other than 200 is only logged, and the holder is left untouched.
        if (this.getStatusCode() == 200) {
            this.parseResult(response);
        } else {
            String tag = "Malogin2Request";
            String message = "Http error status[" + this.getStatusCode() + "]";
            DisasterLog.logErrorWithTag(tag, message);
        }
    }

    private void parseResult(String response) {
        if (response == null) {
            return;
        } else {
            try {
                JSONObject json = new JSONObject(response);
                // Each field is checked on its own with has and isNull, so a reply that lacks some
                // fields still fills the others. Missing fields stay null on a new request.
                if (json.has("result") && !json.isNull("result")) {
                    String result = json.getString("result");
                    this.resultHolder.setResult(result);
                }

                if (json.has("status") && !json.isNull("status")) {
                    String status = json.getString("status");
                    this.resultHolder.setStatus(status);
                }

                if (json.has("user_id") && !json.isNull("user_id")) {
                    String userId = json.getString("user_id");
                    this.resultHolder.setUserId(userId);
                }

                if (json.has("iwm_info") && !json.isNull("iwm_info")) {
                    String iwmInfo = json.getString("iwm_info");
                    this.resultHolder.setIwmInfo(iwmInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResponse(String response) {
        DisasterLog.logDebugWithTag("Malogin2Request", response);
        handleResponse(response);
    }

    public final LoginResultHolder getResultHolder() {
        return this.resultHolder;
    }

    /**
     * Plain serializable value object. Its setters are called only from parseResult, once per
     * field present in a 200 reply.
     */
    public static final class LoginResultHolder implements Serializable {
        private String result;
        private String status;
        private String userId;
        private String iwmInfo;

        public final String getIwmInfo() {
            return this.iwmInfo;
        }

        public final String getResult() {
            return this.result;
        }

        public final String getStatus() {
            return this.status;
        }

        public final String getUserId() {
            return this.userId;
        }

        public final void setIwmInfo(String string) {
            this.iwmInfo = string;
        }

        public final void setResult(String string) {
            this.result = string;
        }

        public final void setStatus(String string) {
            this.status = string;
        }

        public final void setUserId(String string) {
            this.userId = string;
        }
    }

    /**
     * Holds no members, and the private constructor makes this field its only instance.
     */
    public static final Malogin2Request.Companion Companion = new Malogin2Request.Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
