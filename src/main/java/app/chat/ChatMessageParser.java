/*
 * Turns chat JSON text into ChatResponse objects with Gson, filling defaults for absent fields,
 * and reads server timestamps as UTC. parseMessage is the entry point and uses parseDate for the
 * received time. parseDate falls back to now() when the text is null or cannot be parsed.
 * nowString formats the current UTC time with a space between date and time, unlike the 'T' layout
 * that parseDate reads.
 */
package app.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parsing message from string to chat object
 */
public class ChatMessageParser {

    /**
     * Parsing message date
     * @param responseText Date in String
     * @return Calendar date
     */
    public final Calendar parseDate(String responseText){
        if(responseText == null) return now();
        // DateFormat.parse(String) needs only a leading match, so trailing text such as fractional
        // seconds or a zone suffix is ignored rather than rejected.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The parsed wall-clock time is taken as UTC, whatever the device zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = dateFormat.parse(responseText);
            Calendar calendar = now();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            // A malformed date yields the current time instead of failing the whole message.
            return now();
        }
    }

    /**
     * Get time now
     * @return Calendar date
     */
    public final Calendar now(){
        // Each call returns a new Calendar, so callers may change it freely.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return calendar;
    }

    /**
     * Get date and time now
     * @return Date in String
     */
    public final String nowString(){
        Calendar now = now();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeString = sdf.format(now.getTime());
        return timeString;
    }

    /**
     * Parsing message from string to chat object
     * @param responseText response text, usually in json format
     * @param fromOthers true when another user sent this text, false for the user's own
     * @return ChatResponse
     */
    public ChatResponse parseMessage(String responseText, boolean fromOthers) {
        // Null or empty text throws here. Text that is not a JSON object throws from Gson on the
        // next lines.
        if (responseText == null || responseText.equals(""))
            throw new NullPointerException("responseText must not null or empty");

        ChatResponse response = new ChatResponse();
        response.fromOthers = fromOthers;
        JsonObject json = JsonParser.parseString(responseText).getAsJsonObject();
        // Absent keys leave messageId, username, replyTo and photoUrl as "" and totalReplies as 0.
        // userId, message, isConnected and receivedAt stay unset.
        if (json.has("MessageId"))
            response.messageId = json.get("MessageId").getAsString();
        else
            response.messageId = "";
        if (json.has("UserId"))
            response.userId = json.get("UserId").getAsString();
        if (json.has("Username"))
            response.username = json.get("Username").getAsString();
        else
            response.username = "";
        // A non-empty Fullname overrides Username, so username ends up holding the display name
        // when one is given.
        if (json.has("Fullname")) {
            String fullname = json.get("Fullname").getAsString();
            if (null != fullname && !fullname.equals(""))
                response.username = fullname;
        }
        if (json.has("Message"))
            response.message = json.get("Message").getAsString();
        if (json.has("IsConnected"))
            response.isConnected = json.get("IsConnected").getAsBoolean();
        // ReceivedAt takes priority over LastSeenAt. With neither key present, receivedAt is left
        // unset.
        if (json.has("ReceivedAt"))
            response.receivedAt = parseDate(json.get("ReceivedAt").getAsString());
        else if (json.has("LastSeenAt"))
            response.receivedAt = parseDate(json.get("LastSeenAt").getAsString());
        if (json.has("TotalReplies"))
            response.totalReplies = json.get("TotalReplies").getAsInt();
        else
            response.totalReplies = 0;
        if (json.has("ReplyTo"))
            response.replyTo = json.get("ReplyTo").getAsString();
        else
            response.replyTo = "";
        if (json.has("PhotoUrl"))
            response.photoUrl = json.get("PhotoUrl").getAsString();
        else
            response.photoUrl = "";
        return response;
    }
}
