package com.valdano.source;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is used to save FCM device token locally on device by using SharedPreferences
 */

public class SharedPrefManager {


    private static final String SHARED_PREF_NAME = "Valdano_FCMSharedPref";
    private static final String TAG_TOKEN = "tagtoken";

    private static Context mCtx;
    private static SharedPrefManager mInstance;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    /**
     * Only the context from the first call is kept. Later context arguments are ignored.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * Save FCM device token to local device
     */
    public boolean saveDeviceToken(String token){
        System.out.println("**************saveDeviceToken::token saved");
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(TAG_TOKEN, token);
        // apply writes asynchronously, so the true result does not confirm the token reached
        // storage.
        editor.apply();
        return true;
    }


    /**
     * Load FCM device token from local device
     */
    public String getDeviceToken(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Returns null when no token has been saved yet.
        return  sharedPreferences.getString(TAG_TOKEN, null);
    }
}
