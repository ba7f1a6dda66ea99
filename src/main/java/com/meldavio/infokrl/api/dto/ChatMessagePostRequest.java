/*
 * Body of a chat post or reply, holding the sender registration, group and message text.
 */
package com.meldavio.infokrl.api.dto;

public class ChatMessagePostRequest {
    public String RegistrationUuid;
    public String GroupId;
    public String Message;
}
