/*
 * Feeds chat messages to a list view, one row per ChatItem with the sender's picture, name,
 * message text, time and date. Rows are inflated once and then reused through a ViewHolder stored
 * as the view's tag, so only the texts and the picture change per position. Older messages arrive
 * through addChunkToChat, which puts them at the top and refreshes the list.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.ChatItem;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.List;

/**
 * Chat messages, oldest first: picture, name, message, time and (when not today) date.
 */
public class ChatAdapter extends BaseAdapter {
    /**
     * The caller's own list object is kept, not a copy, so adding to it here also changes the
     * caller's list.
     */
    List<ChatItem> chatItems;
    /**
     * Read once when the adapter is built; switching the mode later does not recolour rows made by
     * this adapter.
     */
    boolean isLight;

    public ChatAdapter(List<ChatItem> chatItems) {
        this.chatItems = chatItems;
        isLight = Desing.isLightMode();
    }

    /**
     * Puts an older page of messages before the ones shown.
     */
    public void addChunkToChat(List<ChatItem> olderChatItems) {
        // Inserting at index 0 shifts every shown message down by the size of the chunk: with 20
        // messages shown and 10 older ones added, the message that was at position 0 is now at
        // position 10, and since item ids are positions its id changes too.
        chatItems.addAll(0, olderChatItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatItems.size();
    }

    @Override
    public ChatItem getItem(int position) {
        return chatItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.chat_entry, null);
            viewHolder.userImageView = (NetworkImageView) convertView.findViewById(R.id.chatUserImageView);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.chatNameTextView);
            viewHolder.messageTextView = (TextView) convertView.findViewById(R.id.chatMessageTextView);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.chatTimeTextView);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.chatDateTextView);
            // Colours are set only on a freshly inflated row; a reused row already carries them.
            if (isLight) {
                viewHolder.nameTextView.setTextColor(Color.BLACK);
                viewHolder.messageTextView.setTextColor(Color.DKGRAY);
                viewHolder.timeTextView.setTextColor(Color.GRAY);
                viewHolder.dateTextView.setTextColor(Color.GRAY);
            } else {
                viewHolder.nameTextView.setTextColor(Color.WHITE);
                viewHolder.messageTextView.setTextColor(Color.LTGRAY);
                viewHolder.timeTextView.setTextColor(Color.LTGRAY);
                viewHolder.dateTextView.setTextColor(Color.LTGRAY);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ChatItem chatItem = getItem(position);
        viewHolder.nameTextView.setText(chatItem.getName());
        viewHolder.messageTextView.setText(chatItem.getMessage());
        viewHolder.timeTextView.setText(chatItem.getTime());
        viewHolder.dateTextView.setText(chatItem.getDate());
        // Placeholder and failure picture are both the launcher icon, and they are set before the
        // URL so they apply to this load.
        viewHolder.userImageView.setDefaultImageResId(R.mipmap.ic_launcher);
        viewHolder.userImageView.setErrorImageResId(R.mipmap.ic_launcher);
        viewHolder.userImageView.setImageUrl(chatItem.getImage(), AppController.getInstance().getImageLoader());
        return convertView;
    }

    public static class ViewHolder {
        NetworkImageView userImageView;
        TextView nameTextView, messageTextView, timeTextView, dateTextView;
    }
}
