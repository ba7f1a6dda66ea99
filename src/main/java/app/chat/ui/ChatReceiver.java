/*
 * Applies "chat-client" broadcasts to the conversation fragment it was built with, choosing a
 * branch by the integer "broadcast-type" extra. Type 1 marks the chat connected, enables input and
 * reloads the stored profile into the adapter. Types 2 and 3 reset the connection state. Types 4
 * and 7 parse incoming message text and insert it at the top, and type 8 updates one of the user's
 * own sent messages. Every branch reads and writes the fragment's fields directly and checks none
 * of its toolbar, input, adapter or list views for null, so the fragment must have set them up
 * before a broadcast arrives.
 */
package app.chat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.chat.ChatAdapter;
import app.chat.ChatItem;
import app.chat.ChatResponse;
import app.chat.profile.ChatUserPrefs;

import com.meldavio.infokrl.R;

public class ChatReceiver extends BroadcastReceiver {
    public final ChatConversationFragment chatFragment;

    public ChatReceiver(ChatConversationFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action, or any action other than "chat-client", returns before the fragment is
        // touched; the null test must come first because equals is called on the action.
        if (action == null || !action.equals("chat-client")) {
            return;
        }

        // A missing extra gives 0, which matches no case, so the default branch ignores the
        // broadcast; 5 and 6 are ignored the same way.
        int messageType = intent.getIntExtra("broadcast-type", 0);
        switch (messageType) {
            case 1: {
                // Connected: show the chat menu items and enable the message input.
                chatFragment.connected = true;

                // getMenu or findItem can give null if the menu has not been inflated or lacks the
                // id, so each step is checked before setVisible is called.
                Menu menu1 = chatFragment.toolbar.getMenu();
                if (menu1 != null) {
                    MenuItem disconnectItem = menu1.findItem(R.id.menu_chat_disconnect);
                    if (disconnectItem != null) {
                        disconnectItem.setVisible(true);
                    }
                    MenuItem profileItem = menu1.findItem(R.id.menu_chat_profile);
                    if (profileItem != null) {
                        profileItem.setVisible(true);
                    }
                }

                // The connected notice fills the fragment's channelTitle into the string
                // resource's placeholder.
                String connected = String.format(chatFragment.getString(R.string.chat_service_connected), chatFragment.channelTitle);
                chatFragment.snackbar.make(connected, 1).show();

                chatFragment.replyToView.setText("");
                chatFragment.replyToView.setVisibility(View.GONE);

                chatFragment.messageInput.setHint(R.string.chat_fragment_conversation_message_hint);
                chatFragment.messageInput.setEnabled(true);
                chatFragment.messageInput.requestFocus();

                // INVISIBLE hides the overlay but keeps its layout space, unlike the GONE used for
                // the reply-to view above.
                chatFragment.messageOverlay.setVisibility(View.INVISIBLE);
                chatFragment.messageOverlay.setClickable(false);

                // Reload the stored chat profile into the adapter.
                ChatAdapter messageAdapter = chatFragment.messageAdapter;
                // Every profile key falls back to null, and each flag falls back to false, so a
                // profile that was never saved leaves those fields empty instead of failing.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(messageAdapter.contextRef.get());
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
                // The adapter's prefs object is replaced as a whole, not merged, so any value it
                // held before is dropped.
                messageAdapter.prefs = prefs;

                // This second pass shows the same two items again and also hides the get-messages
                // item while connected.
                Menu menu2 = chatFragment.toolbar.getMenu();
                if (menu2 != null) {
                    MenuItem disconnectItem = menu2.findItem(R.id.menu_chat_disconnect);
                    if (disconnectItem != null) {
                        disconnectItem.setVisible(true);
                    }
                    MenuItem profileItem = menu2.findItem(R.id.menu_chat_profile);
                    if (profileItem != null) {
                        profileItem.setVisible(true);
                    }
                    MenuItem messagesItem = menu2.findItem(R.id.menu_chat_get_messages);
                    if (messagesItem != null) {
                        messagesItem.setVisible(false);
                    }
                }

                // A join or leave notice appears only for non-empty socket text. For example, a
                // parsed response with isConnected false selects the user-left string, formatted
                // with the sender's display name.
                String socketText = intent.getStringExtra("socket-text");
                if (socketText != null && !socketText.equals("")) {
                    ChatResponse conversation = chatFragment.messageParser.parseMessage(socketText, true);
                    String joined = chatFragment.getString(R.string.chat_message_user_join);
                    String text = String.format(!conversation.isConnected ? chatFragment.getString(R.string.chat_message_user_left) : joined,
                            conversation.getDisplayName());
                    chatFragment.snackbar.make(text, 1).show();
                }
            }
            break;

            case 2: {
                // Type 2 hands the whole reset to the fragment and shows no message.
                chatFragment.resetConnectionState();
            }
            break;

            case 3: {
                // Connection failure: reset the state and report the reason if one was given.
                String failure = intent.getStringExtra("socket-failure-message");
                // connected is cleared before the disconnected state is shown.
                chatFragment.connected = false;
                chatFragment.resetInputViews();
                // The alert appears only for a non-empty failure text while the weakly held
                // context is still alive; otherwise the failure is silent apart from the reset
                // above.
                if (failure != null && !failure.equals("")) {
                    Context fragmentContext = chatFragment.contextRef.get();
                    if (fragmentContext != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentContext);
                        builder.setTitle(chatFragment.getString(R.string.chat_activity_title));
                        builder.setMessage(String.format(chatFragment.getString(R.string.chat_fragment_alert_message_failure), failure));
                        // A null listener on the positive button means the OK button only
                        // dismisses the dialog.
                        builder.setPositiveButton(chatFragment.getString(android.R.string.ok), null);
                        builder.show();
                    }
                }
            }
            break;

            case 4: {
                String socketText = intent.getStringExtra("socket-text");
                String avatar = intent.getStringExtra("chat-user-photo");
                ChatResponse conversation = chatFragment.messageParser.parseMessage(socketText, true);
                // A missing reply total gives 0.
                int replies = intent.getIntExtra("chat-total-replies", 0);
                // The photo and reply total are set before the adapter calls, as in case 7.
                conversation.photoUrl = avatar;
                conversation.totalReplies = replies;
                // In type 4, a message without an avatar is dropped as a whole: neither the
                // parent's reply count nor the list changes.
                if (conversation.hasAvatar()) {
                    if (chatFragment.isReplyWithTotal(conversation)) {
                        // updateReplies gives the position of the parent message whose count
                        // changed, or -1 when it is not in the list, in which case no row is
                        // redrawn.
                        int index = chatFragment.messageAdapter.updateReplies(conversation.replyTo, conversation.totalReplies);
                        if (index != -1) {
                            chatFragment.messageAdapter.notifyItemChanged(index);
                        }
                    }
                    // addMessage gives -1 when the message is not added; only a real insert at
                    // position 0 notifies the list and scrolls to the top, where the newest item
                    // sits.
                    if (chatFragment.messageAdapter.addMessage(conversation, 0) != -1) {
                        chatFragment.messageAdapter.notifyItemInserted(0);
                        chatFragment.messageList.scrollToPosition(0);
                    }
                }
            }
            break;

            case 7: {
                String socketText = intent.getStringExtra("socket-text");
                String avatar = intent.getStringExtra("chat-user-photo");
                int replies = intent.getIntExtra("chat-total-replies", 0);
                // Type 7 parses with false instead of true and adds the message even without an
                // avatar, unlike type 4.
                ChatResponse conversation = chatFragment.messageParser.parseMessage(socketText, false);
                conversation.photoUrl = avatar;
                conversation.totalReplies = replies;
                if (chatFragment.isReplyWithTotal(conversation)) {
                    int index = chatFragment.messageAdapter.updateReplies(conversation.replyTo, conversation.totalReplies);
                    if (index != -1) {
                        chatFragment.messageAdapter.notifyItemChanged(index);
                    }
                }
                if (chatFragment.messageAdapter.addMessage(conversation, 0) != -1) {
                    chatFragment.messageAdapter.notifyItemInserted(0);
                    chatFragment.messageList.scrollToPosition(0);
                }
            }
            break;

            case 8: {
                // The server received a message sent here: show its received time, photo and the
                // delivered mark.
                String socketText = intent.getStringExtra("socket-text");
                String avatar = intent.getStringExtra("chat-user-photo");
                ChatResponse conversation = chatFragment.messageParser.parseMessage(socketText, true);
                conversation.photoUrl = avatar;
                ChatAdapter adapter = chatFragment.messageAdapter;
                // index stays -1 when no own item matches, so no row is redrawn.
                int index = -1;
                int position = 0;
                // Linear scan over the adapter items. Others' messages are skipped, and only the
                // first own item with this message id is updated.
                for (ChatItem item : adapter.items) {
                    if (!item.fromOthers && item.messageId.equals(conversation.messageId)) {
                        // timeText holds the received time, formatted with the adapter's time
                        // format.
                        item.timeText = adapter.timeFormat.format(conversation.receivedAt.getTime());
                        item.photoUrl = conversation.photoUrl;
                        if (!item.delivered) {
                            item.delivered = true;
                        }
                        index = position;
                        break;
                    }
                    // position counts every item, including skipped ones, so it matches the
                    // adapter position. For example, in the items [others, own A, own B], a match
                    // on B breaks out with index 2.
                    position++;
                }
                if (index != -1) {
                    chatFragment.messageAdapter.notifyItemChanged(index);
                }
            }
            break;

            default: {
                return;
            }
        }
    }
}
