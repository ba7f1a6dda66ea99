package app.store;

/**
 * One row of chatMessage. The string fields start as empty strings, not null.
 */
public class ChatMessage2 {
    public String messageId = "";

    public String content = "";

    public long timestamp = 0L;
}
