package app.route.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;

import androidx.loader.content.AsyncTaskLoader;

import com.meldavio.infokrl.api.InfoKrlService;
import com.meldavio.infokrl.api.dto.UserRegistration;
import com.meldavio.infokrl.api.dto.UserRegistrationPatch;

import app.chat.profile.ChatUserPrefs;
import app.chat.profile.ProfilePreferences;
import app.util.AppUtils;

import java.io.IOException;

import retrofit2.Response;

/**
 * Registers the stored chat profile with the server: GET user/{id}, POST user when the server does
 * not know the registration yet, then PATCH user/{id} with the profile names and photo. A
 * completed registration sets GCM_REGISTRATION_SENT. The result is the stored profile.
 */
public class ProfileRegistrationLoader extends AsyncTaskLoader<ChatUserPrefs> {

   public ProfileRegistrationLoader(Context context) {
      super(context);
   }

   @Override
   public void onStartLoading() {
      this.forceLoad();
   }

   @SuppressLint("ApplySharedPref")
   @Override
   public ChatUserPrefs loadInBackground() {
      Context context = getContext();
      ChatUserPrefs prefs = new ProfilePreferences().loadProfile(context);

      // Without a signed-in account there is nothing to register.
      if (prefs.registrationId == null || prefs.registrationId.equals("") || !prefs.enabled) {
         return prefs;
      }

      InfoKrlService service = AppUtils.createRetrofit(context).create(InfoKrlService.class);
      try {
         if (!service.userDetails(prefs.registrationId).execute().isSuccessful()) {
            UserRegistration registration = new UserRegistration();
            registration.RegistrationUuid = prefs.registrationUuid;
            registration.RegistrationKey = prefs.registrationKey;
            registration.RegistrationId = prefs.registrationId;
            if (!service.userCreate(registration).execute().isSuccessful()) {
               return prefs;
            }
         }

         UserRegistrationPatch patch = new UserRegistrationPatch();
         patch.Username = prefs.username;
         patch.Fullname = prefs.name;
         patch.PhotoUrl = prefs.photoUrl;
         Response<Void> updated = service.userUpdate(prefs.registrationId, patch).execute();
         if (updated.isSuccessful()) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("GCM_REGISTRATION_SENT", true).commit();
            prefs.registrationSent = true;
         }
      } catch (IOException e) {
         // Left unsent; the next load tries again.
      }
      return prefs;
   }
}
