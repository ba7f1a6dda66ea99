/*
 * Stores three chat messages an hour apart in an in-memory Room database. It then reads a window
 * bounded by the first and last message's timestamps, checking which ends are kept, the order of
 * the result, and that a reversed window is refused.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import com.meldavio.infokrl.api.dto.ChatMessage;
import com.meldavio.infokrl.chat.storage.room.ChatDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.chat.store.ChatMessageRepository;

/**
 * History windows read from the chat database: from inclusive, to exclusive, oldest first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryFetcherTest {

    /**
     * Each test instance gets its own empty in-memory database. Main-thread queries are allowed
     * because the test calls the repository on its own thread, which Room otherwise rejects.
     */
    private final ChatDatabase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(),
            ChatDatabase.class).allowMainThreadQueries().build();

    @After
    public void close() {
        database.close();
    }

    private static ChatMessage message(String id, String receivedAt) {
        ChatMessage message = new ChatMessage();
        message.MessageId = id;
        message.UserId = "u1";
        message.Message = id;
        message.ReceivedAt = receivedAt;
        return message;
    }

    @Test
    public void windowKeepsItsLeftEdgeAndDropsItsRightEdge() {
        ChatMessageRepository repository = new ChatMessageRepository(database.chatMessageDao());
        ChatMessage left = message("left", "2026-03-01T10:00:00");
        ChatMessage inside = message("inside", "2026-03-01T11:00:00");
        ChatMessage right = message("right", "2026-03-01T12:00:00");
        // Messages are saved newest first, so an oldest-first result shows that the ordering comes
        // from the read and not from insertion order.
        repository.saveMessage(right);
        repository.saveMessage(inside);
        repository.saveMessage(left);

        List<ChatMessage> found = new ChatHistoryFetcher(null, repository, "KRL",
                left.getTimestamp(), right.getTimestamp()).loadFromDatabase();

        // A window from 10:00 inclusive to 12:00 exclusive leaves the 10:00 and 11:00 messages, in
        // that order.
        assertEquals(2, found.size());
        assertEquals("left", found.get(0).MessageId);
        assertEquals("inside", found.get(1).MessageId);
        assertThrows(IllegalArgumentException.class,
                () -> new ChatHistoryFetcher(null, repository, "KRL", right.getTimestamp(), left.getTimestamp()));
    }
}
