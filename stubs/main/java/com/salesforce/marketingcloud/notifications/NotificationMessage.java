package com.salesforce.marketingcloud.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push SDK, which no registry serves: one received push, its data payload and
 * the id of the status-bar notification shown for it. Parcelable, so it can travel in an Intent.
 */
public final class NotificationMessage implements Parcelable {
    private final int notificationId;
    private final HashMap<String, String> payload;

    /** Used by the stand-in's PushMessageManager. */
    public NotificationMessage(int notificationId, Map<String, String> payload) {
        this.notificationId = notificationId;
        this.payload = new HashMap<>(payload);
    }

    public Map<String, String> payload() {
        return payload;
    }

    int notificationId() {
        return notificationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notificationId);
        dest.writeInt(payload.size());
        for (Map.Entry<String, String> entry : payload.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<NotificationMessage> CREATOR = new Creator<NotificationMessage>() {
        @Override
        public NotificationMessage createFromParcel(Parcel in) {
            int notificationId = in.readInt();
            int size = in.readInt();
            Map<String, String> payload = new HashMap<>();
            for (int i = 0; i < size; i++) {
                payload.put(in.readString(), in.readString());
            }
            return new NotificationMessage(notificationId, payload);
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };
}
