/*
 * Parses a JSON chat message, looks up the stored photo for its sender and sends both to
 * chat-client receivers as a type 7 broadcast; the message is re-serialized with the handler's
 * Gson instead of passing the input text through.
 */
package app.chat.tasks;

import android.content.Intent;

import app.chat.broadcast.ChatMessageHandler;

import com.meldavio.infokrl.api.dto.ChatMessage;
import com.meldavio.infokrl.service.RouteChatService;

public final class ChatMessageLookupTask implements Runnable {
  public final RouteChatService service;
  public final String json;

  public ChatMessageLookupTask(RouteChatService service, String json) {
    this.service = service;
    this.json = json;
  }

  @Override public final void run() {
    ChatMessageHandler messageHandler = service.messageHandler;
    ChatMessage message = messageHandler.parseMessage(json);
    // The photo is keyed by the UserId parsed from the JSON.
    String photo = messageHandler.photoRepository.findPhoto(message.UserId);

    Intent intent = new Intent();
    intent.setAction("chat-client");
    intent.putExtra("broadcast-type", 7);
    intent.putExtra("socket-text", messageHandler.gson.toJson(message));
    intent.putExtra("chat-user-photo", photo);
    messageHandler.broadcaster.sendBroadcast(intent);
  }
}
