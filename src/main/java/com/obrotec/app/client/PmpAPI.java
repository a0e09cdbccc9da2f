/*
 * Declares the Retrofit endpoints of the backend: user registration, login, logout and login
 * check, offer listing, details and posting, and per-channel message sending and loading. Each
 * method returns an unexecuted Call that the caller runs or enqueues, and its path resolves
 * against the Retrofit base URL.
 */
package com.obrotec.app.client;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrotec.app.data.MessageDTO;
import com.obrotec.app.data.OfferDTO;
import com.obrotec.app.data.UserDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PmpAPI {

    @POST("user/register")
    Call<UserDTO> register(@Body @NonNull UserDTO pUserDto);

    @POST("user/login")
    Call<UserDTO> login(@Body @NonNull UserDTO pUserDto);

    @POST("user/logout")
    Call<UserDTO> logout(@Body @NonNull UserDTO pUserDto);

    @POST("user/login-check")
    Call<UserDTO> isLoggedIn(@Body @NonNull UserDTO pUserDto);

    /**
     * Retrofit drops a null query value, so a null timestamp requests offers without the offerTs
     * filter.
     */
    @GET("offers")
    Call<List<OfferDTO>> loadOffers(@Query("offerTs") @Nullable Long pOfferTimestamp);

    @GET("offers/{id}")
    Call<OfferDTO> getOfferDetails(@Path("id") @NonNull String pOfferId);

    @POST("offers")
    Call<OfferDTO> sendOffer(@Body @NonNull OfferDTO pOfferDto);

    /**
     * Shares its path with loadRecentMessages; only the HTTP method separates posting from
     * fetching.
     */
    @POST("{channelId}/messages")
    Call<MessageDTO> sendMessage(@Path("channelId") String pChannelId, @Body @NonNull MessageDTO pMessageDto);

    @GET("channels")
    Call<List<UserDTO>> loadChannels();

    @GET("{channelId}/messages")
    Call<List<MessageDTO>> loadRecentMessages(@Path("channelId") String pChannelId, @Query("messageTs") @Nullable Long pMessageTimestamp);

}
