package com.obrotec.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.PmpServer;
import com.obrotec.app.client.PmpAPI;
import com.obrotec.app.client.PmpAPIClient;
import com.obrotec.app.data.OffersAdapter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs MainActivity against the back-end stand-in, which starts once on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so the back end starts when the class loads and all tests share it.
     */
    static final PmpAPI API = startBackEnd();
    /**
     * Tests share one back end, so names get a counter to stay apart.
     */
    private static final AtomicInteger sUserCount = new AtomicInteger();

    ActivityController<MainActivity> mController;
    MainActivity mActivity;

    private static PmpAPI startBackEnd() {
        try {
            // Port 0 lets the system pick a free port.
            PmpServer server = new PmpServer(0);
            // Must come before the first getPmpAPI, which reads the property only once.
            System.setProperty(PmpAPIClient.BASE_URL_PROPERTY, "http://localhost:" + server.getPort() + "/");
            return PmpAPIClient.getPmpAPI();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @After
    public void stop() {
        if (mController != null) {
            // Ends the activity in lifecycle order, so a fragment's late answers cannot reach a
            // live screen in the next test.
            mController.pause().stop().destroy();
        }
    }

    static String unique(String pName) {
        // For example "user1", then "user2".
        return pName + sUserCount.incrementAndGet();
    }

    void start() {
        // setup() takes the activity through create, start and resume.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
    }

    /**
     * Starts the app and registers a new user through its form; answers the user's name once the
     * offers list shows.
     */
    String register() {
        start();
        String name = unique("user");
        submit(R.id.register, name, "secret");
        awaitOffers();
        return name;
    }

    void submit(int pButton, String pName, String pPassword) {
        type(R.id.user_name, pName);
        type(R.id.user_password, pPassword);
        view(pButton).performClick();
    }

    /**
     * Waits until the app is logged in and shows the offers list.
     */
    void awaitOffers() {
        final ListView list = view(R.id.list);
        // Both conditions are needed: logged_in can show before the offers load sets the adapter.
        await(() -> view(R.id.logged_in).getVisibility() == View.VISIBLE && list.getAdapter() instanceof OffersAdapter);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int pId) {
        return (T) mActivity.findViewById(pId);
    }

    void type(int pId, String pText) {
        ((EditText) view(pId)).setText(pText);
    }

    static String text(View pParent, int pId) {
        return ((TextView) pParent.findViewById(pId)).getText().toString();
    }

    /**
     * Opens the screen that was asked for, gives the back end time to answer its requests, leaves
     * the screen as Back does, then lets the main thread handle the answers.
     */
    void leaveBeforeTheAnswers() throws InterruptedException {
        // Runs the pending transaction so the screen starts and sends its requests.
        mActivity.getFragmentManager().executePendingTransactions();
        // Real time for the back end's answers to reach the main-thread queue.
        Thread.sleep(500);
        // Pops right away, as Back does, while those answers are still queued.
        mActivity.getFragmentManager().popBackStackImmediate();
        // Runs the queued answers only after the screen is gone.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the back end answer and the main thread handle the answers, its clock going on with
     * the real one, until pCondition holds.
     */
    static void await(BooleanSupplier pCondition) {
        // At most 500 rounds of 20 ms, about 10 seconds.
        for (int i = 0; i < 500 && !pCondition.getAsBoolean(); i++) {
            try {
                // A real sleep lets the server and Retrofit threads answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Moves the main looper's clock by 20 ms and runs what is due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Fails if the condition still does not hold after the last round.
        assertTrue(pCondition.getAsBoolean());
    }
}
