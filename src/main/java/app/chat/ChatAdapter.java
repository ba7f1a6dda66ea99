package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.api.dto.UserPhoto;

import app.chat.profile.ChatUserPrefs;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class Adapter to populate list of chat
 */
public class ChatAdapter extends RecyclerView.Adapter {
    public LinkedList<ChatItem> items;
    /**
     * Held weakly so the adapter does not keep its context or listener alive; binding and click
     * code must cope with either being null.
     */
    public WeakReference<Context> contextRef;
    public WeakReference<ChatActionListener> listenerRef;
    public SimpleDateFormat dateFormat, timeFormat;
    public ChatUserPrefs prefs;
    public Calendar startOfToday;
    /**
     * Listener to handle click action
     */
    public interface ChatActionListener {
        void onReplyClick(ChatItem item);
        void onItemClick(ChatItem item);
    }
    public ChatAdapter(Context context, ChatActionListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
        this.items = new LinkedList<>();
        // Midnight in GMT+07:00, the zone the labels are formatted in. The value is set once here
        // and never moved forward.
        this.startOfToday = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
        startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        startOfToday.set(Calendar.MINUTE, 0);
        startOfToday.set(Calendar.SECOND, 0);
        startOfToday.set(Calendar.MILLISECOND, 0);
        dateFormat = new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault());
        // Labels always show GMT+07:00, whatever the device zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));

