/*
 * Runnable that, when run, follows its socket listener to the service's message handler and sends
 * a chat-client broadcast through that handler's broadcaster.
 */
package app.chat.tasks;

import android.content.Intent;

import app.chat.broadcast.ChatMessageHandler;

import com.meldavio.infokrl.service.RouteChatService;

/**
 * Sends a type 2 chat-client broadcast with no extras, the same intent ChatDisconnectedTask sends.
 */
public final class ChatClosedTask implements Runnable {
  public final RouteChatService.SocketListener owner;

  public ChatClosedTask(RouteChatService.SocketListener owner) {
    this.owner = owner;
  }

  @Override public final void run() {
    // The handler is read when the task runs, not when it is created, so a later change to the
    // service's messageHandler is picked up.
    ChatMessageHandler messageHandler = owner.service.messageHandler;

    Intent intent = new Intent();
    intent.setAction("chat-client");
    intent.putExtra("broadcast-type", 2);
    messageHandler.broadcaster.sendBroadcast(intent);
  }
}
