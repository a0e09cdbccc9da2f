/*
 * Runs the app's single screen. The log-in form's two buttons send a log-in or register call
 * through UserManager, and an accepted user hides the form and loads the offers into the shared
 * ListView. The offers and channels buttons each reload their list and swap the ListView's
 * adapter. A tapped row or the new-offer button puts a fragment into the container on the back
 * stack. A back-stack listener shows the list only while that stack is empty, and showing a list
 * or changing the log-in state first pops the whole stack. Answers reach the callbacks on the main
 * thread.
 */
package com.obrotec.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.obrotec.app.client.PmpAPI;
import com.obrotec.app.client.PmpAPIClient;
import com.obrotec.app.data.ChannelsAdapter;
import com.obrotec.app.data.OfferDTO;
import com.obrotec.app.data.OffersAdapter;
import com.obrotec.app.data.UserDTO;
import com.obrotec.app.fragment.CreateOfferFragment;
import com.obrotec.app.fragment.MessageListFragment;
import com.obrotec.app.fragment.OfferDetailsFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The app's start: the log-in form, then the offers or channels list, with a tapped row or a new
 * offer opened over the list, on the back stack.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        CreateOfferFragment.OnFragmentInteractionListener, MessageListFragment.OnFragmentInteractionListener,
        OfferDetailsFragment.OnFragmentInteractionListener {

    /**
     * Taken once in onCreate from the client's shared instance; every request this screen makes
     * goes through it.
     */
    private PmpAPI mPmpAPI;
    private ListView mList;
    /**
     * Both adapters live as long as the activity and are swapped onto the one ListView by
     * whichever button loaded last, so onItemClick tells an offer row from a channel row by the
     * item's type.
     */
    private OffersAdapter mOffersAdapter;
    private ChannelsAdapter mChannelsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPmpAPI = PmpAPIClient.getPmpAPI();
        // Both adapters start empty and are filled only by the answers to the offers and channels
        // requests.
        mOffersAdapter = new OffersAdapter(this, new ArrayList<OfferDTO>());
        mChannelsAdapter = new ChannelsAdapter(this, new ArrayList<UserDTO>());
        mList = findViewById(R.id.list);
        mList.setOnItemClickListener(this);

        // The buttons of both the log-in form and the logged-in bar share onClick, which switches
        // on the view id.
        for (int id : new int[]{R.id.log_in, R.id.register, R.id.offers, R.id.new_offer, R.id.channels, R.id.log_out}) {
            findViewById(id).setOnClickListener(this);
        }

        // The list is hidden while a screen opened over it is on the back stack.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs after each push and pop, including the full pops in showList and
                // showLoggedIn, so the list comes back as soon as the last entry goes.
                mList.setVisibility(getFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.log_in:
                // Log-in and register differ only in the call built from the same form user; logIn
                // handles the answer of either.
                logIn(mPmpAPI.login(getFormUser()));
                break;
            case R.id.register:
                logIn(mPmpAPI.register(getFormUser()));
                break;
            case R.id.offers:
                onOpenOffer();
                break;
            case R.id.new_offer:
                openFragment(CreateOfferFragment.newInstance());
                break;
            case R.id.channels:
                // Channels are users; tapping one opens its messages through onItemClick.
                showList(mPmpAPI.loadChannels(), new Callback<List<UserDTO>>() {
                    @Override
                    public void onCall(List<UserDTO> pChannels) {
                        mChannelsAdapter.updateChannels(pChannels);
                        mList.setAdapter(mChannelsAdapter);
                    }
                });
                break;
            case R.id.log_out:
                // The form always shows again afterwards, since UserManager calls back both on an
                // answer and on a failure.
                UserManager.getInstance().logOut(new Callback<Void>() {
                    @Override
                    public void onCall(Void pVoid) {
                        showLoggedIn(false);
                    }
                });
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
        // Rows are OfferDTOs while mOffersAdapter is set and UserDTOs while mChannelsAdapter is;
        // the else branch takes every non-offer row as a channel.
        Object item = pParent.getItemAtPosition(pPosition);
        if (item instanceof OfferDTO) {
            openFragment(OfferDetailsFragment.newInstance(((OfferDTO) item).getId()));
        } else {
            openFragment(MessageListFragment.newInstance(((UserDTO) item).getId()));
        }
    }

    /**
     * Shows the offers, loaded again so that a new one is in the list.
     */
    @Override
    public void onOpenOffer() {
        // showList pops any open screen first, so a call made while a fragment is open also closes
        // that fragment.
        showList(mPmpAPI.loadOffers(null), new Callback<List<OfferDTO>>() {
            @Override
            public void onCall(List<OfferDTO> pOffers) {
                mOffersAdapter.updateOffers(pOffers);
                mList.setAdapter(mOffersAdapter);
            }
        });
    }

    /**
     * Neither fragment calls it, so there is nothing to do.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * The id is left null; only the name and password come from the form.
     */
    private UserDTO getFormUser() {
        String name = ((EditText) findViewById(R.id.user_name)).getText().toString();
        String password = ((EditText) findViewById(R.id.user_password)).getText().toString();
        return new UserDTO(null, name, password);
    }

    /**
     * pCall is built but not sent; UserManager enqueues it. A null user stands for both a refused
     * answer and a failed request, and only a real user switches to the logged-in view and loads
     * the offers.
     */
    private void logIn(Call<UserDTO> pCall) {
        UserManager.getInstance().logIn(pCall, new Callback<UserDTO>() {
            @Override
            public void onCall(UserDTO pUser) {
                if (pUser == null) {
                    Toast.makeText(getApplicationContext(), "Log-in refused", Toast.LENGTH_SHORT).show();
                } else {
                    showLoggedIn(true);
                    onOpenOffer();
                }
            }
        });
    }

    private void showLoggedIn(boolean pLoggedIn) {
        // Dropping every fragment first keeps the form or bar shown next from sitting behind an
        // old screen, and the back-stack listener makes the list visible again.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The form and the logged-in bar exclude each other: exactly one of them is visible.
        findViewById(R.id.login_form).setVisibility(pLoggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.logged_in).setVisibility(pLoggedIn ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes any screen opened over the list and hands what pCall loads to pOnLoaded; an error
     * answer or a failure shows a toast.
     */
    private <T> void showList(Call<List<T>> pCall, final Callback<List<T>> pOnLoaded) {
        // Popped before sending, so the list is already visible while the request is pending and
        // the answer only changes the adapter.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        pCall.enqueue(new retrofit2.Callback<List<T>>() {
            @Override
            public void onResponse(Call<List<T>> call, Response<List<T>> response) {
                // A non-2xx answer, such as 401, gets the toast instead of reaching pOnLoaded.
                if (response.isSuccessful()) {
                    pOnLoaded.onCall(response.body());
                } else {
                    Toast.makeText(getApplicationContext(), "Error response", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<T>> call, Throwable t) {
                // Reached when no answer arrives at all, so the toast text differs from the one
                // for an error answer.
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openFragment(Fragment pFragment) {
        // replace drops the container's previous fragment, and addToBackStack makes each opened
        // screen one Back step; the listener then hides the list.
        getFragmentManager().beginTransaction().replace(R.id.container, pFragment).addToBackStack(null).commit();
    }
}
