package app.chat.tasks;

import android.content.Intent;

import app.chat.broadcast.ChatMessageHandler;

import com.meldavio.infokrl.api.dto.ChatMessage;
import com.meldavio.infokrl.service.RouteChatService;

/**
 * Sends a type 7 broadcast of the parsed message as JSON with its sender's photo.
 */
public final class ChatMessageLookupTask implements Runnable {
  public final RouteChatService service;
  public final String messageId;

  public ChatMessageLookupTask(RouteChatService service, String messageId) {
    this.service = service;
    this.messageId = messageId;
  }

  @Override public final void run() {
    RouteChatService service = this.service;
    String id = this.messageId;

    ChatMessageHandler chatRepository = service.chatRepository;
    // parseMessage must not return null here, since UserId is read from it.
    ChatMessage message = chatRepository.parseMessage(id);
    String photo = chatRepository.photoRepository.findPhoto(message.UserId);

    Intent intent = new Intent();
    intent.setAction("chat-client");
    intent.putExtra("broadcast-type", 7);
    intent.putExtra("socket-text", chatRepository.gson.toJson(message));
    intent.putExtra("chat-user-photo", photo);
    chatRepository.broadcaster.sendBroadcast(intent);
  }
}
