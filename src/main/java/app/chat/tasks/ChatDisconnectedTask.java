package app.chat.tasks;

import android.content.Intent;

import app.chat.broadcast.ChatMessageHandler;

import com.meldavio.infokrl.service.RouteChatService;

/**
 * Sends the same type 2 broadcast as ChatClosedTask, reached from the service instead of the
 * listener.
 */
public final class ChatDisconnectedTask implements Runnable {
  public final RouteChatService service;

  public ChatDisconnectedTask(RouteChatService service) {
    this.service = service;
  }

  @Override public final void run() {
    ChatMessageHandler messageHandler = service.messageHandler;

    Intent intent = new Intent();
    intent.setAction("chat-client");
    intent.putExtra("broadcast-type", 2);
    messageHandler.broadcaster.sendBroadcast(intent);
  }
}
