/*
 * Tests the channel's message screen. Most tests store another user's messages straight through
 * API, register a fresh user in the app, open the channels list and tap that user's row. The
 * opened channel is checked for received rows, sending, an empty send, and loading an older page
 * by pulling the list down. One test exercises MessageListAdapter alone, and one leaves the
 * channel before its answers arrive.
 */
package com.obrotec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obrotec.app.data.ChannelsAdapter;
import com.obrotec.app.data.MessageDTO;
import com.obrotec.app.data.MessageListAdapter;
import com.obrotec.app.data.UserDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends AppTest {

    /**
     * The user whose channel is opened and the message list of that screen, set by
     * clickChannelWithMessages and openChannelWithMessages.
     */
    private UserDTO mOther;
    private RecyclerView mMessages;

    @Test
    public void othersMessagesShowAsReceivedRowsUnderTheirName() throws Exception {
        openChannelWithMessages(3);

        assertEquals(3, mMessages.getCount());
        for (int i = 0; i < mMessages.getChildCount(); i++) {
            assertEquals(mOther.getName(), text(mMessages.getChildAt(i), R.id.text_message_name));
        }
        // Messages were stored with rising timestamps, so "message 2" in row 2 shows that the
        // oldest comes first.
        assertEquals("message 2", text(mMessages.getChildAt(2), R.id.text_message_body));
    }

    @Test
    public void sendShowsASentRowAndAnEmptyTextSendsNothing() throws Exception {
        openChannelWithMessages(1);
        View send = mActivity.findViewById(R.id.button_send_message);

        // The text field is still empty, so this click must send nothing: the channel keeps only
        // its one stored message.
        send.performClick();
        assertEquals(1, API.loadRecentMessages(mOther.getId(), null).execute().body().size());

        ((EditText) mActivity.findViewById(R.id.edittext_message)).setText("hello");
        send.performClick();
        await(() -> mMessages.getCount() == 2);
        // Index 0 of the back end's recent list is taken as the newest message, here the one just
        // sent.
        MessageDTO sent = API.loadRecentMessages(mOther.getId(), null).execute().body().get(0);
        assertEquals("hello", sent.getMessage());
        assertEquals(UserManager.getInstance().getUserData().getName(), sent.getSenderDisplayName());
        View row = mMessages.getChildAt(1);
        assertEquals("hello", text(row, R.id.text_message_body));
        // A sent row has no name view, which tells it apart from a received row.
        assertNull(row.findViewById(R.id.text_message_name));
    }

    @Test
    public void pullingTheListDownLoadsTheOlderPage() throws Exception {
        openChannelWithMessages(25);
        // 25 stored but 20 shown: the first load brings a single page, as openChannelWithMessages
        // expects through Math.min(pCount, 20).
        assertEquals(20, mMessages.getCount());

        mMessages.setSelection(0);
        await(() -> !mMessages.canScrollVertically(-1));
        SwipeRefreshLayout swipe = mActivity.findViewById(R.id.swipe_refresh_layout);
        long now = SystemClock.uptimeMillis();
        // A down at y 10, a move to y 200 and an up there, all at x 50, make a 190-pixel pull that
        // SwipeRefreshLayout takes as a refresh.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], 50, move[1], 0));
        }

        // The older page adds the remaining 5 messages: 20 + 5 = 25.
        await(() -> mMessages.getCount() == 25);
    }

    @Test
    public void updateMessagesKeepsOldestFirstAndDropsARepeatedOne() {
        MessageDTO first = new MessageDTO("a", "1", "Ann", "2", 100);
        MessageDTO second = new MessageDTO("b", "1", "Ann", "2", 200);
        MessageDTO third = new MessageDTO("c", "1", "Ann", "2", 300);
        List<MessageDTO> shown = new ArrayList<>();
        MessageListAdapter adapter = new MessageListAdapter(null, shown);

        // Given newest first (300, then 100), the adapter stores them oldest first.
        adapter.updateMessages(Arrays.asList(third, first));
        // A new object with the same fields as first arrives again; the expected list has three
        // entries, so the repeat is not added, and second goes between 100 and 300.
        adapter.updateMessages(Arrays.asList(new MessageDTO("a", "1", "Ann", "2", 100), second));

        // shown is the list handed to the adapter, so this checks that the adapter fills that list
        // in place.
        assertEquals(Arrays.asList(first, second, third), shown);
        assertEquals(Long.valueOf(100), adapter.getOldestMessageTimestamp());
        assertEquals(Long.valueOf(300), adapter.getNewestMessageTimestamp());
    }

    @Test
    public void leavingTheChannelBeforeItsAnswersComeKeepsTheApp() throws Exception {
        clickChannelWithMessages(1);
        leaveBeforeTheAnswers();
        // After the channel screen is popped and its late answers handled, the list must be back.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.list).getVisibility());
    }

    private void openChannelWithMessages(int pCount) throws Exception {
        clickChannelWithMessages(pCount);
        // The fragment's view exists only once its transaction has run, so the test waits for the
        // message list to appear.
        await(() -> mActivity.findViewById(R.id.reyclerview_message_list) != null);
        mMessages = mActivity.findViewById(R.id.reyclerview_message_list);
        // The "Refreshed" toast plus the row count: a channel with more than 20 messages shows
        // only the first page.
        await(() -> "Refreshed".equals(ShadowToast.getTextOfLatestToast()) && mMessages.getCount() == Math.min(pCount, 20));
    }

    /**
     * Stores pCount messages of another user in that user's channel, then logs in as a new user
     * and taps the channel in the channels list.
     */
    private void clickChannelWithMessages(int pCount) throws Exception {
        // The other user is registered straight through API, so its channel exists before the
        // app's user does.
        mOther = API.register(new UserDTO(null, unique("other"), "secret")).execute().body();
        // Timestamps start 100 seconds in the past and rise by one millisecond each, so their
        // order is fixed and they precede anything sent during the test.
        long timestamp = System.currentTimeMillis() - 100000;
        for (int i = 0; i < pCount; i++) {
            API.sendMessage(mOther.getId(), new MessageDTO("message " + i, mOther.getId(), mOther.getName(), mOther.getId(), timestamp + i)).execute();
        }
        register();
        mActivity.findViewById(R.id.channels).performClick();
        ListView channels = view(R.id.list);
        // The channels list also holds users from earlier tests, so it is only searched once it is
        // non-empty.
        await(() -> channels.getAdapter() instanceof ChannelsAdapter && channels.getCount() > 0);

        int position = 0;
        // Walks the rows until mOther's id; this relies on mOther being listed.
        while (!mOther.getId().equals(((UserDTO) channels.getItemAtPosition(position)).getId())) {
            position++;
        }
        // A null view is enough, since MainActivity.onItemClick reads the item from the adapter,
        // not from the view.
        channels.performItemClick(null, position, position);
    }
}
