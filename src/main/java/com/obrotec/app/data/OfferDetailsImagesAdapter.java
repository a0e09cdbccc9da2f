/*
 * Feeds a pager one ImageView for each Base64 image string, decoding the string with
 * Utils.getBitmapFromString when the page is created.
 */
package com.obrotec.app.data;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrotec.app.Utils;

import java.util.List;

/**
 * One page for each image of the offer, decoded from its Base64 text.
 */
public class OfferDetailsImagesAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mImages;

    public OfferDetailsImagesAdapter(Context pContext, List<String> pImages) {
        mContext = pContext;
        mImages = pImages;
    }

    @Override
    public int getCount() {
        // mImages must not be null; the list is read as given.
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View pView, Object pObject) {
        // instantiateItem returns the ImageView itself as the page's key, so a view matches its
        // key only by identity.
        return pView == pObject;
    }

    @Override
    public Object instantiateItem(ViewGroup pContainer, int pPosition) {
        ImageView imageView = new ImageView(mContext);
        // The bitmap is decoded each time a page is instantiated, so a page that is destroyed and
        // created again is decoded again.
        imageView.setImageBitmap(Utils.getBitmapFromString(mImages.get(pPosition)));
        pContainer.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup pContainer, int pPosition, Object pObject) {
        pContainer.removeView((View) pObject);
    }

    public void updateImages(List<String> pImages) {
        mImages = pImages;
        // Makes the pager ask getCount again for the new list.
        notifyDataSetChanged();
    }
}
