package app.chat.tasks;

import android.content.Intent;

import app.chat.broadcast.ChatMessageHandler;

import com.meldavio.infokrl.api.dto.ChatMessage;
import com.meldavio.infokrl.service.RouteChatService;

/**
 * Same type 7 broadcast as ChatMessageLookupTask, plus the reply total for the message's ReplyTo.
 */
public final class ChatReplyLookupTask implements Runnable {
  public final RouteChatService service;
  public final String messageId;

  public ChatReplyLookupTask(RouteChatService service, String messageId) {
    this.service = service;
    this.messageId = messageId;
  }

  @Override public final void run() {
    RouteChatService service = this.service;
    String id = this.messageId;

    ChatMessageHandler chatRepository = service.chatRepository;
    ChatMessage message = chatRepository.parseMessage(id);
    String photo = chatRepository.photoRepository.findPhoto(message.UserId);

    Intent intent = new Intent();
    intent.setAction("chat-client");
    intent.putExtra("broadcast-type", 7);
    intent.putExtra("socket-text", chatRepository.gson.toJson(message));
    intent.putExtra("chat-user-photo", photo);
    intent.putExtra("chat-total-replies", chatRepository.getReplyCount(message.ReplyTo));
    chatRepository.broadcaster.sendBroadcast(intent);
  }
}
