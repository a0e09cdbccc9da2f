/*
 * Feeds a RecyclerView with chat messages, drawing those whose sender matches the logged-in user's
 * id with the sent layout and all others with the received layout. updateMessages merges new
 * messages into the held list without duplicates and re-sorts it by timestamp, oldest first. The
 * newest and oldest timestamp getters read the list's ends and so depend on that order.
 * getItemViewType picks the layout, onCreateViewHolder inflates it, and onBindViewHolder fills the
 * matching holder.
 */
package com.obrotec.app.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotec.app.R;
import com.obrotec.app.UserManager;
import com.obrotec.app.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied, so the caller's list and this adapter see the same additions.
     */
    private List<MessageDTO> mMessageDTOList;

    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

    public MessageListAdapter(Context pContext, List<MessageDTO> pMessageDTOList) {
        mContext = pContext;
        mMessageDTOList = pMessageDTOList;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup pParent, int pViewType) {
        if (pViewType == VIEW_TYPE_MESSAGE_SENT) {
            View view = LayoutInflater.from(pParent.getContext()).inflate(R.layout.item_message_sent, pParent, false);
            return new SentMessageHolder(view);
        } else if (pViewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            View view = LayoutInflater.from(pParent.getContext()).inflate(R.layout.item_message_received, pParent, false);
            return new ReceivedMessageHolder(view);
        }

        return null;
    }

    public void updateMessages(List<MessageDTO> pMessageDTOList) {
        for (MessageDTO m : pMessageDTOList) {
            // contains relies on MessageDTO.equals over every field, so a message fetched twice is
            // kept once, while one differing in any field, even only its display name, is added as
            // new.
            if (!mMessageDTOList.contains(m)) {
                mMessageDTOList.add(m);
            }
        }

        // Sorts ascending by timestamp; for example, timestamps 5 and 3 merged into a list holding
        // 4 give 3, 4, 5. Comparing with < and > instead of subtracting avoids overflow when
        // narrowing a long difference to int.
        Collections.sort(mMessageDTOList, new Comparator<MessageDTO>() {
            @Override
            public int compare(MessageDTO o1, MessageDTO o2) {
                return o1.getTimestamp() < o2.getTimestamp() ? -1 : (o1.getTimestamp() > o2.getTimestamp() ? 1 : 0);
            }
        });

        // Redraws every row, since merging and sorting can shift any position.
        notifyDataSetChanged();
    }

    public Long getNewestMessageTimestamp() {
        Long newestTimestamp = null;

        // An empty list yields null, the same nullable Long type that loadRecentMessages accepts
        // as its messageTs query.
        if (mMessageDTOList.size() > 0) {
            newestTimestamp = mMessageDTOList.get(mMessageDTOList.size() - 1).getTimestamp();
        }

        return newestTimestamp;
    }

    public Long getOldestMessageTimestamp() {
        Long oldestTimestamp = null;

        if (mMessageDTOList.size() > 0) {
            // Index 0 holds the earliest message only because updateMessages keeps the list
            // sorted.
            oldestTimestamp = mMessageDTOList.get(0).getTimestamp();
        }

        return oldestTimestamp;
    }

    @Override
    public int getItemViewType(int position) {

        MessageDTO messageDTO = mMessageDTOList.get(position);

        String userId = UserManager.getInstance().getUserData().getId();

        // Calling equals on the user id means a message with a null sender counts as received.
        if (userId.equals(messageDTO.getSender())) {
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder pViewHolder, int pPosition) {
        MessageDTO message = mMessageDTOList.get(pPosition);

        // The holder's own view type decides the cast, and it matches the class onCreateViewHolder
        // built for that type.
        switch (pViewHolder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) pViewHolder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) pViewHolder).bind(message);
        }
    }

    @Override
    public int getItemCount() {
        return mMessageDTOList.size();
    }

    private class SentMessageHolder extends RecyclerView.ViewHolder {
        private TextView mMessageText, mTimeText;

        SentMessageHolder(View pItemView) {
            super(pItemView);

            mMessageText = pItemView.findViewById(R.id.text_message_body);
            mTimeText = pItemView.findViewById(R.id.text_message_time);
        }

        void bind(MessageDTO pMessageDTO) {
            mMessageText.setText(pMessageDTO.getMessage());

            mTimeText.setText(Utils.formatDateTime(pMessageDTO.getTimestamp()));
        }
    }

    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView mMessageText, mTimeText, mNameText;
        ImageView mProfileImage;

        ReceivedMessageHolder(View pItemView) {
            super(pItemView);

            mMessageText = pItemView.findViewById(R.id.text_message_body);
            mTimeText = pItemView.findViewById(R.id.text_message_time);
            mNameText = pItemView.findViewById(R.id.text_message_name);
            mProfileImage = pItemView.findViewById(R.id.image_message_profile);
        }

        void bind(MessageDTO pMessageDTO) {
            mMessageText.setText(pMessageDTO.getMessage());

            mTimeText.setText(Utils.formatDateTime(pMessageDTO.getTimestamp()));

            mNameText.setText(pMessageDTO.getSenderDisplayName());

            mProfileImage.setImageResource(R.drawable.ic_pmp_logo);
        }
    }
}
