package app.chat.profile;

/**
 * The chat user's registration and profile, as ProfilePreferences loads and saves it from the
 * GCM_* and PROFILE_* preferences (loadProfile / saveProfile).
 */
public class ChatUserPrefs {
    /** GCM_REGISTRATION_ID: the signed-in account's id; the user id the chat sends and compares. */
    public String registrationId;
    /** GCM_REGISTRATION_UUID, kept across tokens. */
    public String registrationUuid;
    /** GCM_REGISTRATION_KEY: the messaging token. */
    public String registrationKey;
    /** PROFILE_USERNAME: the account name. */
    public String username;
    /** PROFILE_NAME: the display name; a non-empty one enables the profile. */
    public String name;
    /** PROFILE_PHOTO_URL. */
    public String photoUrl;
    /** PROFILE_EMAIL. */
    public String email;
    /** GCM_REGISTRATION_SENT: the server has this registration. */
    public boolean registrationSent;
    /** PROFILE_ENABLED. */
    public boolean enabled;
}
