/*
 * Checks log-in through the real screen: registering logs in under the new name, and a wrong
 * password leaves both the form and the kept user unchanged until the right password is given.
 * Logging out clears the user here and ends the log-in at the back end.
 */
package com.obrotec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.obrotec.app.data.UserDTO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void registerLogsInAsTheNewUser() {
        String name = register();

        assertEquals(name, UserManager.getInstance().getUserData().getName());
        assertEquals(View.GONE, view(R.id.login_form).getVisibility());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        String name = unique("bob");
        // Registered directly through API, so the app starts logged out while the back end already
        // knows this name.
        API.register(new UserDTO(null, name, "secret")).execute();
        start();
        UserDTO before = UserManager.getInstance().getUserData();

        submit(R.id.log_in, name, "wrong");
        await(() -> "Log-in refused".equals(ShadowToast.getTextOfLatestToast()));
        // assertSame shows that a refused log-in leaves UserManager's user untouched, even one
        // left by an earlier test.
        assertSame(before, UserManager.getInstance().getUserData());
        assertEquals(View.VISIBLE, view(R.id.login_form).getVisibility());

        submit(R.id.log_in, name, "secret");
        awaitOffers();
        assertEquals(name, UserManager.getInstance().getUserData().getName());
    }

    @Test
    public void logOutEndsTheLoginAtTheBackEnd() throws Exception {
        register();
        UserDTO user = UserManager.getInstance().getUserData();
        // isLoggedIn answers the user while the log-in holds.
        assertEquals(user.getName(), API.isLoggedIn(user).execute().body().getName());

        view(R.id.log_out).performClick();
        await(() -> view(R.id.login_form).getVisibility() == View.VISIBLE);
        assertNull(UserManager.getInstance().getUserData());
        // Once log-out has gone through, the same user is answered with 401.
        assertEquals(401, API.isLoggedIn(user).execute().code());
    }
}
