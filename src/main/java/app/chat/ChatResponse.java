package app.chat;

import java.util.Calendar;
import java.util.UUID;

/**
 * One parsed chat message or status. All text fields start empty so callers can read them without
 * null checks.
 */
public class ChatResponse {

    public String messageId;
    public String userId;
    public String username;
    public String photoUrl;
    public String message;
    public String replyTo;
    public int totalReplies;
    public boolean fromOthers;
    public boolean isConnected;
    public boolean delivered;
    public Calendar receivedAt;

    public ChatResponse() {
        // A fresh random id for every instance, so two new items never compare equal by id.
        this.messageId = UUID.randomUUID().toString();
        this.userId = "";
        this.username = "";
        this.photoUrl = "";
        this.message = "";
        this.replyTo = "";
        this.totalReplies = 0;
        this.fromOthers = false;
        this.isConnected = false;
        this.delivered = false;
        // Uses the device time zone, unlike the UTC calendars used for chat history.
        this.receivedAt = Calendar.getInstance();
    }

    /**
     * Uses username when it is set. Otherwise it uses the first 18 characters of userId, so a
     * 25-character id is cut to 18. userId must be non-null here.
     */
    public String getDisplayName() {
        if (this.username == null || this.username.equals("")) {
            if (this.userId.length() > 18) {
                return this.userId.substring(0, 18);
            } else {
                return this.userId;
            }
        } else {
            return this.username;
        }
    }

    public boolean hasAvatar() {
        return this.photoUrl != null && !this.photoUrl.equals("");
    }

    /**
     * Only a response with message text becomes a list row.
     */
    public boolean isValid() {
        return this.message != null && !this.message.equals("");
    }
}
