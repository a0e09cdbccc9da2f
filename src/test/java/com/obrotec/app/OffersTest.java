/*
 * Tests the offers screens end to end. Offers are stored through API with bitmaps made in the test
 * and turned into Base64 by Utils, then the app registers a new user, whose first screen is the
 * offers list. The tests check a row's title, date and thumbnail, and the details pager with every
 * image and Back. They also check the create form's refusal of missing fields, picking and
 * removing images, and the size of the images it sends. The last test leaves either screen before
 * its answers come.
 */
package com.obrotec.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrotec.app.data.OfferDTO;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class OffersTest extends AppTest {

    @Test
    public void offersListShowsTitleDateAndThumbnail() throws Exception {
        // unique keeps the title apart from offers that other tests stored on the same back end.
        String title = unique("Bike");
        long timestamp = System.currentTimeMillis();
        API.sendOffer(new OfferDTO(null, title, "Red bike", timestamp, Utils.getStringFromBitmap(bitmap(64, 64, Color.RED)), null)).execute();

        register();
        // Row 0 is expected to be the offer just stored, the newest one.
        View row = ((ListView) view(R.id.list)).getChildAt(0);

        assertEquals(title, text(row, R.id.offer_title));
        // Compared with Utils.formatDateTime of the same timestamp, so the expected text follows
        // the same locale.
        assertEquals(Utils.formatDateTime(timestamp), text(row, R.id.offerDate));
        Bitmap thumbnail = shownBitmap(row.findViewById(R.id.offer_image));
        // A 64-pixel thumbnail is shown at 64 pixels, without scaling.
        assertEquals(64, thumbnail.getWidth());
        assertEquals(Color.RED, thumbnail.getPixel(0, 0));
    }

    @Test
    public void offerDetailsShowTitleDescriptionAndEveryImage() throws Exception {
        String title = unique("Lamp");
        // Two images of different sizes and colours, so each page can be told apart: width 30 for
        // the first, blue for the second.
        List<String> images = Arrays.asList(Utils.getStringFromBitmap(bitmap(30, 20, Color.RED)), Utils.getStringFromBitmap(bitmap(40, 10, Color.BLUE)));
        API.sendOffer(new OfferDTO(null, title, "Brass lamp", System.currentTimeMillis(), images.get(0), images)).execute();
        register();

        ListView list = view(R.id.list);
        // The row's view is passed, though onItemClick only reads the item at position 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        await(() -> fragmentView() != null && title.equals(text(fragmentView(), R.id.offer_title)));

        assertEquals("Brass lamp", text(fragmentView(), R.id.offer_description));
        // The pager is the first child of offer_image_holder, and its children are the pages the
        // adapter added.
        ViewGroup pages = (ViewGroup) ((ViewGroup) fragmentView().findViewById(R.id.offer_image_holder)).getChildAt(0);
        assertEquals(2, pages.getChildCount());
        assertEquals(30, shownBitmap(pages.getChildAt(0)).getWidth());
        assertEquals(Color.BLUE, shownBitmap(pages.getChildAt(1)).getPixel(0, 0));
        // The list stays hidden while the details fragment is on the back stack.
        assertEquals(View.GONE, list.getVisibility());

        // What the platform's Back does; Robolectric's Activity.onBackPressed only finishes.
        mActivity.getFragmentManager().popBackStackImmediate();
        // With the stack empty again, the back-stack listener shows the list and the container
        // holds no fragment.
        await(() -> list.getVisibility() == View.VISIBLE && fragmentView() == null);
    }

    @Test
    public void createOfferRefusesAMissingFieldThenSendsAndListsTheOffer() throws Exception {
        register();
        view(R.id.new_offer).performClick();
        await(() -> fragmentView() != null);

        fragmentView().findViewById(R.id.save_offer).performClick();
        // Checked at once: the refusal happens before anything is sent.
        assertEquals("Missing title, description or image", ShadowToast.getTextOfLatestToast());

        // 1600 by 400 is picked alone as a data Uri; "2" and "3" at 100 by 100 come as clip data,
        // giving three previews.
        pickImages(1600, 400, "1");
        pickImages(100, 100, "2", "3");
        ViewGroup previews = fragmentView().findViewById(R.id.offer_image_holder);
        assertEquals(3, previews.getChildCount());
        // Tapping index 2, then index 1, removes images "3" and "2", leaving only the large first
        // one.
        previews.getChildAt(2).performClick();
        previews.getChildAt(1).performClick();
        assertEquals(1, previews.getChildCount());

        String title = unique("Desk");
        ((EditText) fragmentView().findViewById(R.id.offer_title)).setText(title);
        ((EditText) fragmentView().findViewById(R.id.offer_description)).setText("Oak desk");
        fragmentView().findViewById(R.id.save_offer).performClick();
        // "Offer sent" shows once the back end has answered.
        await(() -> "Offer sent".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = view(R.id.list);
        // The fragment must be gone and row 0 must be the new offer, so the list was loaded again
        // after sending.
        await(() -> fragmentView() == null && list.getChildCount() > 0 && title.equals(text(list.getChildAt(0), R.id.offer_title)));

        // Offer lists carry only the thumbnail, so the full images come from getOfferDetails of
        // the newest listed offer.
        OfferDTO sent = API.getOfferDetails(API.loadOffers(null).execute().body().get(0).getId()).execute().body();
        assertEquals("Oak desk", sent.getDescription());
        assertEquals(1, sent.getImages().size());
        Bitmap image = Utils.getBitmapFromString(sent.getImages().get(0));
        // The sent image is half of the picked 1600 by 400 on both sides, so its 4:1 ratio is
        // kept.
        assertEquals(800, image.getWidth());
        assertEquals(200, image.getHeight());
        // The thumbnail is 64 wide while the sent image is 800 wide, so the two are sized
        // separately.
        assertEquals(64, Utils.getBitmapFromString(sent.getThumbnail()).getWidth());
    }

    @Test
    public void leavingBeforeTheAnswersComeKeepsTheApp() throws Exception {
        // The offer gets one image, so its details screen has an answer still to handle when it is
        // left.
        String image = Utils.getStringFromBitmap(bitmap(64, 64, Color.GREEN));
        API.sendOffer(new OfferDTO(null, unique("Vase"), "Glass vase", System.currentTimeMillis(), image, Arrays.asList(image))).execute();
        register();
        ListView list = view(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The details screen is popped while its answer is pending, and the answer is handled only
        // afterwards.
        leaveBeforeTheAnswers();

        view(R.id.new_offer).performClick();
        await(() -> fragmentView() != null);
        pickImages(100, 100, "4");
        ((EditText) fragmentView().findViewById(R.id.offer_title)).setText(unique("Vase"));
        ((EditText) fragmentView().findViewById(R.id.offer_description)).setText("Glass vase");
        fragmentView().findViewById(R.id.save_offer).performClick();
        // The same for the create form: its send answer is handled after the form was left.
        leaveBeforeTheAnswers();
        // Neither late answer may hide the list once both screens are gone.
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /**
     * Answers the gallery's pick that the fragment asked for with images of that size under
     * content Uris: one as the data Uri, several as clip data, as a multi-select pick does.
     */
    private void pickImages(int pWidth, int pHeight, String... pIds) {
        // The add button starts the gallery pick; the shadow records the intent so the result can
        // be sent back for it.
        fragmentView().findViewById(R.id.add_images).performClick();
        Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        for (String id : pIds) {
            Uri uri = Uri.parse("content://media/external/images/media/" + id);
            // Robolectric's ShadowBitmapFactory then decodes this Uri to a bitmap of the given
            // size.
            ShadowBitmapFactory.provideWidthAndHeightHints(uri, pWidth, pHeight);
            // A single Uri goes into the data field; with several, the first creates the ClipData
            // and the rest are added as items.
            if (pIds.length == 1) {
                result.setData(uri);
            } else if (result.getClipData() == null) {
                result.setClipData(ClipData.newRawUri(null, uri));
            } else {
                result.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        // Delivers RESULT_OK with the picked Uris for the recorded request.
        shadowOf(mActivity).receiveResult(request, Activity.RESULT_OK, result);
    }

    private View fragmentView() {
        // Opened screens live in R.id.container; null means the list is showing.
        android.app.Fragment fragment = mActivity.getFragmentManager().findFragmentById(R.id.container);
        return fragment == null ? null : fragment.getView();
    }

    private static Bitmap bitmap(int pWidth, int pHeight, int pColor) {
        Bitmap bitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
        // Filled with one colour, so any pixel, such as (0, 0), tells which image is shown.
        bitmap.eraseColor(pColor);
        return bitmap;
    }

    private static Bitmap shownBitmap(View pImageView) {
        // The ImageView must hold a BitmapDrawable for the cast to work.
        return ((BitmapDrawable) ((ImageView) pImageView).getDrawable()).getBitmap();
    }
}
