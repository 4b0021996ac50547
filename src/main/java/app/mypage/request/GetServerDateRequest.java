/*
 * Describes a POST call that fetches a date-time string from the server and keeps it in a
 * serializable holder. The ApiRequest base uses the getters to make the call. onResponse logs the
 * raw body, handleResponse checks the status, and parseDateTime copies the datetime field into
 * dateHolder. Callers read the value through getDateHolder once the response has been handled.
 */
package app.mypage.request;

import android.content.Context;

import api.ApiRequest;
import app.util.DisasterLog;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public final class GetServerDateRequest extends ApiRequest {
    /**
     * The holder is created up front, so getDateHolder never returns null. Its datetime stays null
     * until a 200 reply with a non-null datetime field is parsed.
     */
    private DateTimeHolder dateHolder = new DateTimeHolder();
    
    public static final class DateTimeHolder implements Serializable {
        private String datetime;
        
        public final String getDatetime() {
            return datetime;
        }
        
        public final void setDatetime(String datetime) {
            this.datetime = datetime;
        }
    }
    
    public GetServerDateRequest(Context context) {
        super(context);
    }
    
    @Override
    public String getUrl() {
        return "https://api.example/mfa_mypage/mypage_app_api/datetime";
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
        // A new empty map is returned, so this request adds no headers of its own.
        return new HashMap<>();
    }
    
    private void handleResponse(String response) {
        // Only status 200 is parsed. For example, a 500 is logged as "Http error status[500]" and
        // the holder keeps its previous value.
        if (this.getStatusCode() == 200) {
            this.parseDateTime(response);
        } else {
            String tag = "GetServerDateRequest";
            String message = "Http error status[" + this.getStatusCode() + "]";
            DisasterLog.logErrorWithTag(tag, message);
        }
    }
    
    private void parseDateTime(String response) {
        if (response == null) {
            return;
        } else {
            try {
                JSONObject json = new JSONObject(response);
                // A missing key and an explicit JSON null are both skipped, so either one leaves
                // the holder's previous value in place.
                if (json.has("datetime") && !json.isNull("datetime")) {
                    String datetime = json.getString("datetime");
                    this.dateHolder.setDatetime(datetime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onResponse(String response) {
        String tag = "GetServerDateRequest";
        DisasterLog.logDebugWithTag(tag, response);
        
        handleResponse(response);
    }
    
    public final GetServerDateRequest.DateTimeHolder getDateHolder() {
        return this.dateHolder;
    }
    
    public static final GetServerDateRequest.Companion Companion = new GetServerDateRequest.Companion();
    
    public static final class Companion {
        
        private Companion() {
        }
    }
}
