/*
 * Forwards a socket failure text to chat-client receivers as a type 3 broadcast, under the
 * socket-failure-message extra rather than socket-text; the text is passed on unchanged, so a null
 * message gives a null extra.
 */
package app.chat.tasks;

import android.content.Intent;

import app.chat.broadcast.ChatMessageHandler;

import com.meldavio.infokrl.service.RouteChatService;

public final class ChatSocketFailureTask implements Runnable {
  public final RouteChatService.SocketListener owner;
  public final String message;

  public ChatSocketFailureTask(RouteChatService.SocketListener owner, String message) {
    this.owner = owner;
    this.message = message;
  }

  @Override public final void run() {
    ChatMessageHandler messageHandler = owner.service.messageHandler;

    Intent intent = new Intent();
    intent.setAction("chat-client");
    intent.putExtra("broadcast-type", 3);
    intent.putExtra("socket-failure-message", message);
    messageHandler.broadcaster.sendBroadcast(intent);
  }
}
