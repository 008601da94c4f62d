/*
 * Wraps the data bundle of a received push message and reads fields from it by key. A notification
 * is reported only when some key carries one of the two notification prefixes, and its title and
 * body prefer the short prefix. The message id prefers one key and falls back to another.
 * Parceling writes and reads only the bundle, so a round trip keeps every key.
 */
package app.bridge;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** A received push message: its data bundle, with an optional notification part under "gcm.n." or "gcm.notification." keys. */
public final class PushMessage implements Parcelable {
    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            // Uses this class's loader so the bundle's contents can be unpacked when read back.
            return new PushMessage(in.readBundle(PushMessage.class.getClassLoader()));
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    public final Bundle data;

    public PushMessage(Bundle data) {
        this.data = data;
    }

    /**
     * Returns null when no key has either prefix. For example, keys {"gcm.n.title"} give a
     * Notification whose title is set and whose body is null.
     */
    public Notification getNotification() {
        for (String key : data.keySet()) {
            if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                return new Notification(part("title"), part("body"));
            }
        }
        return null;
    }

    /**
     * When both prefixes are set, the short one wins: gcm.n.title beats gcm.notification.title.
     */
    private String part(String name) {
        String value = data.getString("gcm.n." + name);
        return value != null ? value : data.getString("gcm.notification." + name);
    }

    public String getMessageId() {
        String id = data.getString("google.message_id");
        return id != null ? id : data.getString("message_id");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(data);
    }

    public static final class Notification {
        public final String title;
        public final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }
}
