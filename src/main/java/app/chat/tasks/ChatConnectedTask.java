package app.chat.tasks;

import app.chat.broadcast.ChatMessageHandler;

import com.meldavio.infokrl.service.RouteChatService;

/**
 * Reports the connection via broadcastMessage with an empty string, as ChatStatusTask does with text.
 */
public final class ChatConnectedTask implements Runnable {
  public final RouteChatService service;

  public ChatConnectedTask(RouteChatService service) {
    this.service = service;
  }

  @Override public final void run() {
    ChatMessageHandler messageHandler = service.messageHandler;

    messageHandler.broadcastMessage("");
  }
}
