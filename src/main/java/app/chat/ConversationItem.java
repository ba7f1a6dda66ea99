package app.chat;

import java.util.Calendar;
import java.util.UUID;

/**
 * A list row for one conversation. All text fields start empty so callers can read them without
 * null checks.
 */
public class ConversationItem {

    public String id;
    public String text;
    public String displayName;
    public String avatarUrl;
    public String subtitle;
    public String lastMessage;
    public int unreadCount;
    public boolean pinned;
    public boolean muted;
    public boolean archived;
    public Calendar createdAt;

    public ConversationItem() {
        // A fresh random id for every instance, so two new items never compare equal by id.
        this.id = UUID.randomUUID().toString();
        this.text = "";
        this.displayName = "";
        this.avatarUrl = "";
        this.subtitle = "";
        this.lastMessage = "";
        this.unreadCount = 0;
        this.pinned = false;
        this.muted = false;
        this.archived = false;
        // Uses the device time zone, unlike the UTC calendars used for chat history.
        this.createdAt = Calendar.getInstance();
    }

    /**
     * Uses displayName when it is set. Otherwise it uses the first 18 characters of text, so a
     * 25-character text is cut to 18. text must be non-null here.
     */
    public String getTitle() {
        if (this.displayName == null || this.displayName.equals("")) {
            if (this.text.length() > 18) {
                return this.text.substring(0, 18);
            } else {
                return this.text;
            }
        } else {
            return this.displayName;
        }
    }

    public boolean hasAvatar() {
        return this.avatarUrl != null && !this.avatarUrl.equals("");
    }
}
