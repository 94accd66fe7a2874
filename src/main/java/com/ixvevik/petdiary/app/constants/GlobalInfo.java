/*
 * Persists small pieces of user and app state in the private SharedPreferences file named by
 * Constants.PREFERENCES_GLOBAL, with one static getter and setter pair per key. Each method opens
 * that file through the Context it is given. Each setter writes one key and commits synchronously,
 * so a getter called after the setter returns sees the new value. All methods are static
 * synchronized, which serialises them on the GlobalInfo class lock. Getters return a fixed default
 * when a key is absent: "" for strings, 0 for the count and false for the mode flag.
 */
package com.ixvevik.petdiary.app.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.ixvevik.petdiary.app.tools.Tools;

public class GlobalInfo {

    /**
     * commit() writes to disk on the calling thread before returning, which is why the value is
     * visible at once; its boolean success result is not checked.
     */
    public static synchronized void setToken(Context context, String token){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Constants.PREFERENCES_GLOBAL_TOKEN, token);
        editor.commit();
    }

    /**
     * An absent token reads back as "", never null.
     */
    public static synchronized String getToken(Context context){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        return settings.getString(Constants.PREFERENCES_GLOBAL_TOKEN, "");
    }


    public static synchronized void setImei(Context context, String  imei){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Constants.PREFERENCES_GLOBAL_PHONE_IMEI, imei);
        editor.commit();
    }

    public static synchronized String getImei(Context context){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        return settings.getString(Constants.PREFERENCES_GLOBAL_PHONE_IMEI, "");
    }

    public static synchronized void setUserName(Context context, String name){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Constants.PREFERENCES_GLOBAL_USER_NAME, name);
        editor.commit();
    }

    public static synchronized String getUserName(Context context){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        return settings.getString(Constants.PREFERENCES_GLOBAL_USER_NAME, "");
    }

    public static synchronized void setUserPhone(Context context, String phone){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Constants.PREFERENCES_GLOBAL_USER_PHONE, phone);
        editor.commit();
    }

    public static synchronized String getUserPhone(Context context){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        return settings.getString(Constants.PREFERENCES_GLOBAL_USER_PHONE, "");
    }

    /**
     * Tools.bitmapToBase64 turns the bitmap into a Base64 string so it fits a string preference.
     * SharedPreferences loads the whole file into memory, so a large image makes every load of the
     * file bigger.
     */
    public static synchronized void setHeadImage(Context context, Bitmap bitmap){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Constants.PREFERENCES_GLOBAL_HEAD_IMAGE, Tools.bitmapToBase64(bitmap));
        editor.commit();
    }

    /**
     * Reverses setHeadImage by passing the stored Base64 text to Tools.base64ToBitmap.
     */
    public static synchronized Bitmap getHeadImage(Context context){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        String imageBase64 = settings.getString(Constants.PREFERENCES_GLOBAL_HEAD_IMAGE, "");
        return Tools.base64ToBitmap(imageBase64);
    }

    /**
     * Stores the count exactly as given. Incrementing it takes a get followed by a set, and those
     * two calls are not atomic together even though each one is synchronized. For example, two
     * threads that both read 3 will both write 4.
     */
    public static synchronized void setTranslateSucTimes(Context context, int times){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(Constants.PREFERENCES_GLOBAL_TRANSLATE_SUC_TIMES, times);
        editor.commit();
    }

    public static synchronized int getTranslateSucTimes(Context context){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        return settings.getInt(Constants.PREFERENCES_GLOBAL_TRANSLATE_SUC_TIMES, 0);
    }

    /**
     * The flag is stored under PREFERENCES_GLOBAL_TAKE_PICTURE_MODE rather than a key named for
     * the level.
     */
    public static synchronized void setIsHighLevel(Context context, boolean isHigh){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Constants.PREFERENCES_GLOBAL_TAKE_PICTURE_MODE, isHigh);
        editor.commit();
    }

    /**
     * The primitive result is autoboxed into a Boolean, so it is never null and is false when
     * unset.
     */
    public static synchronized Boolean getIsHighLevel(Context context){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        return settings.getBoolean(Constants.PREFERENCES_GLOBAL_TAKE_PICTURE_MODE, false);
    }

    public static synchronized void setBmobInstallationId(Context context, String id){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Constants.PREFERENCES_GLOBAL_BMOBINSTALLATION_ID, id);
        editor.commit();
    }

    public static synchronized String getBmobInstallationId(Context context){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        return settings.getString(Constants.PREFERENCES_GLOBAL_BMOBINSTALLATION_ID, "");
    }

    /**
     * Writes under PREFERENCES_GLOBAL_TUIA_URL, while the paired Sucai string lives under
     * PREFERENCES_GLOBAL_TUIA_SUCAI_URL. Because they are set by separate calls, one can change
     * without the other.
     */
    public static synchronized void setTuiAADurl(Context context, String tuiAADurl){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Constants.PREFERENCES_GLOBAL_TUIA_URL, tuiAADurl);
        editor.commit();
    }

    public static synchronized String getTuiAADurl(Context context){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        return settings.getString(Constants.PREFERENCES_GLOBAL_TUIA_URL, "");
    }

    public static synchronized void setTuiAADSucai(Context context, String sucai){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Constants.PREFERENCES_GLOBAL_TUIA_SUCAI_URL, sucai);
        editor.commit();
    }

    /**
     * Returns "" until setTuiAADSucai has stored a value.
     */
    public static synchronized String getTuiAADSucai(Context context){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_GLOBAL, Context.MODE_PRIVATE);
        return settings.getString(Constants.PREFERENCES_GLOBAL_TUIA_SUCAI_URL, "");
    }
}
