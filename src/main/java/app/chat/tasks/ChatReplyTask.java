/*
 * Handles a reply arriving on the socket. It first asks the fetcher for a photo when none is
 * stored for the sender, then bumps the handler's reply count. Finally it broadcasts the raw
 * socket text as type 4, with the photo and the updated reply total for ReplyTo.
 */
package app.chat.tasks;

import android.content.Intent;

import app.chat.UserPhotoFetcher;
import app.chat.broadcast.ChatMessageHandler;

import com.meldavio.infokrl.api.dto.ChatMessage;
import com.meldavio.infokrl.api.dto.UserPhoto;
import com.meldavio.infokrl.service.RouteChatService;

public final class ChatReplyTask implements Runnable {
  public final RouteChatService.SocketListener owner;
  public final ChatMessage message;
  public final String text;

  public ChatReplyTask(RouteChatService.SocketListener owner, ChatMessage message, String text) {
    this.owner = owner;
    this.message = message;
    this.text = text;
  }

  @Override public final void run() {
    // fetch photo
    UserPhotoFetcher photoFetcher = owner.service.photoFetcher;
    String storedPhoto = photoFetcher.photoRepository.findPhoto(message.UserId);
    // A fetch is requested only when isNullOrEmpty reports the stored value as missing.
    if (UserPhoto.isNullOrEmpty(storedPhoto)) {
      owner.service.photoFetcher.fetchPhotoUrl(message.UserId);
    }

    ChatMessageHandler messageHandler = owner.service.messageHandler;
    // Incremented before getReplyCount below, so the broadcast total includes this reply.
    messageHandler.incrementReplyCount(message);

    // Looked up again rather than reusing storedPhoto, so any photo stored by the fetch call is
    // sent.
    String photo = messageHandler.photoRepository.findPhoto(message.UserId);

    Intent intent = new Intent();
    intent.setAction("chat-client");
    intent.putExtra("broadcast-type", 4);
    intent.putExtra("socket-text", text);
    intent.putExtra("chat-user-photo", photo);
    intent.putExtra("chat-total-replies", messageHandler.getReplyCount(message.ReplyTo));

    messageHandler.broadcaster.sendBroadcast(intent);
  }
}
