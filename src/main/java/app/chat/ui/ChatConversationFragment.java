/*
 * Displays one chat channel's messages in a reversed list and lets the user connect to a
 * background chat service, pick a reply target and send text. onAttach reads the channel arguments
 * and builds the repositories, adapter and broadcast helpers. onViewCreated wires the views and
 * starts loader 1 against local storage. Each resume tries to connect and registers the receiver;
 * each pause asks the service to stop and resets the input. Loader results go on top as new
 * messages or at the end as older ones, and each result can move latestTimestamp forward, which
 * sets the start of the next default load window.
 */
package app.chat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.chat.storage.room.ChatDatabase;
import com.meldavio.infokrl.service.RouteChatService;

import app.alert.SnackbarBuilder;
import app.chat.ChatAdapter;
import app.chat.ChatHistoryFetcher;
import app.chat.ChatMessageParser;
import app.chat.ChatItem;
import app.chat.ChatResponse;
import app.chat.UserPhotoFetcher;
import app.chat.broadcast.Broadcaster;
import app.chat.profile.ChatUserPrefs;
import app.chat.profile.ProfilePreferences;
import app.chat.store.ChatMessageRepository;
import app.chat.store.UserPhotoRepository;
import app.drawer.DrawerActivity;
import app.route.timetable.ChatMessageLoader;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

import retrofit2.Retrofit;

/**
 * Acts as its own listener for toolbar items, adapter taps, view clicks, loader callbacks and
 * swipe refresh, so each callback dispatches on view or item ids and on the shared fields below.
 */
