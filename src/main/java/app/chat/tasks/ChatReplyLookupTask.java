/*
 * Parses a JSON chat message and broadcasts it as type 7 with the sender's stored photo, as the
 * message lookup does, but adds the reply total for the message it answers.
 */
package app.chat.tasks;

import android.content.Intent;

import app.chat.broadcast.ChatMessageHandler;

import com.meldavio.infokrl.api.dto.ChatMessage;
import com.meldavio.infokrl.service.RouteChatService;

public final class ChatReplyLookupTask implements Runnable {
  public final RouteChatService service;
  public final String json;

  public ChatReplyLookupTask(RouteChatService service, String json) {
    this.service = service;
    this.json = json;
  }

  @Override public final void run() {
    ChatMessageHandler messageHandler = service.messageHandler;
    ChatMessage message = messageHandler.parseMessage(json);
    String photo = messageHandler.photoRepository.findPhoto(message.UserId);

    Intent intent = new Intent();
    intent.setAction("chat-client");
    intent.putExtra("broadcast-type", 7);
    intent.putExtra("socket-text", messageHandler.gson.toJson(message));
    intent.putExtra("chat-user-photo", photo);
    // The count is looked up by ReplyTo, not by this message's own id, and is read at send time.
    intent.putExtra("chat-total-replies", messageHandler.getReplyCount(message.ReplyTo));
    messageHandler.broadcaster.sendBroadcast(intent);
  }
}
