/*
 * Renders a list of OfferDTO objects as rows with a title, a formatted publication time and, when
 * present, a thumbnail decoded from its string form into a Bitmap. updateOffers refills the
 * backing list in place and triggers a redraw.
 */
package com.obrotec.app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotec.app.R;
import com.obrotec.app.Utils;

import java.util.ArrayList;
import java.util.List;

public class OffersAdapter extends ArrayAdapter<OfferDTO> {

    /**
     * Refers to the list handed to ArrayAdapter, so clearing and refilling it replaces the
     * adapter's contents.
     */
    private List<OfferDTO> mData;

    public OffersAdapter(@NonNull Context pContext, @NonNull ArrayList<OfferDTO> pData) {
        super(pContext, R.layout.offert_row_item, pData);

        mData = pData;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        OfferDTO offer = mData.get(position);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call, so an offer without a thumbnail shows the layout's
        // default image rather than one left over from another offer.
        View offerView = inflater.inflate(R.layout.offert_row_item, parent, false);

        TextView offerTitleText = offerView.findViewById(R.id.offer_title);
        TextView offerPubDate = offerView.findViewById(R.id.offerDate);
        ImageView offerImage = offerView.findViewById(R.id.offer_image);

        offerTitleText.setText(offer.getTitle());
        offerPubDate.setText(Utils.formatDateTime(offer.getTimestamp()));

        if (!Utils.isEmpty(offer.getThumbnail())) {
            Bitmap thumbnailImage = Utils.getBitmapFromString(offer.getThumbnail());
            offerImage.setImageBitmap(thumbnailImage);
        }

        return offerView;
    }

    public void updateOffers(List<OfferDTO> pData) {
        mData.clear();
        mData.addAll(pData);
        notifyDataSetChanged();
    }
}