public class ChatConversationFragment extends Fragment implements
        Toolbar.OnMenuItemClickListener,
        ChatAdapter.ChatActionListener,
        View.OnClickListener,
        LoaderManager.LoaderCallbacks<ChatMessageLoader.ChatLoadResult>,
        SwipeRefreshLayout.OnRefreshListener
{

    /**
     * Holds the shown messages with index 0 as the newest; onLoadFinished inserts new ones at 0
     * and onRefresh reads the oldest with getLast().
     */
    public ChatAdapter messageAdapter;
    public TextView replyToView;
    public EditText messageInput;
    public View messageOverlay;
    public RecyclerView messageList;
    public SwipeRefreshLayout refreshLayout;
    public SnackbarBuilder snackbar;
    public BroadcastReceiver chatReceiver;
    public Broadcaster broadcaster;
    /**
     * Start of the default load window: three days before attach time in UTC at first, then moved
     * forward to the newest receivedAt or updatedAt found in loader results.
     */
    public Calendar latestTimestamp;
    public Toolbar toolbar;

    public ChatUserPrefs userProfile;
    public ProfilePreferences profilePreferences;
    public ChatMessageRepository messageRepository;
    public UserPhotoRepository photoRepository;

    public LocalBroadcastManager localBroadcastManager;

    /**
     * Gates sending and the automatic server retry after an empty local load; cleared on attach,
     * reset, disconnect and pause.
     */
    public boolean connected = false;
    /**
     * Set while a swipe-refresh load is pending; onLoadFinished uses it to append results at the
     * end instead of the top and to choose the snackbar text, then clears it.
     */
    public boolean loadingOlder = false;

    /**
     * Scopes the history fetch and names the Firebase Messaging topic subscribed in connectChat.
     */
    public String channelId;
    public String channelTitle;

    public WeakReference<Context> contextRef;

    public ChatMessageParser messageParser;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without arguments there is no channel to show, so the fragment removes itself;
        // commitAllowingStateLoss lets this run even after state was saved, and no setup below
        // happens.
        Bundle args = this.getArguments();
        if (args == null) {
            FragmentManager fm = this.getFragmentManager();
            if (null != fm) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
            return;
        }

        // Held weakly and cleared in onDetach, so every later use re-reads it and checks for null.
        this.contextRef = new WeakReference<>(context);

        // Either value is null when its key is absent; the title feeds the toolbar and the
        // connecting message.
        this.channelId = args.getString("ChatConversationFragment.Channel");
        this.channelTitle = args.getString("ChatConversationFragment.ChannelTitle");
        this.connected = false;
        // Default window start: the current UTC time minus three days, so attaching at noon gives
        // noon three days earlier.
        this.latestTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        this.latestTimestamp.add(Calendar.DAY_OF_YEAR, -3);

        this.profilePreferences = new ProfilePreferences();
        this.messageParser = new ChatMessageParser();

        // allowMainThreadQueries lets the repositories query Room from the UI thread without Room
        // throwing.
        RoomDatabase.Builder<ChatDatabase> builder = Room.databaseBuilder(context, ChatDatabase.class, "chat");
        builder.allowMainThreadQueries();
        ChatDatabase db = builder.build();
        this.messageRepository = new ChatMessageRepository(db.chatMessageDao());
        this.photoRepository = new UserPhotoRepository(db.userPhotoDao());
        db.close();

        this.messageAdapter = new ChatAdapter(context, this);

        // The manager is looked up with the application context, so it is shared beyond this
        // fragment's host.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        // Registered for "chat-client" in onResume and unregistered in onPause; the two calls must stay
        // paired.
        this.chatReceiver = new ChatReceiver(this);
        // Outgoing "chat-service" intents go through broadcaster.broadcastManager, which wraps
        // this same manager.
        this.broadcaster = new Broadcaster(this.localBroadcastManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-reads channel id and title; without arguments the values set in onAttach stay.
        Bundle args = this.getArguments();
        if (null == args) {
            return;
        }

        this.channelId = args.getString("ChatConversationFragment.Channel");
        this.channelTitle = args.getString("ChatConversationFragment.ChannelTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentActivity activity = this.getActivity();
        if (null != activity) {
            this.toolbar = view.findViewById(R.id.toolbar_chat);

            // The menu exists only after this inflation, so the menu lookups in resetInputViews
            // depend on it.
            this.toolbar.inflateMenu(R.menu.fragment_chat);
            this.toolbar.setOnMenuItemClickListener(this);

            // hide the disconnect button
            Menu menu = this.toolbar.getMenu();
            if (null != menu) {
                MenuItem menuItem = menu.findItem(R.id.menu_chat_disconnect);
                if (null != menuItem) {
                    menuItem.setVisible(false);
                }
            }

            // A DrawerActivity host sets up the toolbar with the channel title.
            if (activity instanceof DrawerActivity) {
                ((DrawerActivity) activity).setupToolbar(this.toolbar, this.channelTitle);
            }
        }

        this.replyToView = view.findViewById(R.id.chat_reply_to);
        this.replyToView.setVisibility(View.GONE);

        this.messageInput = view.findViewById(R.id.chat_message);
        this.messageInput.clearFocus();
        // Input starts disabled with the connect hint; the visible overlay catches taps and routes
        // them through onClick to connectChat.
        this.messageInput.setHint(R.string.chat_fragment_conversation_message_hint_connect);
        this.messageInput.setEnabled(false);

        this.messageOverlay = view.findViewById(R.id.chat_message_overlay);
        this.messageOverlay.setVisibility(View.VISIBLE);
        this.messageOverlay.setOnClickListener(this);

        ImageButton sendMessage = view.findViewById(R.id.send_chat);
        sendMessage.setOnClickListener(this);

        this.messageList = view.findViewById(R.id.chat_list);

        // The weak reference may already be empty; the divider below is skipped in that case.
        Context context = this.contextRef.get();

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Reverse layout draws adapter position 0 at the bottom, so the newest message sits next
        // to the input.
        layoutManager.setReverseLayout(true);

        this.refreshLayout = view.findViewById(R.id.chat_swipe_refresh);
        this.refreshLayout.setColorSchemeResources(R.color.theme_material_accent, R.color.theme_material_primary);
        this.refreshLayout.setOnRefreshListener(this);

        this.snackbar = new SnackbarBuilder(view.findViewById(R.id.chat_context_message_container));

        this.messageList.setLayoutManager(layoutManager);
        this.messageList.setAdapter(this.messageAdapter);
        this.messageList.setHasFixedSize(true);

        if (null != context) {
            DividerItemDecoration divider = new DividerItemDecoration(context, layoutManager.getOrientation());
            this.messageList.addItemDecoration(divider);
        }

        // No timestamps are passed, so onCreateLoader falls back to latestTimestamp up to now and
        // reads local storage only.
        Bundle args = new Bundle();
        args.putBoolean("loader_from_server", false);
        LoaderManager.getInstance(this).initLoader(1, args, this);
    }

    /**
     * True only for a reply (non-empty replyTo) that carries a reply total above zero. A null
     * argument throws.
     */
    public final boolean isReplyWithTotal(ChatResponse message) {
        return null != message.replyTo &&
            !message.replyTo.equals("") &&
            message.totalReplies > 0;
    }

    /**
     * Clears connected, then restores the disconnected look of the input and menu.
     */
    public void resetConnectionState() {
        this.connected = false;
        this.resetInputViews();
    }

    /**
     * Clears and hides the reply label, empties and disables the input with the connect hint,
     * re-enables the overlay, hides the disconnect item and shows the profile and get-messages
     * items.
     */
    public final void resetInputViews() {
        this.replyToView.setText("");
        this.replyToView.setVisibility(View.GONE);

        this.messageInput.setText("");
        this.messageInput.setHint(R.string.chat_fragment_conversation_message_hint_connect);
        this.messageInput.clearFocus();
        this.messageInput.setEnabled(false);

        this.messageOverlay.setVisibility(View.VISIBLE);
        this.messageOverlay.setClickable(true);

        Menu menu = this.toolbar.getMenu();
        if (null != menu) {
            MenuItem disconnectItem = menu.findItem(R.id.menu_chat_disconnect);
            if (null != disconnectItem) {
                disconnectItem.setVisible(false);
            }

            MenuItem profileItem = menu.findItem(R.id.menu_chat_profile);
            if (null != profileItem) {
                profileItem.setVisible(true);
            }

            MenuItem messagesItem = menu.findItem(R.id.menu_chat_get_messages);
            if (null != messagesItem) {
                messagesItem.setVisible(true);
            }
        }
    }

    public final void connectChat() {
        // Taps while already connected do nothing.
        if (this.connected) {
            return;

        }

        // With no context the profile is not loaded; otherwise userProfile is refreshed here as a
        // side effect and then checked for enabled.
        Context context = this.contextRef.get();
        if (null == context || !(this.userProfile = this.profilePreferences.loadProfile(context)).enabled) {
            context = this.contextRef.get();
            if (null != context) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String title = getString(R.string.chat_fragment_conversation_message_hint_connect);
                builder.setTitle(title);
                builder.setMessage(R.string.chat_fragment_alert_no_id);

                // Only a DrawerActivity host gets OK wired to GoogleSignInListener plus a Cancel
                // button; any other host gets a plain OK.
                FragmentActivity activity = this.getActivity();
                if (activity instanceof DrawerActivity) {
                    builder.setPositiveButton(getString(android.R.string.ok), new GoogleSignInListener(this));
                    builder.setNegativeButton(getString(android.R.string.cancel), null);

                } else {
                    builder.setPositiveButton(getString(android.R.string.ok), null);

                }

                builder.show();
            }

            return;

        }

        context = this.contextRef.get();
        if (null == context) {
            return;
        }

        // The channel title is inserted into the connecting text and shown as a snackbar.
        String message = String.format(getString(R.string.chat_service_connecting), this.channelTitle);
        this.snackbar.make(message, 1).show();

        // Starts RouteChatService with command flag 1 from the application context, then
        // subscribes to the topic named by channelId; this method leaves connected unchanged.
        context = context.getApplicationContext();
        // start the Chat Service
        Intent intent = new Intent(context, RouteChatService.class);
        intent.putExtra("RouteChatService.CommandFlag", 1);
        context.startService(intent);

        // hand the channel id to Firebase Messaging
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.subscribeToTopic(this.channelId);
    }

    /**
     * Sends command flag 2 to RouteChatService and resets the input; with no context held it
     * returns without resetting anything.
     */
    public final void disconnectService() {
        Context context = this.contextRef.get();
        if (null == context) {
            return;
        }

        context = context.getApplicationContext();
        Intent intent = new Intent(context, RouteChatService.class);
        intent.putExtra("RouteChatService.CommandFlag", 2);
        context.startService(intent);

        this.connected = false;
        this.resetInputViews();
    }

    @Override
    public void onRefresh() {
        // Swipe refresh loads older messages from local storage in a three-day window ending at
        // the oldest shown message.
        this.loadingOlder = true;

        Bundle args = new Bundle();
        args.putBoolean("loader_from_server", false);

        long rightTimestamp = 0L;
        // size() - 1 == -1 means the list is empty, so the window ends now.
        if (-1 == (this.messageAdapter.items.size() - 1)) {
            Calendar right = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            rightTimestamp = right.getTimeInMillis();

        } else {
            // The last item is the oldest, since new messages enter at index 0.
            ChatItem message = this.messageAdapter.items.getLast();
            rightTimestamp = message.receivedAt.getTimeInMillis();
        }

        args.putLong("loader_to_timestamp", rightTimestamp);

        // Window start is three days before its end: an oldest message at time T gives the range T
        // minus three days up to T.
        Calendar left = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        left.setTimeInMillis(rightTimestamp);
        left.add(Calendar.DAY_OF_YEAR, -3);

        args.putLong("loader_from_timestamp", left.getTimeInMillis());
        // restartLoader drops any running load and calls onCreateLoader again with these
        // arguments.
        LoaderManager.getInstance(this).restartLoader(1, args, this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_chat_profile) {
            FragmentActivity activity = this.getActivity();
            if (null == activity) {
                return true;
            }

            // The profile fragment is only opened through a DrawerActivity host, which also
            // retitles the toolbar; the click counts as handled either way.
            if (activity instanceof DrawerActivity) {
                Fragment profileFragment = new ChatProfileFragment();
                profileFragment.setArguments(new Bundle());

                ((DrawerActivity)activity).switchFragment(profileFragment, true);
                ((DrawerActivity) activity).setToolbarTitle(this.getString(R.string.chat_menu_profile));
            }

            return true;

        } else if (menuItem.getItemId() == R.id.menu_chat_get_messages) {
            // While the spinner shows, a load started in onCreateLoader is still pending, so the
            // tap is ignored.
            if (this.refreshLayout.isRefreshing()) {
                return true;
            }

            // Results of this server fetch are treated as new and inserted at the top; no
            // timestamps means latestTimestamp up to now.
            this.loadingOlder = false;

            Bundle args = new Bundle();
            args.putBoolean("loader_from_server", true);
            LoaderManager.getInstance(this).restartLoader(1, args, this);
            return true;

        } else if (menuItem.getItemId() == R.id.menu_chat_disconnect) {
            // resetConnectionState runs again so connected is cleared even when disconnectService
            // returned early for lack of a context.
            this.disconnectService();
            this.resetConnectionState();

            return true;
        }

        return false;
    }

    @Override
    public void onItemClick(ChatItem item) {
        // Items without a messageId cannot be reply targets.
        if (null == item.messageId || item.messageId.equals("")) {
            return;

        }

        // Reply targets can only be picked while the input is enabled.
        if (!this.messageInput.isEnabled()) {
            return;
        }

        // Replies are rejected as reply targets and any pending reply is dropped.
        if (null != item.replyTo && !item.replyTo.equals("")) {
            this.messageInput.setTag(null);

            this.replyToView.setText("");
            this.replyToView.setVisibility(View.GONE);

            String message = this.getString(R.string.chat_fragment_conversation_reply_to_invalid);
            this.snackbar.make(message, 3).setAction(getString(android.R.string.ok), null).show();
            return;
        }

        // Dismisses any current snackbar, such as the invalid-reply one.
        this.snackbar.dismiss();

        Object tag = this.messageInput.getTag();
        // Tapping the current reply target again cancels the reply. The stored tag passed the
        // id check when it was set, so its messageId is non-null.
        if (null != tag && tag instanceof ChatItem && ((ChatItem) tag).messageId.equals(item.messageId)) {
            this.messageInput.setTag(null);

            this.replyToView.setText("");
            this.replyToView.setVisibility(View.GONE);

        } else {
            // Sets a new target, replacing any earlier one: the label shows the target's userName
            // and the item is stored in the input's tag, where onClick reads it.
            String message = this.getString(R.string.chat_fragment_conversation_reply_to);
            this.replyToView.setText(String.format(message, item.userName));
            this.replyToView.setVisibility(View.VISIBLE);

            this.messageInput.setTag(item);

        }
    }

    @Override
    public void onReplyClick(ChatItem item) {
    }

    @Override
    public void onClick(View v) {
        // The overlay covers the disabled input, so tapping it starts connecting.
        if (v.getId() == R.id.chat_message_overlay) {
            this.connectChat();

        } else if (v.getId() == R.id.send_chat) {
            // Sending requires connected; the text and reply target stay as they are otherwise.
            if (!this.connected) {
                return;
            }

            ChatItem replyTo = null;

            // Takes the reply target stored by onItemClick and clears the tag.
            Object tag = this.messageInput.getTag();
            if (null != tag && tag instanceof ChatItem) {
                replyTo = (ChatItem) tag;
                this.messageInput.setTag(null);
            }

            String message = this.messageInput.getText().toString();
            if (message.equals("")) {
                return;

            } else if (null == replyTo) {
                // A plain message goes out as broadcast type 5 with only the text.
                Intent intent = new Intent();
                intent.setAction("chat-service");
                intent.putExtra("broadcast-type", 5);
                intent.putExtra("chat-message", message);
                this.broadcaster.broadcastManager.sendBroadcast(intent);

            } else {
                // Prefixes the target's userName: target "x" and text "ok" send "@x ok".
                message = String.format("@%s %s", replyTo.userName, message);
                Intent intent = new Intent();
                intent.setAction("chat-service");
                // Type 6 carries the target's messageId next to the prefixed text.
                intent.putExtra("broadcast-type", 6);
                intent.putExtra("chat-reply-to", replyTo.messageId);
                intent.putExtra("chat-message", message);
                this.broadcaster.broadcastManager.sendBroadcast(intent);

            }

            // After either kind of send the reply label is hidden and the text cleared; the input
            // stays enabled.
            this.replyToView.setText("");
            this.replyToView.setVisibility(View.GONE);
            this.messageInput.setText("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Type 10 is sent before unregistering; onResume sends 9 after registering.
        Intent intent = new Intent();
        intent.setAction("chat-service");
        intent.putExtra("broadcast-type", 10);
        this.broadcaster.broadcastManager.sendBroadcast(intent);
        this.localBroadcastManager.unregisterReceiver(this.chatReceiver);
        // The pause then asks the service to stop and resets the input, so a resumed fragment
        // starts disconnected and reconnects.
        this.disconnectService();
        this.resetConnectionState();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes userProfile; connectChat loads it again when it reaches the enabled check.
        Context context = this.contextRef.get();
        if (null != context) {
            this.userProfile = this.profilePreferences.loadProfile(context);
        }

        // Each resume tries to connect; a disabled profile or lost context shows the alert path
        // instead.
        this.connectChat();
        this.localBroadcastManager.registerReceiver(this.chatReceiver, new IntentFilter("chat-client"));
        Intent intent = new Intent();
        intent.setAction("chat-service");
        intent.putExtra("broadcast-type", 9);
        this.broadcaster.broadcastManager.sendBroadcast(intent);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Resets the input views, which are still reachable here.
        this.resetConnectionState();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After clearing, contextRef.get() returns null, so context-dependent paths in this class
        // skip their work.
        this.contextRef.clear();
    }

    @Override
    public Loader<ChatMessageLoader.ChatLoadResult> onCreateLoader(int id, Bundle args) {
        // The context may be null if the fragment is already detached.
        Context context = this.contextRef.get();
        boolean loadFromServer = args.getBoolean("loader_from_server", false);

        // A missing or zero timestamp falls back to the defaults, so zero works as the no-value
        // marker: start at latestTimestamp, end now.
        long leftTimestamp = args.getLong("loader_from_timestamp", 0L);
        if (0L == leftTimestamp) {
            leftTimestamp = this.latestTimestamp.getTimeInMillis();
        }

        long rightTimestamp = args.getLong("loader_to_timestamp", 0L);
        if (0L == rightTimestamp) {
            Calendar right = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            rightTimestamp = right.getTimeInMillis();
        }

        // The Retrofit client is shared by the photo and history fetchers, which write through the
        // repositories built in onAttach.
        Retrofit client = AppUtils.createRetrofit(context);

        UserPhotoFetcher photoFetcher = new UserPhotoFetcher(client, this.photoRepository);
        ChatHistoryFetcher messageFetcher = new ChatHistoryFetcher(client, this.messageRepository, this.channelId, leftTimestamp, rightTimestamp);

        // The spinner turns on for every load; onLoadFinished turns it off unless it chains a
        // server load.
        this.refreshLayout.setRefreshing(true);
        return new ChatMessageLoader(context, photoFetcher, messageFetcher, this.profilePreferences, loadFromServer);

    }

    @Override
    public void onLoadFinished(Loader<ChatMessageLoader.ChatLoadResult> loader, ChatMessageLoader.ChatLoadResult result) {
        String message;
        int addedCount = 0;
        // Item count before merging; the server retry below depends on the list having been empty.
        int itemCount = this.messageAdapter.getItemCount();

        // On failure the spinner stops, the error shows with an OK action bound to
        // HostActionCallback, loader 1 is destroyed and loadingOlder resets.
        if (!result.success) {
            this.refreshLayout.setRefreshing(false);

            this.snackbar.make(result.error, 2)
                .setAction(this.getString(android.R.string.ok), new HostActionCallback(this))
                .show();

            LoaderManager.getInstance(this).destroyLoader(1);
            this.loadingOlder = false;
            return;
        }

        if (null != result.messages && result.messages.size() != 0) {
            ChatAdapter adapter = this.messageAdapter;

            // get the latest id in memory, if any
            // this should be at position 0 if there are messages
            String lastMessageId = "";
            if (adapter.items.size() > 0) {
                lastMessageId = adapter.items.get(0).messageId;
            }

            // A result holding only the message already on top adds nothing, so it is skipped
            // whole.
            if (result.messages.size() != 1 ||
                !lastMessageId.equals(result.messages.get(0).messageId)
            ) {
                // New messages go to index 0; older ones go after the current last item.
                int insertPosition = 0;
                if (this.loadingOlder) {
                    insertPosition = this.messageAdapter.getItemCount();
                }
                if (insertPosition < 0) {
                    insertPosition = 0;
                }

                // Each item goes to the same position, so order flips: a result a, b, c becomes c,
                // b, a at the top, or old items followed by c, b, a when loading older.
                for (ChatResponse item : result.messages) {
                    if (lastMessageId.equals(item.messageId)) {
                        continue;
                    }

                    if (!this.loadingOlder) {
                        this.messageAdapter.addMessage(item, 0);
                    } else {
                        this.messageAdapter.addMessage(item, insertPosition);
                    }

                    ++addedCount;

                    // latestTimestamp keeps the newest receivedAt seen, so the next default window
                    // starts there.
                    Calendar newTimestamp = item.receivedAt;
                    if (null == this.latestTimestamp) {
                        this.latestTimestamp = newTimestamp;

                    } else if (newTimestamp.after(this.latestTimestamp)) {
                        this.latestTimestamp = newTimestamp;

                    }
                }

                if (addedCount > 0) {
                    // One range notification covers all added items starting at insertPosition.
                    adapter.notifyItemRangeInserted(insertPosition, addedCount);
                }
            }
        }

        // The result's updatedAt can also move latestTimestamp forward, under the same newer-only
        // rule.
        if (result.messages.size() > 0) {
            Calendar newTimestamp = result.updatedAt;
            if (null == this.latestTimestamp) {
                this.latestTimestamp = newTimestamp;

            } else if (newTimestamp.after(this.latestTimestamp)) {
                this.latestTimestamp = newTimestamp;

            }
        }

        // Nothing shown before, nothing loaded locally and not connected: fetch from the server
        // once with the same callbacks.
        boolean checkMore = !result.loaded && itemCount == 0 && !this.connected;
        if (checkMore) {
            Bundle args = new Bundle();
            args.putBoolean("loader_from_server", true);
            LoaderManager.getInstance(this).restartLoader(1, args, this);

        } else {
            // Otherwise the load ends with the spinner off and loader 1 destroyed, so the next
            // initLoader or restartLoader builds a fresh one.
            this.refreshLayout.setRefreshing(false);
            LoaderManager.getInstance(this).destroyLoader(1);

        }

        // Only results with loaded set report a count; for example 4 added messages are formatted
        // into the old or new messages text.
        if (addedCount > 0 && result.loaded) {
            if (this.loadingOlder) {
                message = this.getString(R.string.chat_fragment_conversation_old_messages);

            } else {
                message = this.getString(R.string.chat_fragment_conversation_new_messages);

            }

            message = String.format(message, addedCount);

            this.snackbar
                .make(message, 1)
                .show();
        }

        // Cleared after every successful result, so the next load is treated as new unless
        // onRefresh sets it again.
        this.loadingOlder = false;
    }

    @Override
    public void onLoaderReset(Loader<ChatMessageLoader.ChatLoadResult> loader) {
    }
}
