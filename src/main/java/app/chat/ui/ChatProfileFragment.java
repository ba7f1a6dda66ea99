/*
 * Shows the chat user's profile from values kept in default SharedPreferences. onViewCreated finds
 * the views, titles the toolbar and reads the stored values; if registration has not been sent it
 * starts loader 0, a ProfileRegistrationLoader, whose result is bound in onLoadFinished. onStart
 * reads the same keys again and binds them on each start, so the shown profile reflects what is
 * stored at that moment until a loader result replaces it. bindProfile switches between a
 * description for a disabled profile and the name, username and images of an enabled one.
 */
package app.chat.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.meldavio.infokrl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.chat.profile.ChatUserPrefs;
import app.route.timetable.ProfileRegistrationLoader;

import java.lang.ref.WeakReference;

/**
 * Acts as the callback for loader 0, which delivers a ChatUserPrefs to bind.
 */
public class ChatProfileFragment extends Fragment implements LoaderManager.LoaderCallbacks<ChatUserPrefs> {

    public ImageView avatarView;
    public ImageView coverView;
    public TextView usernameView;
    public TextView fullNameView;
    public TextView descriptionView;

    /**
     * Set in onAttach and cleared in onDetach; both preference reads in this class need it to
     * still hold the context.
     */
    public WeakReference<Context> contextRef;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chat_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.avatarView = view.findViewById(R.id.chat_fragment_profile_avatar);
        this.coverView = view.findViewById(R.id.chat_fragment_profile_cover);
        this.usernameView = view.findViewById(R.id.fragment_chat_profile_username);
        this.fullNameView = view.findViewById(R.id.chat_fragment_profile_fullname);

        Toolbar toolbar = view.findViewById(R.id.toolbar_chat);
        toolbar.setTitle(getString(R.string.chat_menu_profile));

        this.descriptionView = view.findViewById(R.id.fragment_chat_profile_description);

        // Needs the context still attached. Here the preferences only decide whether to start the
        // loader; binding happens in onStart and onLoadFinished.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.contextRef.get());
        ChatUserPrefs prefs = new ChatUserPrefs();
        // Registration values are read under the GCM_REGISTRATION_ keys and profile values under
        // PROFILE_ keys; missing strings stay null and missing flags false.
        prefs.registrationId = sharedPreferences.getString("GCM_REGISTRATION_ID", null);
        prefs.registrationUuid = sharedPreferences.getString("GCM_REGISTRATION_UUID", null);
        prefs.registrationKey = sharedPreferences.getString("GCM_REGISTRATION_KEY", null);
        prefs.username = sharedPreferences.getString("PROFILE_USERNAME", null);
        prefs.name = sharedPreferences.getString("PROFILE_NAME", null);
        prefs.photoUrl = sharedPreferences.getString("PROFILE_PHOTO_URL", null);
        prefs.email = sharedPreferences.getString("PROFILE_EMAIL", null);
        prefs.registrationSent = sharedPreferences.getBoolean("GCM_REGISTRATION_SENT", false);
        prefs.enabled = sharedPreferences.getBoolean("PROFILE_ENABLED", false);

        // initLoader reuses an existing loader 0 when the view is recreated, so registration is
        // not requested twice while one is kept.
        if (!prefs.registrationSent) {
            LoaderManager.getInstance(this).initLoader(0, new Bundle(), this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after onViewCreated, so the stored values are bound first; a later loader result
        // overwrites them.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.contextRef.get());
        ChatUserPrefs prefs = new ChatUserPrefs();
        prefs.registrationId = sharedPreferences.getString("GCM_REGISTRATION_ID", null);
        prefs.registrationUuid = sharedPreferences.getString("GCM_REGISTRATION_UUID", null);
        prefs.registrationKey = sharedPreferences.getString("GCM_REGISTRATION_KEY", null);
        prefs.username = sharedPreferences.getString("PROFILE_USERNAME", null);
        prefs.name = sharedPreferences.getString("PROFILE_NAME", null);
        prefs.photoUrl = sharedPreferences.getString("PROFILE_PHOTO_URL", null);
        prefs.email = sharedPreferences.getString("PROFILE_EMAIL", null);
        prefs.registrationSent = sharedPreferences.getBoolean("GCM_REGISTRATION_SENT", false);
        prefs.enabled = sharedPreferences.getBoolean("PROFILE_ENABLED", false);

        this.bindProfile(prefs);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.contextRef.clear();
    }

    @Override
    public Loader<ChatUserPrefs> onCreateLoader(int id, Bundle args) {
        // Uses getContext rather than the weak reference; the loader receives whatever context is
        // attached then.
        Context context = this.getContext();
        return new ProfileRegistrationLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<ChatUserPrefs> loader, ChatUserPrefs data) {
        // display the data
        this.bindProfile(data);
    }

    @Override
    public void onLoaderReset(Loader<ChatUserPrefs> loader) {
    }

    /**
     * Disabled profiles show the description and hide the name fields with INVISIBLE, which keeps
     * their layout space; enabled ones show name and username.
     */
    public final void bindProfile(ChatUserPrefs prefs) {
        if (!prefs.enabled) {
            this.descriptionView.setVisibility(View.VISIBLE);
            this.fullNameView.setVisibility(View.INVISIBLE);
            this.usernameView.setVisibility(View.INVISIBLE);

            this.fullNameView.setText("");
            this.usernameView.setText("");

        } else {
            this.descriptionView.setVisibility(View.INVISIBLE);
            this.fullNameView.setVisibility(View.VISIBLE);
            this.usernameView.setVisibility(View.VISIBLE);

            this.fullNameView.setText(prefs.name);
            this.usernameView.setText(prefs.username);

            // The photo URL must be non-empty and match Patterns.WEB_URL; plain text fails, no
            // request starts, and both images keep their current content. The same URL fills
            // avatar and cover.
            if (null != prefs.photoUrl && !prefs.photoUrl.equals("") && Patterns.WEB_URL.matcher(prefs.photoUrl).matches()) {
                RequestCreator avatarLoader = Picasso.get().load(prefs.photoUrl);
                avatarLoader.into(this.avatarView, null);

                RequestCreator coverLoader = Picasso.get().load(prefs.photoUrl);
                coverLoader.into(this.coverView, null);
            }
        }
    }
}
