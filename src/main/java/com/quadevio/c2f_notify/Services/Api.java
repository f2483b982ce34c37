/*
 * Builds a single Retrofit client for the server's PHP endpoints on first use, and returns the
 * same ApiInterface proxy on every later call.
 */
package com.quadevio.c2f_notify.Services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class Api {
    /**
     * Read from the scanpoint.url system property when it is set, otherwise the default is used.
     */
    public static final String BASE_URL = System.getProperty("scanpoint.url", "https://scanpoint.example");
    public static ApiInterface apiInterface=null;


    /**
     * The first call builds an OkHttp client with 120-second connect, read and write timeouts, a
     * lenient Gson and a Retrofit instance; later calls return the cached apiInterface.
     */
    public static ApiInterface getService(){
        if(apiInterface==null){
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .build();
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            apiInterface = retrofit.create(ApiInterface.class);



        }
        return apiInterface;
    }
    public interface ApiInterface {
        /**
         * Each path starts with a slash, so it resolves from the host root of BASE_URL and ignores
         * any path part of it.
         */
        @POST("/php-server-api/login.php")
        Call<String> login(@Body Login login);

        @POST("/php-server-api/qr_clock_reg_verify.php")
        Call<String> qrClockRegVerify(@Body String qrClock);

        @GET("/php-server-api/reset_notification.php")
        Call<String> resetNotificationTable();

        @POST("/php-server-api/qr_code_array.php")
        Call<String> sendOfflineQrList(@Body List<OfflineQr> list);

        @POST("/php-server-api/notify.php")
        Call<String> sendNotification(@Body Map<String, String> notification);


    }
}
