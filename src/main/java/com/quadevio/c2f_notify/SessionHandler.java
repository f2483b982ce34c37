/*
 * Keeps the login state, the last push notification and a queue of offline QR scans in the private
 * UserSession SharedPreferences file. The offline queue is stored as one JSON string.
 * addSingleOfflineQr reads it through getOfflineQrList, appends to it and rewrites it with
 * saveOfflineData, and deleteOfflineQr removes it whole. Every write ends with commit, which
 * writes synchronously before the method returns.
 */
package com.quadevio.c2f_notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quadevio.c2f_notify.Services.OfflineQr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionHandler {
    // Shared Preferences
    private final SharedPreferences mPreferences;
    // Editor for Shared preferences
    private final SharedPreferences.Editor mEditor;
    /**
     * Static and not final, so the value is shared across the app and can be reassigned; QRScanner
     * sends it as the in_out value of each scan, and it starts as CALL.
     */
    static String DOOR_IN_OUT_STATUS="CALL";
    private static final String PREF_NAME = "UserSession";
    private static final String KEY_IS_LOGED_IN = "is_loged_in";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_NOTIFICATION_TITLE = "ntitle";
    private static final String KEY_NOTIFICATION_BODY = "nbody";
    private static final String KEY_IS_NOTIFICATION = "isNotification";
    private static final String KEY_EMPTY = "";
    private static final String KEY_OFFLINE_QR = "offline_qr_list";
    public static final String BASE_URL=System.getProperty("scanpoint.url", "https://scanpoint.example");

    public SessionHandler(Context mContext) {
        mPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    /**
     * Marks the user as logged in and stores the username; the password argument is never written.
     */
    public void loginUser(String username, String password){
        mEditor.putString(KEY_USERNAME, username);
        // The password is not kept on the device; one stored before is removed.
        mEditor.remove(KEY_PASSWORD);
        mEditor.putBoolean(KEY_IS_LOGED_IN, true);
        mEditor.commit();
    }

    /**
     *  Returns whether user is logged in or not
     * */
    public boolean isLoggedIn(){
        return mPreferences.getBoolean(KEY_IS_LOGED_IN, false);
    }

    /**
     * Returns User details
     * @return User
     * */
    public User getUserDetails(){
        //Check if user is logged in
        if(!isLoggedIn()){
            // When logged out, the result is null rather than an empty User.
            return null;
        }

        User user = new User();
        user.setUsername(mPreferences.getString(KEY_USERNAME, KEY_EMPTY));
        // loginUser removes the password key, so after a login this reads back the default.
        user.setPassword(mPreferences.getString(KEY_PASSWORD, KEY_EMPTY));

        return user;
    }
    /**
     * Stores notification data
     */
    public void saveNotificationData(boolean isNotification, String title, String body){
        mEditor.putBoolean(KEY_IS_NOTIFICATION, isNotification);
        mEditor.putString(KEY_NOTIFICATION_TITLE, title);
        mEditor.putString(KEY_NOTIFICATION_BODY, body);
        mEditor.commit();
    }
    /**
     * Deletes notification data
     */
    public void deleteNotificationData(){
        Log.d("TEST","QrClockSerialNo Flushed");
        mEditor.remove(KEY_IS_NOTIFICATION);
        mEditor.remove(KEY_NOTIFICATION_TITLE);
        mEditor.remove(KEY_NOTIFICATION_BODY);
        mEditor.commit();
    }
    // Get the saved notification data
    public Map<String, String> getNotificationData(){
        boolean isNotification = mPreferences.getBoolean(KEY_IS_NOTIFICATION, false);
        // When the flag is unset, for example after deleteNotificationData, null is returned
        // instead of a map; the map is keyed by the ntitle and nbody key strings.
        if (isNotification) {
            Map<String, String> map = new HashMap<>();
            map.put(KEY_NOTIFICATION_TITLE, mPreferences.getString(KEY_NOTIFICATION_TITLE, KEY_EMPTY));
            map.put(KEY_NOTIFICATION_BODY, mPreferences.getString(KEY_NOTIFICATION_BODY, KEY_EMPTY));
            return map;
        }
        return null;
    }

    public void saveOfflineData(List<OfflineQr> arrayList){
        Gson gson = new Gson();
        // The whole list is written as one JSON array string and replaces whatever was stored
        // before.
        String json = gson.toJson(arrayList);
        mEditor.putString(KEY_OFFLINE_QR, json);
        mEditor.commit();
    }

    public List<OfflineQr> getOfflineQrList(){
        List<OfflineQr> listQr=null;
        Type type = new TypeToken<List<OfflineQr>>() {}.getType();
        String offlineQrJson = mPreferences.getString(KEY_OFFLINE_QR, KEY_EMPTY);
        if (offlineQrJson==null) {
            throw new AssertionError();
        }else{
            // When nothing is stored the default is read, and null is returned rather than an
            // empty list; addSingleOfflineQr turns that null into a new list.
            if(!offlineQrJson.isEmpty()){
                Log.d("TEST1",offlineQrJson);
                Gson gson = new Gson();
                listQr= gson.fromJson(offlineQrJson, type);
            }else{
                Log.d("TEST0","Pref is empty");
            }
        }
        return listQr;
    }
    //AddOfflineQr
    public void addSingleOfflineQr(OfflineQr qr){
        List<OfflineQr> qrlist=getOfflineQrList();
        if(qrlist==null){
            qrlist=new ArrayList<>();
        }
        // Duplicates are kept, so scanning the same code twice while offline stores two entries.
        qrlist.add(qr);
        saveOfflineData(qrlist);
    }
    //Delete Offline Qr
    public void deleteOfflineQr(){
        Log.d("TEST","Offline QR Flushed");
        // Removes the entire queue in one commit; there is no way to remove single entries.
        mEditor.remove(KEY_OFFLINE_QR);
        mEditor.commit();
    }

}
