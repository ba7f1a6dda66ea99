package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldavio.infokrl.api.dto.ChatMessage;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The socket's JSON frames as the chat screen reads them, and their UTC times.
 */
public class ChatMessageParserTest {

    private static long utc(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    @Test
    public void messageFrameGivesNamesRepliesAndUtcTime() {
        ChatResponse message = new ChatMessageParser().parseMessage("{\"MessageId\":\"m1\",\"UserId\":\"u1\","
                + "\"Username\":\"rina@example.com\",\"Fullname\":\"Rina\",\"Message\":\"Kereta penuh\","
                + "\"ReplyTo\":\"m0\",\"TotalReplies\":\"2\",\"ReceivedAt\":\"2026-03-01T10:15:30.120Z\"}", false);

        assertEquals("m1", message.messageId);
        assertEquals("Rina", message.getDisplayName());
        assertEquals("m0", message.replyTo);
        assertEquals(2, message.totalReplies);
        assertTrue(message.isValid());
        // no zone in the text: read as UTC, the fraction ignored
        assertEquals(utc(2026, 3, 1, 10, 15, 30), message.receivedAt.getTimeInMillis());

        // the stored row's timestamp column is the same instant
        ChatMessage stored = new ChatMessage();
        stored.ReceivedAt = "2026-03-01T10:15:30";
        assertEquals(utc(2026, 3, 1, 10, 15, 30), stored.getTimestamp());
    }

    @Test
    public void presenceFrameFallsBackToLastSeenAndTheUserId() {
        ChatResponse presence = new ChatMessageParser().parseMessage("{\"UserId\":\"1234567890123456789012\","
                + "\"Username\":\"\",\"IsConnected\":true,\"LastSeenAt\":\"2026-03-01T09:00:00\"}", true);

        assertEquals("", presence.messageId);
        assertEquals("", presence.replyTo);
        assertTrue(presence.isConnected);
        assertFalse(presence.isValid());
        assertEquals("123456789012345678", presence.getDisplayName());
        assertEquals(utc(2026, 3, 1, 9, 0, 0), presence.receivedAt.getTimeInMillis());

        // the send time's own format is not a message time: parsing it falls back to now
        ChatMessageParser parser = new ChatMessageParser();
        long before = System.currentTimeMillis();
        assertTrue(parser.parseDate(parser.nowString()).getTimeInMillis() >= before);
    }
}
