package app.chat.store;

import com.meldavio.infokrl.api.dto.ChatMessage;

import app.chat.store.db.ChatMessageEntity;
import app.store.MessageDao;
import app.store.MessageDaoImpl;

import e.c.e.k_2;
import e.c.e.l_2;

/**
 * Stores each chat message as its full JSON, keyed by MessageId. dao must be a MessageDaoImpl.
 */
public class ChatMessageRepository {

    public final k_2 gson;
    public final MessageDao dao;

    public ChatMessageRepository(final MessageDao dao) {

        this.dao = dao;

        l_2 builder = new l_2();
        this.gson = builder.a();
    }

    /**
     * A null message, an empty MessageId or a null dao each return silently without storing
     * anything.
     */
    public void saveMessage(ChatMessage msg) {

        if (msg == null || msg.MessageId == null || msg.MessageId.equals("")) {
            return;
        }

        if (this.dao == null) {
            return;
        }

        ChatMessageEntity model = new ChatMessageEntity();

        model.messageId = msg.MessageId;
        model.content = this.gson.f(msg);
        // The timestamp is kept as its own column because loadFromDatabase filters and sorts on
        // it.
        model.timestamp = msg.getTimestamp();

        MessageDaoImpl daoImpl = (MessageDaoImpl) this.dao;

        // insert inside a transaction
        daoImpl.database.b();
        daoImpl.database.c();
        try {
            daoImpl.insertionAdapter.e(model);
            daoImpl.database.m();
        } finally {
            // In finally, so it runs even when the insert throws.
            daoImpl.database.h();
        }
    }

    /**
     * A null or empty id returns null without querying.
     */
    public ChatMessage findMessage(String messageId) {

        if (messageId == null || messageId.equals("")) {
            return null;
        }

        ChatMessageEntity model = ((MessageDaoImpl) this.dao).findById(messageId);

        return this.gson.b(model.content, ChatMessage.class);
    }
}
