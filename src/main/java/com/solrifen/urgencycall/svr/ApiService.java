/*
 * Retrofit interface in which each method maps one server path to a Call that the caller executes
 * or enqueues. Methods with Body send a model object through the Retrofit instance's converter.
 * The others carry every argument as a query parameter, including the POST ones. Replies decode
 * either into Model for plain status answers or into the specific type named.
 */
package com.solrifen.urgencycall.svr;

import com.solrifen.dao.CallRoom;
import com.solrifen.dao.Contact;
import com.solrifen.dao.Message;
import com.solrifen.model.Model;
import com.solrifen.urgencycall.model.CallModelList;
import com.solrifen.urgencycall.model.Cosign;
import com.solrifen.urgencycall.model.ModelList;
import com.solrifen.urgencycall.model.TinyMessage;
import com.solrifen.urgencycall.model.UserInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * REST interface of the urgency call server.
 */
public interface ApiService {
    @POST("user/register")
    Call<Model> registerUser(@Body UserInfo userInfo);

    @POST("user/login")
    Call<UserInfo> loginUser(@Body UserInfo userInfo);

    @POST("user/reset")
    Call<Model> resetUser(@Body UserInfo userInfo);

    /**
     * Both values travel in the URL rather than in a request body, even though the request is a
     * POST.
     */
    @POST("user/code")
    Call<Model> requestCode(@Query("uid") String uid, @Query("type") String type);

    @POST("user/device")
    Call<Model> bindDevice(@Query("uid") String uid, @Query("dev") String devType);

    /**
     * Takes both a user id and a phone number as query parameters.
     */
    @GET("user/info")
    Call<UserInfo> getUser(@Query("uid") String uid, @Query("phno") String phNo);

    @POST("user/update")
    Call<UserInfo> updateUser(@Body UserInfo userInfo);

    @POST("contact/add")
    Call<Model> addContact(@Body Contact contact);

    @POST("contact/invite")
    Call<Model> inviteContact(@Body Contact contact);

    @POST("contact/respond")
    Call<Model> respondContact(@Body Contact contact);

    @POST("contact/delete")
    Call<Model> deleteContact(@Body Contact contact);

    /**
     * The type and tb values are passed through as integers unchanged.
     */
    @GET("contact/list")
    Call<ModelList<Contact>> listContacts(@Query("uid") String uid, @Query("type") int type, @Query("tb") int tbIndex);

    /**
     * The full package name is needed because this model class shares the simple name Call with
     * Retrofit's Call.
     */
    @POST("call/upload")
    Call<com.solrifen.dao.Call> uploadCall(@Body com.solrifen.dao.Call call);

    @POST("call/sync")
    Call<com.solrifen.dao.Call> syncCall(@Body com.solrifen.dao.Call call);

    /**
     * Sends one call event identified by its type code, together with the call id and phone
     * number.
     */
    @POST("call/event")
    Call<Model> operateCall(@Query("uid") String uid, @Query("type") int type, @Query("phno") String phNo, @Query("cid") String cid);

    @POST("call/delete")
    Call<Model> deleteCall(@Query("uid") String uid, @Query("role") String role, @Query("cid") String cid);

    @POST("call/room/create")
    Call<Model> createCallRoom(@Query("uid") String uid, @Query("phno") String phNo, @Query("cid") String cid);

    @POST("call/room/close")
    Call<Model> closeCallRoom(@Query("uid") String uid, @Query("role") String role, @Query("cid") String cid);

    @GET("call/room")
    Call<CallRoom> getCallRoom(@Query("uid") String uid, @Query("cid") String cid);

    @GET("call/live")
    Call<CallModelList> getCallingList(@Query("uid") String uid, @Query("role") String role);

    @GET("call/log")
    Call<CallModelList> getCallLog(@Query("uid") String uid, @Query("role") String role, @Query("from") String from);

    /**
     * Paging values time, from, offset and count are sent exactly as given.
     */
    @GET("call/list")
    Call<CallModelList> listCalls(@Query("uid") String uid, @Query("type") int type, @Query("time") long time,
                                  @Query("from") int from, @Query("offset") int offset, @Query("count") int count);

    /**
     * Uploading a message replies with a list of Message objects, not a plain status.
     */
    @POST("message/upload")
    Call<ModelList<Message>> uploadMessage(@Body Message message);

    @POST("message/update")
    Call<Model> updateMessage(@Body TinyMessage tinyMessage);

    @POST("storage/sign")
    Call<Cosign.Sign> requestCosign(@Body Cosign cosign);
}
