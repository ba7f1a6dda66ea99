/*
 * Click listener for a whole chat row. It passes the clicked view's ChatItem tag to the adapter's
 * listener through onReplyClick, and does nothing if the listener is gone or the tag is not a
 * ChatItem.
 */
package app.chat;

import android.view.View;

public final class ReplyClickListener implements View.OnClickListener {
    public final ChatAdapter.ChatViewHolder viewHolder;
    public ReplyClickListener(ChatAdapter.ChatViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        ChatAdapter.ChatActionListener listener = this.viewHolder.adapter.listenerRef.get();
        if (null != listener) {
            Object tag = view.getTag();
            if (null != tag && tag instanceof ChatItem) {
                ChatItem item = (ChatItem) tag;

                listener.onReplyClick(item);
            }
        }
    }
}
