/*
 * Copies the service's current user preferences and channel into the message handler, so later
 * handler work uses the session and group the service holds when this task runs.
 */
package app.chat.tasks;

import app.chat.broadcast.ChatMessageHandler;
import app.chat.profile.ChatUserPrefs;

import com.meldavio.infokrl.service.RouteChatService;

public final class ChatSessionSyncTask implements Runnable {
  public final RouteChatService service;

  public ChatSessionSyncTask(RouteChatService service) {
    this.service = service;
  }

  @Override public final void run() {
    ChatMessageHandler messageHandler = service.messageHandler;

    ChatUserPrefs userSession = service.userSession;
    String channel = service.channel;
    messageHandler.profile = userSession;
    messageHandler.groupId = channel;
  }
}
