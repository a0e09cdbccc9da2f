/*
 * Lets the user build an offer from a title, a description and images picked on the device, then
 * posts it through PmpAPI. Each picked image is scaled, turned into a string and kept in an
 * insertion-ordered map under a generated key, with one removable preview cell in the image
 * holder. On save, the map's values become the offer's image list, and the first one also yields a
 * small thumbnail. The hosting activity must implement OnFragmentInteractionListener and is told
 * through onOpenOffer once the server accepts the offer.
 */
package com.obrotec.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrotec.app.R;
import com.obrotec.app.Utils;
import com.obrotec.app.client.PmpAPI;
import com.obrotec.app.client.PmpAPIClient;
import com.obrotec.app.data.OfferDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateOfferFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the answer from the picker started
     * by addImages.
     */
    private static final int REQUEST_CODE_BROWSE_PICTURE = 1;
    public static final String INTENT_TYPE_IMAGE = "image/*";

    /**
     * Edge in pixels of the square thumbnail cut from the first image when saving; the constructor
     * sets it to 64.
     */
    final int THUMBNAIL_SIZE;
    /**
     * Width and height bound, 800, handed to Utils.scaleBitmap for every picked image before it is
     * stored.
     */
    final int MAX_IMAGE_SIZE;

    private OnFragmentInteractionListener mListener;
    private PmpAPI mPmpAPI;

    private LinearLayout mImageHolder;
    private EditText mEditTextTitle;
    private EditText mEditTextDescription;
    /**
     * Image strings keyed "img-N". The LinkedHashMap keeps pick order, so the first value is the
     * earliest image still kept, and removing a preview drops only its own key.
     */
    private Map<String,String> mImages;
    // Keeps image keys unique even after images are removed
    private int mNextImageIdx;

    public CreateOfferFragment() {
        THUMBNAIL_SIZE = 64;
        MAX_IMAGE_SIZE = 800;
    }

    public static CreateOfferFragment newInstance() {
        CreateOfferFragment fragment = new CreateOfferFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_offer, container, false);

        mPmpAPI = PmpAPIClient.getPmpAPI();

        mImageHolder = v.findViewById(R.id.offer_image_holder);
        mEditTextTitle = v.findViewById(R.id.offer_title);
        mEditTextDescription = v.findViewById(R.id.offer_description);

        // A new map on each view creation starts the form with no images, while mNextImageIdx
        // keeps counting.
        mImages = new LinkedHashMap<>();

        v.findViewById(R.id.add_images).setOnClickListener(this);
        v.findViewById(R.id.save_offer).setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails with a RuntimeException,
        // and saveOffer depends on mListener to call onOpenOffer.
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
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the two buttons wired in onCreateView; any other view id is ignored.
        switch (v.getId()) {
            case R.id.add_images:
                addImages(v);
                break;
            case R.id.save_offer:
                saveOffer(v);
                break;
        }
    }

    public void addImages(View view) {
        Intent intent = new Intent();
        intent.setType(INTENT_TYPE_IMAGE);
        // EXTRA_ALLOW_MULTIPLE lets the picker offer multi-select. The result handler reads the
        // clip data of a multi-select pick, else data.getData().
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser wraps the GET_CONTENT intent, and its result arrives in onActivityResult
        // under REQUEST_CODE_BROWSE_PICTURE.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_BROWSE_PICTURE);
    }

    public void saveOffer(View view) {

        // Copies the images in map order, so index 0 is the oldest remaining pick.
        List<String> images = new ArrayList<>(mImages.values());

        String title = mEditTextTitle.getText().toString();
        String description = mEditTextDescription.getText().toString();

        // Stops before any network call when Utils.isEmpty reports the title or description empty,
        // or when no image is left; a form with only a title shows the toast and sends nothing.
        if(Utils.isEmpty(title) || Utils.isEmpty(description) || images.size()==0){
            Toast.makeText(getActivity().getApplicationContext(), "Missing title, description or image", Toast.LENGTH_SHORT).show();
            return;
        }

        String thumbnail = null;
        if (images.size() > 0) {
            // The first image string is decoded back to a bitmap, center-cropped by ThumbnailUtils
            // to 64 by 64, and encoded again as the thumbnail.
            Bitmap bitmap = Utils.getBitmapFromString(images.get(0));
            Bitmap bitmapThumbnail = ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            thumbnail = Utils.getStringFromBitmap(bitmapThumbnail);
        }

        // The request runs asynchronously and carries a null first argument, the client's current
        // time in milliseconds, the thumbnail and the full image list.
        mPmpAPI.sendOffer(new OfferDTO(null, title, description, System.currentTimeMillis(), thumbnail, images)).enqueue(new Callback<OfferDTO>() {
            @Override
            public void onResponse(Call<OfferDTO> call, Response<OfferDTO> response) {
                // The user may have left the screen before the answer came.
                if (getActivity() == null) return;
                if(response.isSuccessful()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Offer sent", Toast.LENGTH_SHORT).show();
                    // Only a successful response hands control back to the activity; an error
                    // response or a failure leaves the form filled.
                    mListener.onOpenOffer();
                }
                else {
                    Toast.makeText(getActivity().getApplicationContext(), "Error response", Toast.LENGTH_SHORT).show();
                    Log.e("CreateOfferFragment", "response code:" + response.code());
                }
            }

            @Override
            public void onFailure(Call<OfferDTO> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a different request code does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_BROWSE_PICTURE) {
                // A multi-select pick answers with clip data and no data Uri.
                List<Uri> selectedImageUris = new ArrayList<>();
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        selectedImageUris.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else {
                    selectedImageUris.add(data.getData());
                }
                // Each Uri is handled on its own, so an image that fails to load shows a toast and
                // the rest are still added.
                for (Uri selectedImageUri : selectedImageUris) {
                    try {
                        // Bounds the loaded bitmap to MAX_IMAGE_SIZE on each side before encoding,
                        // so stored strings come from the scaled image.
                        Bitmap scaledBitmap = Utils.scaleBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageUri), MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
                        final View cell = getActivity().getLayoutInflater().inflate(R.layout.item_create_offer_image, null);
                        final ImageView imageView = cell.findViewById(R.id.thumbnail);

                        String base64Bitmap = Utils.getStringFromBitmap(scaledBitmap);
                        // The post-increment gives each image a fresh key; with mNextImageIdx at
                        // 2, three picked images get img-2, img-3 and img-4.
                        final String imageKey = "img-" + mNextImageIdx++;
                        mImages.put(imageKey, base64Bitmap);
                        // The preview is decoded from the stored string, so it shows exactly what
                        // will be sent.
                        Bitmap decodedBitmap = Utils.getBitmapFromString(mImages.get(imageKey));

                        imageView.setImageBitmap(decodedBitmap);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a preview removes both its map entry and its captured
                                // cell, so the sent list matches what is on screen.
                                mImages.remove(imageKey);
                                mImageHolder.removeView(cell);
                            }
                        });

                        mImageHolder.addView(cell);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity().getApplicationContext(), "Unable to load image", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host activity; onOpenOffer is called after an offer is sent.
     */
    public interface OnFragmentInteractionListener {
        public void onOpenOffer();
    }
}
