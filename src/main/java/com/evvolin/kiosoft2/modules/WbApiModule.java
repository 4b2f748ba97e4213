/*
 * Wraps the server's endpoints for room status, machine info, service requests and the language
 * choice behind static methods that enqueue each call and return at once. One Retrofit instance is
 * shared and rebuilt when the base URL setting no longer matches it; Gson turns the JSON into the
 * answer types, and callbacks are posted to the main thread, so they can update views directly.
 */
package com.evvolin.kiosoft2.modules;

import android.os.Handler;
import android.os.Looper;

import com.evvolin.kiosoft2.RoomStatus.RoomStatesBean;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.models.SelectLanguageResponse;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/** The app's calls to its API server (AppConfig.API_BASE_URL); answers come on the main thread. */
public class WbApiModule {
  /**
   * Plain ResponseBody comes back where the caller reads the JSON itself; the two form endpoints
   * send their maps as URL-encoded fields.
   */
  interface Api {
    @GET("api/roomStatus")
    retrofit2.Call<RoomStatesBean> roomStatus(@Query("location") String location);

    @GET("api/machine")
    retrofit2.Call<ResponseBody> machineInfo(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/serviceRequest")
    retrofit2.Call<ResponseBody> serviceRequest(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/selectLanguage")
    retrofit2.Call<SelectLanguageResponse> selectLanguage(@FieldMap Map<String, String> params);
  }

  private static Retrofit retrofit;

  private static Api api() {
    // The check compares the built base URL as text with the setting, so a changed API_BASE_URL
    // takes effect on the next call.
    if (retrofit == null || !retrofit.baseUrl().toString().equals(AppConfig.API_BASE_URL)) {
      retrofit = new Retrofit.Builder()
          .baseUrl(AppConfig.API_BASE_URL)
          .addConverterFactory(GsonConverterFactory.create())
          .callbackExecutor(new Handler(Looper.getMainLooper())::post)
          .build();
    }
    return retrofit.create(Api.class);
  }

  public static void getRoomStatus(Callback<RoomStatesBean> callback, String locationCode) {
    api().roomStatus(locationCode).enqueue(callback);
  }

  public static void getWashMachineInfo(Callback<ResponseBody> callback, Map<String, String> params) {
    api().machineInfo(params).enqueue(callback);
  }

  public static void postServiceRequest(Callback<ResponseBody> callback, Map<String, String> params) {
    api().serviceRequest(params).enqueue(callback);
  }

  public static void selectLanguageRequest(Callback<SelectLanguageResponse> callback, Map<String, String> params) {
    api().selectLanguage(params).enqueue(callback);
  }
}
