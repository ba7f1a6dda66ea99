/*
 * Wrapper for the chat message array returned by InfoKrlService.chatMessages.
 */
package com.meldavio.infokrl.api.dto;

public class ChatMessages {
    public ChatMessage[] ChatMessages;
}
