package com.obrotec.app;

import com.obrotec.app.client.PmpAPIClient;
import com.obrotec.app.data.UserDTO;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the logged-in user, the one that the back end answered on log-in or register.
 */
public class UserManager {

    /**
     * Created eagerly: one logged-in user for the whole process, shared by every screen.
     */
    private static final UserManager sInstance = new UserManager();

    private UserDTO mUserData;

    public static UserManager getInstance() {
        return sInstance;
    }

    /**
     * The logged-in user, or null while nobody is logged in.
     */
    public UserDTO getUserData() {
        return mUserData;
    }

    /**
     * Sends pCall, a log-in or a register, and keeps the user that the back end answers. pOnFinish
     * gets that user, or null when the back end refuses or can't be reached; the user kept before
     * then stays.
     */
    public void logIn(Call<UserDTO> pCall, final Callback<UserDTO> pOnFinish) {
        pCall.enqueue(new retrofit2.Callback<UserDTO>() {
            @Override
            public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                if (response.isSuccessful()) {
                    // The answered user replaces any kept before, even when the body is null.
                    mUserData = response.body();
                }
                // On an error answer the callback gets null, though mUserData keeps the earlier
                // user.
                pOnFinish.onCall(response.isSuccessful() ? mUserData : null);
            }

            @Override
            public void onFailure(Call<UserDTO> call, Throwable t) {
                pOnFinish.onCall(null);
            }
        });
    }

    /**
     * Logs the user out at the back end and forgets it here, whatever the back end answers.
     */
    public void logOut(final Callback<Void> pOnFinish) {
        // Sends whatever user is kept now. The user is forgotten only once the call ends,
        // successfully or not.
        PmpAPIClient.getPmpAPI().logout(mUserData).enqueue(new retrofit2.Callback<UserDTO>() {
            @Override
            public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                // Any answer, error codes included, ends the log-in here.
                mUserData = null;
                pOnFinish.onCall(null);
            }

            @Override
            public void onFailure(Call<UserDTO> call, Throwable t) {
                mUserData = null;
                pOnFinish.onCall(null);
            }
        });
    }
}
