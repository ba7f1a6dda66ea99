/*
 * A chat message row whose id, content and timestamp start empty or zero.
 */
package app.chat.store.db;

public class ChatMessageEntity {
    public String messageId = "";

    public String content = "";

    public long timestamp = 0L;
}
