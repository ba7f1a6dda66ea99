/*
 * Loads a chat history in the background and turns each message into a ChatResponse display row,
 * marking the user's own messages and attaching an avatar URL. loadInBackground picks the source
 * (server only, or database with the server as fallback) and reads the saved profile once. It then
 * walks the messages in order and returns a ChatLoadResult holding the rows, the flags and the
 * last message's time. onStartLoading forces a load on every start, so each start queries again.
 */
package app.route.timetable;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.meldavio.infokrl.api.dto.ChatMessage;
import com.meldavio.infokrl.api.dto.UserPhoto;

import app.chat.ChatHistoryFetcher;
import app.chat.ChatMessageParser;
import app.chat.ChatResponse;
import app.chat.UserPhotoFetcher;
import app.chat.profile.ChatUserPrefs;
import app.chat.profile.ProfilePreferences;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * Turns chat messages into ChatResponse rows. The result is a ChatLoadResult; it is typed
 * Object because the loader is raw.
 */
public class ChatMessageLoader extends AsyncTaskLoader {
   /**
    * Shared by every message in one load, and turns each ReceivedAt string into a Calendar.
    */
   public final ChatMessageParser dateParser;

   public final UserPhotoFetcher photoFetcher;
   public final ChatHistoryFetcher messageSource;
   public final ProfilePreferences userInfoSource;
   public final boolean fromServer;

   public ChatMessageLoader(Context context, UserPhotoFetcher photoFetcher,
                            ChatHistoryFetcher messageSource, ProfilePreferences userInfoSource,
                            boolean fromServer) {
      super(context);

      this.photoFetcher = photoFetcher;
      this.messageSource = messageSource;
      dateParser = new ChatMessageParser();
      this.userInfoSource = userInfoSource;
      this.fromServer = fromServer;
   }

   @Override
   public void onStartLoading() {
      this.onForceLoad();
   }

   @Override
   public Object loadInBackground() {
      // The result starts with success true and an empty list. When both sources give nothing it
      // goes back as is, and loaded tells whether the server was reached.
      ChatLoadResult result = new ChatLoadResult();
      result.messages = new LinkedList<>();

      List<ChatMessage> messages = new LinkedList<>();
      try {
         // With fromServer set, the database is skipped and the server is queried directly. loaded
         // is true whenever the server was queried.
         if (fromServer) {
            result.loaded = true;
            messages = this.messageSource.fetchFromServer();
            if (messages.size() == 0) {
               return result;
            }
         } else {
            result.loaded = false;
            messages = this.messageSource.loadFromDatabase();
            if (messages.size() == 0) {
               result.loaded = true;
               messages = this.messageSource.fetchFromServer();
               if (messages.size() == 0) {
                  return result;
               }
            }
         }
      } catch (Exception error) {
         // The loop below still runs after a failure, over whatever list messages last held.
         // success false and the exception message tell the caller.
         result.success = false;
         result.error = error.getMessage();
      }

      // Read once per load and compared against every message's userId.
      ChatUserPrefs userInfo = userInfoSource.loadProfile(getContext());

      for (ChatMessage message : messages) {
         ChatResponse item = new ChatResponse();
         // Every row starts as someone else's message, and only the registration-id match below
         // changes that.
         item.fromOthers = true;
         item.messageId = message.MessageId;
         // The own-message check below compares userId against the profile's registration id.
         item.userId = message.UserId;
         item.username = message.Username;
         String fullName = message.Fullname;
         // Fullname replaces Username only when it is non-empty. For example, Username "budi" with
         // Fullname "" keeps "budi".
         if (fullName != null && !fullName.equals("")) {
            item.username = message.Fullname;
         }
         item.message = message.Message;
         item.receivedAt = dateParser.parseDate(message.ReceivedAt);
         // A null, empty or non-numeric TotalReplies, such as "n/a", gives 0 replies instead of
         // failing the whole load.
         try {
            item.totalReplies = Integer.parseInt(message.TotalReplies);
         } catch (NumberFormatException e) {
            item.totalReplies = 0;
         }
         item.replyTo = message.ReplyTo;

         // Messages sent by the current user
         if (item.userId.equals(userInfo.registrationId)) {
            // Own messages are marked delivered as soon as they are loaded.
            item.fromOthers = false;
            item.delivered = true;
         }

         String avatarUrl = photoFetcher.photoRepository.findPhoto(message.UserId);
         // The photo cache is tried first; the fetcher is asked only when the cache has no URL.
         if (UserPhoto.isNullOrEmpty(avatarUrl)) {
            avatarUrl = photoFetcher.fetchPhotoUrl(message.UserId);
         }

         item.photoUrl = avatarUrl;
         // Overwritten for each message, so it ends as the last message's receivedAt. With no
         // messages it keeps the UTC time at which the result was created.
         result.updatedAt = item.receivedAt;
         result.messages.add(item);
      }

      return result;
   }

   /**
    * Plain holder passed to deliverResult; callers cast the Object back to this type.
    */
   public static class ChatLoadResult {
      public boolean success = true;
      public boolean loaded = false;
      public String error = "";
      public List<ChatResponse> messages = new LinkedList<>();
      public Calendar updatedAt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
   }
}
