/*
 * Sends a POST with a JSON body holding only the push type and stores the reply's initScreen and
 * url in a PushInfo that callers read through getInfo. The request's settings come from overridden
 * getters. The response arrives through onResponse, which logs it and parses it only when the
 * status is 200. The PushInfo is created empty in the constructor and changes only during parsing.
 * Its fields therefore stay null until a successful response supplies them.
 */
package app.push;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.util.DisasterLog;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public final class AccidentRequest extends ApiRequest {

    /**
     * Holds no members; it exists only as this static instance.
     */
    public static final AccidentRequest.Companion companion = new AccidentRequest.Companion(null);
    private final Context context;
    private final String pushType;
    /**
     * Filled in place by parseResponse; a later response overwrites only the keys it contains.
     */
    private AccidentRequest.PushInfo info;

    @Override
    public JSONObject getBody() {
        JSONObject body = new JSONObject();

        try {
            body.put("pushType", this.pushType);
        } catch (JSONException e) {
            // A failed put yields a null body instead of a partial one.
            body = null;
        }

        return body;
    }

    @Override
    public int getConnectTimeout() {
        // 60 * 1000 ms, i.e. a 60-second limit, the same as the read timeout.
        return 60 * 1000;
    }

    @Override
    public String getContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // Produces a value such as "android:<appVersion>", using the appVersion field inherited
        // from the superclass.
        headers.put("x-appVersion", String.format("android:%s", appVersion));
        return headers;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.example/mfa_mypage/re_topapi/myp/get-claim-push-info";
    }

    @Override
    public int getReadTimeout() {
        return 60 * 1000;
    }

    @Override
    public void onResponse(String response) {
        DisasterLog.logDebugWithTag("AccidentRequest", response);
        this.handleResponse(response);
    }

    private final void handleResponse(String response) {
        // Any status other than 200 is only logged, so info keeps whatever it held before.
        if (this.getStatusCode() == 200) {
            this.parseResponse(response);
        } else {
            DisasterLog.logErrorWithTag("AccidentRequest", "Http error status[" + this.getStatusCode() + "]");
        }

    }

    private final void parseResponse(String response) {
        if(response == null) {
            return;
        } else {
            try {
                JSONObject resJson = new JSONObject(response);

                String tmp;
                // Both checks skip keys that are missing or explicitly null, leaving the earlier
                // value untouched.
                if(resJson.has("initScreen") && resJson.isNull("initScreen") == false) {
                    tmp = resJson.getString("initScreen");
                    this.info.setInitScreen(tmp);
                }

                if(resJson.has("url") && resJson.isNull("url") == false) {
                    tmp = resJson.getString("url");
                    this.info.setUrl(tmp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final AccidentRequest.PushInfo getInfo() {
        return this.info;
    }


    public AccidentRequest(Context context, String pushType) {
        super(context);
        // Both checks run right after super, so a null argument fails before any field is set.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(pushType, "pushType");
        this.context = context;
        this.pushType = pushType;
        this.info = new AccidentRequest.PushInfo();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this constructor only serves the static field above.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * Both fields are null until a successful response sets them; being Serializable lets the
     * object be stored or passed as a Java-serialized value.
     */
    public static final class PushInfo implements Serializable {
        private String initScreen;
        private String url;

        public final String getInitScreen() {
            return this.initScreen;
        }

        public final String getUrl() {
            return this.url;
        }

        public final void setInitScreen(String initScreen) {
            this.initScreen = initScreen;
        }

        public final void setUrl(String url) {
            this.url = url;
        }
    }
}
