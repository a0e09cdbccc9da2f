/*
 * Shows the messages of one channel, loads older pages on pull-to-refresh, polls for recent ones
 * every ten seconds while started, and sends messages typed by the user. Both loaders fill the
 * same MessageListAdapter through updateMessages. loadOlderMessages pages by
 * mOldestMessageTimestamp, while loadRecentMessages passes no timestamp and tracks
 * mNewestMessageTimestamp to decide when to jump to the end. onStart creates and schedules the
 * polling Timer and onStop cancels it, so polling runs only between those calls. A sent message
 * triggers an immediate recent reload, and the host activity must implement
 * OnFragmentInteractionListener.
 */
package com.obrotec.app.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.obrotec.app.Callback;
import com.obrotec.app.R;
import com.obrotec.app.UserManager;
import com.obrotec.app.Utils;
import com.obrotec.app.client.PmpAPI;
import com.obrotec.app.client.PmpAPIClient;
import com.obrotec.app.data.MessageDTO;
import com.obrotec.app.data.MessageListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MessageListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MessageListFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the channel id that onCreate reads back.
     */
    private static final String ARG_CHANNEL_ID = "channelId";

    /**
     * Period of the recent-message poll in milliseconds, so it repeats every ten seconds after the
     * first run.
     */
    public static final int REFRESH_INTERVAL_MS = 10000;

    private String mChannelId;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private PmpAPI mPmpAPI;
    private List<MessageDTO> mMessageDTOList;
    private MessageListAdapter mMessageAdapter;
    private RecyclerView mMessageRecycler;
    private LinearLayoutManager mLayoutManager;
    private EditText mEditText;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Cursor for paging back. It is null until the first successful older load, so the first
     * request sends null just as the recent loader does.
     */
    private Long mOldestMessageTimestamp;
    /**
     * Newest timestamp seen by loadRecentMessages; a change in it is what triggers scrolling to
     * the end.
     */
    private Long mNewestMessageTimestamp;
    private Timer mRecentMessageTimer;

    public MessageListFragment() {
        // Required empty public constructor
    }

    public static MessageListFragment newInstance(String pChannelId) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL_ID, pChannelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments mChannelId stays null and is passed as it is to every API call.
            mChannelId = getArguments().getString(ARG_CHANNEL_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_list, container, false);

        mPmpAPI = PmpAPIClient.getPmpAPI();

        // A fresh list on each view creation, shared with the adapter built just below, which both
        // loaders update.
        mMessageDTOList = new ArrayList<>();
        mMessageRecycler = v.findViewById(R.id.reyclerview_message_list);
        mSwipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        mMessageAdapter = new MessageListAdapter(getActivity(), mMessageDTOList);
        mMessageRecycler.setAdapter(mMessageAdapter);
        mMessageRecycler.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mMessageRecycler.setLayoutManager(mLayoutManager);
        mEditText = v.findViewById(R.id.edittext_message);
        v.findViewById(R.id.button_send_message).setOnClickListener(this);

        mMessageRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs only when the list's bottom edge moves up, for example from 1800 to 1000
                // pixels as the view shrinks, so the last message stays in sight; growing does not
                // scroll.
                if (bottom < oldBottom) {
                    scrollToTheBottomOfRecycleView();
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh pages back from the oldest loaded message, and the
                        // spinner is cleared when the load finishes either way.
                        loadOlderMessages(new Callback<Void>() {
                            @Override
                            public void onCall(Void pVoid) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
                        Log.d("MessageListFragment", "Refresh:");
                    }
                }
        );

        // Initial load when the view is built; mOldestMessageTimestamp is still null at this
        // point.
        loadOlderMessages(new Callback<Void>() {
            @Override
            public void onCall(Void pVoid) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        scrollToTheBottomOfRecycleView();

        return v;
    }

    private void scrollToTheBottomOfRecycleView() {
        // Runs the scroll on the UI thread 200 ms later and reads the item count at that moment;
        // with 15 items it goes to position 14.
        mMessageRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMessageRecycler.scrollToPosition(mLayoutManager.getItemCount()-1);
            }
        }, 200);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A cancelled Timer cannot be rescheduled, so a new one is needed on every start
        mRecentMessageTimer = new Timer();
        // The first run is immediate because the delay is 0, then it repeats every
        // REFRESH_INTERVAL_MS on the Timer's own thread; the load it starts answers through
        // Retrofit's callback.
        mRecentMessageTimer.schedule(new TimerTask() {
                                         @Override
                                         public void run() {
                                                 loadRecentMessages(new Callback<Void>() {
                                                     @Override
                                                     public void onCall(Void pVoid) {
                                                         // Shown after every finished poll while the activity
                                                         // is present, including failed ones, because
                                                         // loadRecentMessages calls its finish callback on
                                                         // each outcome.
                                                         Toast.makeText(getActivity().getApplicationContext(), "Refreshed", Toast.LENGTH_SHORT).show();
                                                     }
                                                 }
                                                 );
                                         }
                                     },
                0, REFRESH_INTERVAL_MS);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops future polls; a load that is already enqueued still completes and returns early if
        // getActivity is null.
        mRecentMessageTimer.cancel();
    }

    private void loadOlderMessages(final Callback<Void> pOnFinishCallback) {
        mPmpAPI.loadRecentMessages(mChannelId, mOldestMessageTimestamp).enqueue(new retrofit2.Callback<List<MessageDTO>>() {
            @Override
            public void onResponse(Call<List<MessageDTO>> call, Response<List<MessageDTO>> response) {
                // The user may have left the screen before the answer came.
                if (getActivity() == null) return;
                if(response.isSuccessful()) {
                    mMessageAdapter.updateMessages(response.body());
                    // The cursor moves to the oldest timestamp the adapter now holds, so the next
                    // pull asks for messages before it.
                    mOldestMessageTimestamp = mMessageAdapter.getOldestMessageTimestamp();
                    // Places the item whose index equals the number of messages just received (20
                    // for a page of 20) at the top, with an offset of getChildCount()-1 pixels.
                    mLayoutManager.scrollToPositionWithOffset(response.body().size(),mLayoutManager.getChildCount()-1);
                    Log.d("MessageListFragment", "messages loaded from API. mOldestMessageTimestamp = "+ mOldestMessageTimestamp);
                }
                else {
                    Toast.makeText(getActivity().getApplicationContext(), "Error loading messages", Toast.LENGTH_SHORT).show();
                    Log.e("MessageListFragment", "error loading messages from API, response code: " + response.code());
                }
                // While the screen is shown, the finish callback runs on success, on error response
                // and on failure, so the refresh spinner is always cleared.
                pOnFinishCallback.onCall(null);
            }

            @Override
            public void onFailure(Call<List<MessageDTO>> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(),"Error loading messages", Toast.LENGTH_SHORT).show();
                Log.e("MessageListFragment", "error loading messages from API", t);
                pOnFinishCallback.onCall(null);
            }
        });

    }

    private void loadRecentMessages(final Callback<Void> pOnFinishCallback) {
        // A null timestamp asks for the latest messages rather than a page before a cursor.
        mPmpAPI.loadRecentMessages(mChannelId, null).enqueue(new retrofit2.Callback<List<MessageDTO>>() {
            @Override
            public void onResponse(Call<List<MessageDTO>> call, Response<List<MessageDTO>> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    mMessageAdapter.updateMessages(response.body());
                    Long newestMessageTimestamp = mMessageAdapter.getNewestMessageTimestamp();
                    // Compared through Utils.equals. On the first success the stored value is
                    // null, so a reported timestamp causes a scroll; after that only a different
                    // newest value, such as 5000 after 4000, scrolls again.
                    if (!Utils.equals(newestMessageTimestamp, mNewestMessageTimestamp)) {
                        scrollToTheBottomOfRecycleView();
                        mNewestMessageTimestamp = newestMessageTimestamp;
                    }
                    Log.d("MessageListFragment", "messages loaded from API. mOldestMessageTimestamp = " + mOldestMessageTimestamp);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Error loading messages", Toast.LENGTH_SHORT).show();
                    Log.e("MessageListFragment", "error loading messages from API, response code: " + response.code());
                }
                pOnFinishCallback.onCall(null);
            }

            @Override
            public void onFailure(Call<List<MessageDTO>> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "Error loading messages", Toast.LENGTH_SHORT).show();
                Log.e("MessageListFragment", "error loading messages from API", t);
                pOnFinishCallback.onCall(null);
            }
        });
    }

    private void sendMessage(View view) {
        String senderId = UserManager.getInstance().getUserData().getId();
        String message = mEditText.getText().toString();

        // Only an exactly empty string is skipped; text made only of spaces is still sent.
        if(!"".equals(message)) {

            // The message carries the sender's id and name, and is stamped with the client's
            // current time.
            mPmpAPI.sendMessage(mChannelId, new MessageDTO(message, senderId, UserManager.getInstance().getUserData().getName(), mChannelId, System.currentTimeMillis())).enqueue(new retrofit2.Callback<MessageDTO>() {
                @Override
                public void onResponse(Call<MessageDTO> call, Response<MessageDTO> response) {
                    if (getActivity() == null) return;
                    // An error response keeps the input; a stored message clears it and triggers a
                    // reload of recent messages.
                    if (!response.isSuccessful()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Unable to send message", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mEditText.setText(null);
                    Toast.makeText(getActivity().getApplicationContext(), "MessageDTO sent", Toast.LENGTH_SHORT).show();
                    // Shows the refresh spinner while the recent reload runs; its finish callback
                    // hides the spinner and scrolls to the end.
                    mSwipeRefreshLayout.setRefreshing(true);

                    loadRecentMessages(new Callback<Void>() {
                        @Override
                        public void onCall(Void pVoid) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            scrollToTheBottomOfRecycleView();
                        }
                    });
                }

                @Override
                public void onFailure(Call<MessageDTO> call, Throwable t) {
                    if (getActivity() == null) return;
                    Log.e("MessageListFragment", "Unable to send message", t);
                    Toast.makeText(getActivity().getApplicationContext(), "Unable to send message", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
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
        // Only the send button is wired to this listener, so other ids fall through untouched.
        switch (v.getId()) {
            case R.id.button_send_message:
                sendMessage(v);
                break;
        }
    }

    /**
     * Host contract that onAttach enforces.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