        // Profile values are read once here, so later changes to the preferences are not seen by
        // this adapter.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        ChatUserPrefs prefs = new ChatUserPrefs();
        prefs.registrationId = p.getString("GCM_REGISTRATION_ID", null);
        prefs.registrationUuid = p.getString("GCM_REGISTRATION_UUID", null);
        prefs.registrationKey = p.getString("GCM_REGISTRATION_KEY", null);
        prefs.username = p.getString("PROFILE_USERNAME", null);
        prefs.name = p.getString("PROFILE_NAME", null);
        prefs.photoUrl = p.getString("PROFILE_PHOTO_URL", null);
        prefs.email = p.getString("PROFILE_EMAIL", null);
        prefs.registrationSent = p.getBoolean("GCM_REGISTRATION_SENT", false);
        prefs.enabled = p.getBoolean("PROFILE_ENABLED", false);
        this.prefs = prefs;
    }
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatItem item = this.items.get(position);
        // View types are 0 for others' messages, 1 for own undelivered and 2 for own
        // delivered; onCreateViewHolder() inflates the same layout for all three.
        return (item.fromOthers ? 0 : (item.delivered ? 2 : 1));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
        return new ChatViewHolder(cellView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Unlike the other views, statusView is used without a null check, so the layout must
        // contain chat_user_time_status_sent.
        ChatViewHolder holder = (ChatViewHolder) viewHolder;
        ChatItem item = items.get(position);

        // May be null once the context has been collected; drawable updates below are then
        // skipped.
        Context context = holder.adapter.contextRef.get();
        //item view click
        holder.rootView.setTag(item);
        // The whole row reports reply clicks and the name reports item clicks; both listeners read
        // the ChatItem back from the view tag.
        holder.rootView.setOnClickListener(new ReplyClickListener(holder));

        //text view for user name
        if(null != holder.nameView) {
            holder.nameView.setText(item.userName);
            holder.nameView.setTag(item);
            holder.nameView.setOnClickListener(new ItemClickListener(holder));

            //normal weight if reply, bold otherwise
            if (null != item.replyTo && !item.replyTo.equals(""))
                holder.nameView.setTypeface(null, Typeface.NORMAL);
            else
                holder.nameView.setTypeface(null, Typeface.BOLD);
        }
        //text view for message
        if(null != holder.messageView) holder.messageView.setText(item.message);
        //text view for time message received
        if(null != holder.timeView) holder.timeView.setText(item.timeText);

        //visibility status
        holder.statusView.setVisibility(item.delivered ? View.VISIBLE : View.INVISIBLE);

        //text view tag as replies
        //tag replies and if message is reply, show it
        if(null != holder.repliesView && null != holder.repliesBackground) {
            // A reply shows a faded reply-to icon and no count. A top-level message shows its
            // count only when it is non-zero. Every branch sets visibility, so recycled rows never
            // keep old state.
            if(null != item.replyTo && !item.replyTo.equals("")) {
                holder.repliesView.setVisibility(View.INVISIBLE);
                holder.repliesBackground.setVisibility(View.VISIBLE);
                holder.repliesBackground.setAlpha(0.5f);
                if (null != context) {
                    Drawable background = context.getDrawable(R.drawable.ic_chat_reply_to);
                    holder.repliesBackground.setImageDrawable(background);
                }
            } else {
                if (item.replies == 0) {
                    holder.repliesView.setVisibility(View.INVISIBLE);
                    holder.repliesBackground.setVisibility(View.INVISIBLE);
                } else {
                    holder.repliesView.setText(String.valueOf(item.replies));
                    holder.repliesView.setVisibility(View.VISIBLE);
                    holder.repliesBackground.setVisibility(View.VISIBLE);
                    holder.repliesBackground.setAlpha(1.0f);
                    if (null != context) {
                        Drawable background = context.getDrawable(R.drawable.ic_chat_reply);
                        holder.repliesBackground.setImageDrawable(background);
                    }
                }
            }
        }

        //set image
        if(null != holder.avatarView && null != context) {
            // Reset first, so a recycled row whose item has no photo URL does not keep the
            // previous item's avatar.
            Drawable defaultImg = context.getDrawable(R.drawable.ic_list_status_arrive);
            holder.avatarView.setImageDrawable(defaultImg);
            String photoUrl = item.photoUrl;
            if(UserPhoto.isPhotoUrl(photoUrl)) {
                //load the avatar from its url
                Picasso.get().load(photoUrl).into(holder.avatarView, null);
            }
        }
    }

    /**
     * Adding message to list
     * @param response Chat Object
     * @param position position on list
     * @return position, or -1 if the message is not valid
     */
    public int addMessage(ChatResponse response, int position) {
        // Invalid responses are dropped and -1 is returned. position must be between 0 and size(),
        // otherwise add() throws IndexOutOfBoundsException.
        if(!response.isValid()) return -1;
        //message object
        ChatItem item = new ChatItem();
        item.fromOthers = response.fromOthers;
        item.messageId = response.messageId;
        item.userName = response.getDisplayName();
        item.message = response.message;
        item.replyTo = response.replyTo;
        item.replies = response.totalReplies;
        item.photoUrl = response.photoUrl;
        //calendar to string date-time
        item.receivedAt = response.receivedAt;
        // getTime() requires receivedAt to be set on the response.
        Date date = item.receivedAt.getTime();
        // Messages from before startOfToday show "dd/MM HH:mm"; later ones show only "HH:mm".
        if(response.receivedAt.before(this.startOfToday))
            item.timeText = dateFormat.format(date);
        else
            item.timeText = timeFormat.format(date);
        if(!item.fromOthers) {
            item.delivered = response.delivered;
            if(null!= this.prefs.name && !this.prefs.name.equals(""))
                item.userName = this.prefs.name;
        }
        this.items.add(position, item);
        return position;
    }

    /**
     * Update reply messages
     * @param messageId id of the message to update
     * @param replies new number of replies
     * @return position of the message, or -1 if not found
     */
    public int updateReplies(String messageId, int replies) {
        // Returns the index of the first match only. Every item's messageId must be non-null,
        // since equals() is called on it.
        int result = -1;
        int i = 0;
        for(ChatItem item : this.items) {
            if(item.messageId.equals(messageId)) {
                item.replies = replies;
                return i;
            }
            i++;
        }
        return result;
    }

    /**
     * Class ViewHolder to populate and hold data chat list
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView nameView, messageView, timeView, repliesView;
        public ImageView repliesBackground, avatarView;
        public View rootView, statusView;
        // adapter that created this holder
        final ChatAdapter adapter = ChatAdapter.this;
        public ChatViewHolder(View v) {
            super(v);
            // Each child view is optional and stays null when the layout lacks its id; binding
            // checks all of them except statusView.
            this.rootView = v;

            //text view for user name
            View nameView = v.findViewById(R.id.chat_user_name);
            if (null != nameView) {
                this.nameView = (AppCompatTextView) nameView;
                this.nameView.setOnClickListener(null);
            }

            //text view for message
            View messageView = v.findViewById(R.id.chat_user_message);
            if(null != messageView) this.messageView = (AppCompatTextView) messageView;

            //text view for time message received
            View timeView = v.findViewById(R.id.chat_user_time);
            if(null != timeView) this.timeView = (AppCompatTextView) timeView;

            //visibility status
            View statusView = v.findViewById(R.id.chat_user_time_status_sent);
            if (null != statusView) this.statusView = statusView;

            //text view tag as replies
            View repliesView = v.findViewById(R.id.chat_user_replies);
            if(null != repliesView) this.repliesView = (AppCompatTextView) repliesView;
            View repliesBackground = v.findViewById(R.id.chat_user_replies_background);
            if(null != repliesBackground) this.repliesBackground = (ImageView) repliesBackground;
            //image view avatar
            View avatarView = v.findViewById(R.id.chat_user_avatar);
            if(null != avatarView) this.avatarView = (ImageView) avatarView;
        }
    }
}
