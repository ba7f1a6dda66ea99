package app.chat.tasks;

import app.chat.broadcast.ChatMessageHandler;
import app.chat.profile.ChatUserPrefs;

import com.meldavio.infokrl.service.RouteChatService;

/**
 * Copies session and channel into the handler when run; a later change to service.channel needs
 * another run.
 */
public final class ChatSessionSyncTask implements Runnable {
  public final RouteChatService service;

  public ChatSessionSyncTask(RouteChatService service) {
    this.service = service;
  }

  @Override public final void run() {
    RouteChatService service = this.service;
    ChatMessageHandler chatRepository = service.chatRepository;

    ChatUserPrefs userSession = service.userSession;
    String channel = service.channel;
    chatRepository.profile = userSession;
    chatRepository.groupId = channel;
  }
}
