package com.meldavio.infokrl.api.dto;

import app.chat.ChatMessageParser;

/**
 * One chat message as the socket and chatMessages carry it; the chat database stores it as this
 * JSON. ReceivedAt is a UTC "yyyy-MM-dd'T'HH:mm:ss" time.
 */
public class ChatMessage {
    public String MessageId;
    public String UserId;
    public String Username;
    public String Fullname;
    public String Message;
    public String ReplyTo;
    public String GroupId;
    public String TotalReplies;
    public String ReceivedAt;

    /**
     * ReceivedAt in epoch milliseconds, the value of the chatMessage timestamp column.
     */
    public long getTimestamp() {
        return new ChatMessageParser().parseDate(ReceivedAt).getTimeInMillis();
    }
}
