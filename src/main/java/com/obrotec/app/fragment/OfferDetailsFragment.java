/*
 * Shows one offer's title, description and images, fetched by id from PmpAPI each time the view is
 * created. The image pager starts with an empty adapter that the response fills through
 * updateImages, so the screen first appears blank and is completed asynchronously. An error
 * response shows a toast, while a network failure is only logged. The host activity must implement
 * OnFragmentInteractionListener.
 */
package com.obrotec.app.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrotec.app.R;
import com.obrotec.app.client.PmpAPI;
import com.obrotec.app.client.PmpAPIClient;
import com.obrotec.app.data.OfferDTO;
import com.obrotec.app.data.OfferDetailsImagesAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class OfferDetailsFragment extends Fragment {

    /**
     * Bundle key for the offer id, written by newInstance and read in onCreate.
     */
    private static final String ARG_OFFER_ID = "offerId";

    private ImageView mImageViewOfferImages;
    private ViewPager mViewPagerOfferImagesHolder;
    private TextView mTextViewOfferTitle;
    private TextView mTextViewOfferDescription;
    private OnFragmentInteractionListener mListener;
    private PmpAPI mPmpAPI;

    /**
     * Offer to fetch. It is null when the fragment was created without arguments and is passed as
     * it is to getOfferDetails.
     */
    private String mOfferId;

    public OfferDetailsFragment() {
        // Required empty public constructor
    }

    public static OfferDetailsFragment newInstance(String pOfferId) {
        OfferDetailsFragment fragment = new OfferDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_OFFER_ID, pOfferId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOfferId = getArguments().getString(ARG_OFFER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offer_details, container, false);

        mTextViewOfferTitle = v.findViewById(R.id.offer_title);
        mTextViewOfferDescription = v.findViewById(R.id.offer_description);
        mImageViewOfferImages = v.findViewById(R.id.offer_image);
        mViewPagerOfferImagesHolder = v.findViewById(R.id.offer_image_holder);

        mPmpAPI = PmpAPIClient.getPmpAPI();
        // The adapter starts with an empty list and is final so the response callback can fill it.
        final OfferDetailsImagesAdapter imagesAdapter = new OfferDetailsImagesAdapter(getActivity().getApplicationContext(), new ArrayList<String>());
        mViewPagerOfferImagesHolder.setAdapter(imagesAdapter);

        // One request per view creation, so recreating the view fetches the offer again.
        mPmpAPI.getOfferDetails(mOfferId).enqueue(new Callback<OfferDTO>() {
            @Override
            public void onResponse(Call<OfferDTO> call, Response<OfferDTO> response) {
                // The user may have left the screen before the answer came.
                if (getActivity() == null) return;
                if(response.isSuccessful()) {
                    OfferDTO offerDTO = response.body();
                    mTextViewOfferTitle.setText(offerDTO.getTitle());
                    mTextViewOfferDescription.setText(offerDTO.getDescription());
                    // Title, description and pager images are all set from the same response body.
                    imagesAdapter.updateImages(offerDTO.getImages());
                    Toast.makeText(getActivity().getApplicationContext(), "Offer loaded successfully", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Logs the whole response text with the warning, then tells the user.
                    Log.w("OfferDetailsFragment", "Error loading offer details" + response.toString());
                    Toast.makeText(getActivity().getApplicationContext(), "Error loading offer details", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OfferDTO> call, Throwable t) {
                // Failures are only logged. No toast is shown, and because no view or context is
                // touched here, getActivity is not checked.
                Log.e("OfferDetailsFragment","Error loading offer details", t);
            }
        });


        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the listener, so a wrongly hosted fragment fails
        // at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment stops referring to the activity it has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
