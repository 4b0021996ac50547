/*
 * Sends a login id, password and optional initial screen as a JSON POST body. It copies result,
 * status, user_id, iwm_info and url from the reply into a MaloginResultHolder. The flow matches
 * the other login request: the base uses the getters, onResponse logs, and handleResponse parses
 * only on status 200. Callers read the holder through getResultHolder after the response is
 * handled.
 */
package app.mypage.request;

import android.content.Context;

import api.ApiRequest;
import app.util.DisasterLog;
import app.util.TextUtil;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class MaloginRequest extends ApiRequest {
    private final Context context;
    private final String loginId;
    private final String password;
    private final String initScreen;
    /**
     * The holder is created in the constructor and filled in place, so getResultHolder returns the
     * same instance before and after the response.
     */
    private MaloginRequest.MaloginResultHolder resultHolder;

    public MaloginRequest(Context context, String loginId, String password, String initScreen) {
        super(context);
        this.context = context;
        this.loginId = loginId;
        this.password = password;
        this.initScreen = initScreen;
        this.resultHolder = new MaloginRequest.MaloginResultHolder();
    }

    @Override
    public String getUrl() {
        return "https://api.example/mfa_mypage/customer_rp/MY/webapi/unauth/v1/getmaloginurl";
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
        // A new object is built per call. put with a null loginId or password removes that key
        // instead of throwing.
        JSONObject body = new JSONObject();
        try {
            body.put("login_id", loginId);
            body.put("password", password);

            // init_screen is added only when TextUtil.isNotEmpty accepts initScreen. Otherwise the
            // body carries just the two login keys.
            if (TextUtil.isNotEmpty(initScreen)) {
                body.put("init_screen", initScreen);
            }
        } catch (JSONException e) {
            // A JSONException makes the method return null instead of a partial body.
            body = null;
        }
        return body;
    }

    @Override
    public int getReadTimeout() {
        // These overrides replace the base class timeouts, with 60000 for both read and connect.
        return 60000;
    }

    @Override
    public int getConnectTimeout() {
        return 60000;
    }

    private void handleResponse(String response) {
        // Only status 200 is parsed. For example, a 401 is logged as "Http error status[401]" and
        // leaves every holder field unchanged.
        if (this.getStatusCode() == 200) {
            this.parseResult(response);
        } else {
            String tag = "MaloginRequest";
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
                // Each key is tested on its own for presence and non-null value. A reply with only
                // result and url sets those two and leaves the other three at their earlier
                // values.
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

                // url is the one field this reply adds beyond the four that the other login
                // request reads.
                if (json.has("url") && !json.isNull("url")) {
                    String url = json.getString("url");
                    this.resultHolder.setUrl(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResponse(String response) {
        DisasterLog.logDebugWithTag("MaloginRequest", response);
        handleResponse(response);
    }

    public final MaloginRequest.MaloginResultHolder getResultHolder() {
        return this.resultHolder;
    }

    /**
     * Serializable value object filled field by field by parseResult. A field stays null when the
     * reply omitted it or sent null.
     */
    public static final class MaloginResultHolder implements Serializable {
        private String result;
        private String status;
        private String url;
        private String userId;
        private String iwmInfo;

        public final String getIwmInfo() {
            return this.iwmInfo;
        }

        public final String getResult() {
            return this.result;
        }

        public final String getUrl() {
            return this.url;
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

        public final void setUrl(String string) {
            this.url = string;
        }

        public final void setUserId(String string) {
            this.userId = string;
        }
    }

    /**
     * Holds no members, and the private constructor makes this field its only instance.
     */
    public static final MaloginRequest.Companion Companion = new MaloginRequest.Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
