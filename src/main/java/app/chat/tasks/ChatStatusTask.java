package app.chat.tasks;

import app.chat.broadcast.ChatMessageHandler;

import com.meldavio.infokrl.service.RouteChatService;

/**
 * Hands the text to broadcastMessage; ChatConnectedTask makes the same call with an empty string.
 */
public final class ChatStatusTask implements Runnable {
  public final RouteChatService.SocketListener owner;
  public final String text;

  public ChatStatusTask(RouteChatService.SocketListener owner, String text) {
    this.owner = owner;
    this.text = text;
  }

  @Override public final void run() {
    ChatMessageHandler messageHandler = owner.service.messageHandler;

    messageHandler.broadcastMessage(text);
  }
}
