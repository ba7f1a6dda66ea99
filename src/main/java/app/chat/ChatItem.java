package app.chat;

import java.util.Calendar;

/**
 * One row of the chat list, built by ChatAdapter.addMessage from a ChatResponse.
 */
public class ChatItem {

    public String timeText;
    public String replyTo;
    public String messageId;
    public String userName;
    public String message;
    public String photoUrl;
    public int replies;
    public Calendar receivedAt;
    public boolean fromOthers;
    public boolean delivered;

    /**
     * message, photoUrl and receivedAt stay null; all other strings start empty.
     */
    public ChatItem() {
        this.timeText = "";
        this.replyTo = "";
        this.messageId = "";
        this.userName = "";
        this.replies = 0;
        this.fromOthers = false;
        this.delivered = false;
    }
}
