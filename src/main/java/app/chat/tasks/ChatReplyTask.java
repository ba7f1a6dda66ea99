package app.chat.tasks;

import android.content.Intent;

import app.chat.UserPhotoFetcher;
import app.chat.broadcast.ChatMessageHandler;

import com.meldavio.infokrl.api.dto.ChatMessage;
import com.meldavio.infokrl.api.dto.UserPhoto;
import com.meldavio.infokrl.service.RouteChatService;

/**
 * Sends a type 4 broadcast for a reply, with the sender's photo and the parent's reply total.
 */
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
    RouteChatService.SocketListener owner = this.owner;
    ChatMessage message = this.message;
    String text = this.text;

    // fetch photo
    UserPhotoFetcher chatSyncer = owner.service.chatSyncer;
    String str$Photo = chatSyncer.photoRepository.findPhoto(message.UserId);
    // A fetch is only requested when no photo is stored for this user.
    if (UserPhoto.isNullOrEmpty(str$Photo)) {
      owner.service.chatSyncer.fetchPhotoUrl(message.UserId);
    }

    ChatMessageHandler chatRepository = owner.service.chatRepository;
    // The count is bumped before getReplyCount is read below for the broadcast.
    chatRepository.incrementReplyCount(message);

    // Looked up again rather than reusing str$Photo, so any photo stored by the fetch call is
    // sent.
    String photo = chatRepository.photoRepository.findPhoto(message.UserId);

    Intent intent = new Intent();
    intent.setAction("chat-client");
    intent.putExtra("broadcast-type", 4);
    intent.putExtra("socket-text", text);
    intent.putExtra("chat-user-photo", photo);
    intent.putExtra("chat-total-replies", chatRepository.getReplyCount(message.ReplyTo));

    chatRepository.broadcaster.sendBroadcast(intent);
  }
}
