/*
 * Shows a list of UserDTO channels as rows that display only each user's name. A caller builds it
 * over a list and later swaps the contents with updateChannels, which refills that same list and
 * asks the bound view to redraw.
 */
package com.obrotec.app.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrotec.app.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelsAdapter extends ArrayAdapter<UserDTO> {

    /**
     * The same list object passed to the superclass, so changes made here are what ArrayAdapter
     * counts and returns.
     */
    private List<UserDTO> mData;

    public ChannelsAdapter(@NonNull Context pContext, @NonNull ArrayList<UserDTO> pData) {
        super(pContext, R.layout.offert_row_item, pData);

        mData = pData;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        UserDTO userDTO = mData.get(position);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View channelView = inflater.inflate(R.layout.channel_row_item, parent, false);

        TextView channelName = channelView.findViewById(R.id.channel_name);
        channelName.setText(userDTO.getName());

        return channelView;
    }

    public void updateChannels(List<UserDTO> pData) {
        mData.clear();
        mData.addAll(pData);
        notifyDataSetChanged();
    }
}
