/*
 * Handles a receipt for a chat message. When the message is found in the repository, ReceivedAt is
 * set both on the found copy and in the stored database row. A type 8 chat-client broadcast then
 * carries the incoming message and its sender's photo. When the incoming message has no UserId, it
 * takes the one from the stored message.
 */
package app.chat.tasks;

import android.content.Intent;

import app.chat.broadcast.ChatMessageHandler;
import app.chat.store.ChatMessageRepository;
import app.chat.store.db.ChatMessageEntity;
import app.store.MessageDaoImpl;

import com.meldavio.infokrl.api.dto.ChatMessage;
import com.meldavio.infokrl.service.RouteChatService;

import java.util.Objects;

public final class ChatMessageReceivedTask implements Runnable {
  public final RouteChatService.SocketListener owner;
  public final ChatMessage message;

  public ChatMessageReceivedTask(RouteChatService.SocketListener owner, ChatMessage message) {
    this.owner = owner;
    this.message = message;
  }

  @Override public final void run() {
    // Read once, so the found message, the stored entity and the broadcast all get the same value.
    String receivedAt = message.ReceivedAt;

    ChatMessageHandler messageHandler = owner.service.messageHandler;
    ChatMessage chatMessage = messageHandler.messageRepository.findMessage(message.MessageId);
    if (chatMessage != null) {
      chatMessage.ReceivedAt = receivedAt;

      // store the received time in the saved message
      ChatMessageRepository messageRepository = messageHandler.messageRepository;
      String messageId = chatMessage.MessageId;
      // Skips the database write when the id or the time is null or empty, so an empty receipt
      // leaves the saved row unchanged.
      if (messageId != null && !messageId.equals("") && receivedAt != null
          && !receivedAt.equals("")) {
        ChatMessageEntity entity = ((MessageDaoImpl) messageRepository.dao).findById(messageId);
        ChatMessage stored = messageRepository.gson.fromJson(entity.content, ChatMessage.class);
        stored.ReceivedAt = receivedAt;
        // Set after ReceivedAt changes, so getTimestamp sees the new time before the content is
        // re-serialized.
        entity.timestamp = stored.getTimestamp();
        entity.content = messageRepository.gson.toJson(stored, ChatMessage.class);
        ((MessageDaoImpl) messageRepository.dao).update(entity);
      }
    }

    // jika User ID msg null atau kosong dan chat msg ditemukan-assign user id dari chat msg
    if ((message.UserId == null || message.UserId.equals("")) && Objects.nonNull(chatMessage)) {
      message.UserId = chatMessage.UserId;
    }

    Intent intent = new Intent();
    intent.setAction("chat-client");
    intent.putExtra("broadcast-type", 8);
    intent.putExtra("socket-text", messageHandler.gson.toJson(message));
    intent.putExtra("chat-user-photo", messageHandler.photoRepository.findPhoto(message.UserId));
    messageHandler.broadcaster.sendBroadcast(intent);
  }
}
