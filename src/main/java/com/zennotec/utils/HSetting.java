/*
 * Persists user profile strings, per-service int flags, URLs and ids, capture image URIs and a few
 * flags as key-value pairs in private SharedPreferences, through static save/get pairs that open
 * the file by name on every call. Three files are used. "zennotec" holds most values and is
 * reached through getPref, "zennotec_tj" holds a time and two success flags, and "zennotec_push"
 * holds device and push values and is reached through the public getSharedPrefs. Each save method
 * commits its own editor, so every save is a separate synchronous write, and each getter returns a
 * fixed default when its key was never written. The class keeps no fields, so any Context of the
 * same app sees the same stored values.
 */
package com.zennotec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.zennotec.MyApplication;

/**
 * SharedPreferences file name: zennotec
 */
public class HSetting {

    /**
     * Stored under "is_delete". commit blocks the calling thread until the write finishes, so each
     * call from the main thread costs a disk write.
     */
    public static void saveIsDelete(boolean isDelete, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putBoolean("is_delete", isDelete);
        ed.commit();
    }

    /**
     * Returns false until saveIsDelete stores a value, and again after clearAll empties the
     * "zennotec" file.
     */
    public static boolean getIsDelete(Context context) {
        return getPref(context).getBoolean("is_delete", false);
    }

    /**
     * Only the stored copy changes here and MyApplication.uId is left as it is, so while that
     * field is non-empty getUserUid keeps returning it instead of the value saved here.
     */
    public static void saveUserUid(String uid, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("uid", uid);
        ed.commit();
    }

    /**
     * The in-memory MyApplication.uId wins whenever it is neither null nor "", since
     * TextUtils.isEmpty covers both. Only then is the "uid" key read, giving "" if nothing was
     * saved. Example: with uId "42" and the file holding "7" the result is "42"; with uId null it
     * is "7".
     */
    public static String getUserUid(Context context) {
        return TextUtils.isEmpty(MyApplication.uId) ? getPref(context).getString("uid", "")
                : MyApplication.uId;
    }

    /**
     * The profile strings here and below share one pattern: save writes the string under a fixed
     * key and get returns it, or "" when absent. Passing null to putString removes the key, so the
     * getter then returns "", and callers cannot tell an empty saved value from a missing one.
     */
    public static void saveUserName(String name, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("name", name);
        ed.commit();
    }

    public static String getUserName(Context context) {
        return getPref(context).getString("name", "");
    }

    public static void saveUserPhone(String phone, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("phone", phone);
        ed.commit();
    }

    public static String getUserPhone(Context context) {
        return getPref(context).getString("phone", "");
    }

    public static void saveUserEmail(String email, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("email", email);
        ed.commit();
    }

    public static String getUserEmail(Context context) {
        return getPref(context).getString("email", "");
    }

    public static void saveUserSex(String sex, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("sex", sex);
        ed.commit();
    }

    public static String getUserSex(Context context) {
        return getPref(context).getString("sex", "");
    }

    public static void saveUserBirth(String birthday, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("birth", birthday);
        ed.commit();
    }

    public static String getUserBirth(Context context) {
        return getPref(context).getString("birth", "");
    }

    /**
     * The photo IP and the photo name live under two separate keys, "photoip" and "photoname".
     * Nothing here joins them, so each is saved and read on its own.
     */
    public static void saveUserPhotoIP(String photoIp, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("photoip", photoIp);
        ed.commit();
    }

    public static String getUserPhotoIP(Context context) {
        return getPref(context).getString("photoip", "");
    }

    public static void saveUserPhotoName(String photoName, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("photoname", photoName);
        ed.commit();
    }

    public static String getUserPhotoName(Context context) {
        return getPref(context).getString("photoname", "");
    }

    public static void saveUserCoverIP(String covIp, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("covip", covIp);
        ed.commit();
    }

    public static String getUserCoverIP(Context context) {
        return getPref(context).getString("covip", "");
    }

    public static void saveUserCoverName(String covName, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("covname", covName);
        ed.commit();
    }

    public static String getUserCoverName(Context context) {
        return getPref(context).getString("covname", "");
    }

    /**
     * Stored as a plain string, unlike setTakeCaptureUri and setPreUri, which take a Uri and
     * convert it. The getter returns the raw string, not a Uri.
     */
    public static void saveUserLocalImageUri(String uri, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("local_image_uri", uri);
        ed.commit();
    }

    public static String getUserLocalImageUri(Context context) {
        return getPref(context).getString("local_image_uri", "");
    }

    /**
     * "photo_uri" and "cover_uri" are keys separate from "local_image_uri", "capture_uri" and
     * "pre_uri", so writing one leaves the others unchanged.
     */
    public static void savePhotoUriForGrid(String photoUri, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("photo_uri", photoUri);
        ed.commit();
    }

    public static String getPhotoUriForGrid(Context context) {
        return getPref(context).getString("photo_uri", "");
    }

    public static void saveCovUriForGrid(String coverUri, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("cover_uri", coverUri);
        ed.commit();
    }

    public static String getCovUriForGrid(Context context) {
        return getPref(context).getString("cover_uri", "");
    }

    /**
     * Existing data is found only under the exact key spellings "captur_photo" and "captur_cover".
     * Changing these strings would make the getters fall back to false for values already saved.
     */
    public static void saveCapturePhoto(boolean isTake, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putBoolean("captur_photo", isTake);
        ed.commit();
    }

    public static boolean getCapturePhoto(Context context) {
        return getPref(context).getBoolean("captur_photo", false);
    }

    public static void saveCaptureCover(boolean isTake, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putBoolean("captur_cover", isTake);
        ed.commit();
    }

    public static boolean getCaptureCover(Context context) {
        return getPref(context).getBoolean("captur_cover", false);
    }

    /**
     * No check ties the value to the UPLOADCONTACTS constants, so any int is stored unchanged.
     */
    public static void saveUserUploadContacts(int uploadContacts, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putInt("upload_contacts", uploadContacts);
        ed.commit();
    }

    /**
     * The fallback 0 equals UPLOADCONTACTS.DEFAULT, so a fresh install or a cleared file reads as
     * DEFAULT.
     */
    public static int getUserUploadContacts(Context context) {
        return getPref(context).getInt("upload_contacts", 0);
    }

    /**
     * A single free-form string under "setting". Any structure inside it is up to the callers,
     * because this class neither parses nor checks it.
     */
    public static void saveSetting(String setting, Context context) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("setting", setting);
        ed.commit();
    }

    public static String getSetting(Context context) {
        return getPref(context).getString("setting", "");
    }

    /**
     * Here and in the flag, URL and id methods below the parameter order is (context, value), the
     * reverse of the user methods above.
     */
    public static void saveIsfirstGetWeiboList(Context context, boolean isFirst) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putBoolean("is_first", isFirst);
        ed.commit();
    }

    /**
     * Unlike the other boolean getters this one defaults to true. It reports true on a fresh
     * install and again after clearAll, until false is saved.
     */
    public static boolean getIsfirstGetWeiboList(Context context) {
        return getPref(context).getBoolean("is_first", true);
    }

    /**
     * Six services follow this pattern, each with one int flag. The getters return -1 when nothing
     * was saved, so -1 means "never set" unless a caller stores -1 itself.
     */
    public static void saveAuthSina(Context context, int auth_sina) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putInt("auth_sina", auth_sina);
        ed.commit();
    }

    public static int getAuthSina(Context context) {
        return getPref(context).getInt("auth_sina", -1);
    }

    public static void saveAuthTencent(Context context, int auth_tencent) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putInt("auth_tencent", auth_tencent);
        ed.commit();
    }

    public static int getAuthTencent(Context context) {
        return getPref(context).getInt("auth_tencent", -1);
    }

    public static void saveAuthSohu(Context context, int auth_sohu) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putInt("auth_sohu", auth_sohu);
        ed.commit();
    }

    public static int getAuthSohu(Context context) {
        return getPref(context).getInt("auth_sohu", -1);
    }

    public static void saveAuthWangyi(Context context, int auth_wangyi) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putInt("auth_wangyi", auth_wangyi);
        ed.commit();
    }

    public static int getAuthWangyi(Context context) {
        return getPref(context).getInt("auth_wangyi", -1);
    }

    public static void saveAuthRenren(Context context, int auth_renren) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putInt("auth_renren", auth_renren);
        ed.commit();
    }

    public static int getAuthRenren(Context context) {
        return getPref(context).getInt("auth_renren", -1);
    }

    public static void saveAuthDouban(Context context, int auth_douban) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putInt("auth_douban", auth_douban);
        ed.commit();
    }

    public static int getAuthDouban(Context context) {
        return getPref(context).getInt("auth_douban", -1);
    }

    /**
     * The per-service URL strings, like the ids further down, default to "" and live in
     * "zennotec", so clearAll removes them together with the int flags.
     */
    public static void saveSinaUrl(Context context, String url) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("sina_url", url);
        ed.commit();
    }

    public static String getSinaUrl(Context context) {
        return getPref(context).getString("sina_url", "");
    }

    public static void saveTencentUrl(Context context, String url) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("tencent_url", url);
        ed.commit();
    }

    public static String getTencentUrl(Context context) {
        return getPref(context).getString("tencent_url", "");
    }

    public static void saveSohuUrl(Context context, String url) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("sohu_url", url);
        ed.commit();
    }

    public static String getSohuUrl(Context context) {
        return getPref(context).getString("sohu_url", "");
    }

    public static void saveWangyiUrl(Context context, String url) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("wangyi_url", url);
        ed.commit();
    }

    public static String getWangyiUrl(Context context) {
        return getPref(context).getString("wangyi_url", "");
    }

    public static void saveRenrenUrl(Context context, String url) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("renren_url", url);
        ed.commit();
    }

    public static String getRenrenUrl(Context context) {
        return getPref(context).getString("renren_url", "");
    }

    public static void saveDoubanUrl(Context context, String url) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("douban_url", url);
        ed.commit();
    }

    public static String getDoubanUrl(Context context) {
        return getPref(context).getString("douban_url", "");
    }

    public static void saveSinaId(Context context, String id) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("sina_id", id);
        ed.commit();
    }

    public static String getSinaId(Context context) {
        // Reads the same "zennotec" file that getPref returns, so it stays consistent with
        // saveSinaId.
        return context.getSharedPreferences("zennotec",
                Context.MODE_PRIVATE).getString("sina_id", "");
    }

    public static void saveTencentId(Context context, String id) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("tencent_id", id);
        ed.commit();
    }

    public static String getTencentId(Context context) {
        return getPref(context).getString("tencent_id", "");
    }

    public static void saveSohuId(Context context, String id) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("sohu_id", id);
        ed.commit();
    }

    public static String getSohuId(Context context) {
        return getPref(context).getString("sohu_id", "");
    }

    public static void saveWangyiId(Context context, String id) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("wangyi_id", id);
        ed.commit();
    }

    public static String getWangyiId(Context context) {
        return getPref(context).getString("wangyi_id", "");
    }

    public static void saveRenrenId(Context context, String id) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("renren_id", id);
        ed.commit();
    }

    public static String getRenrenId(Context context) {
        return getPref(context).getString("renren_id", "");
    }

    public static void saveDoubanId(Context context, String id) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putString("douban_id", id);
        ed.commit();
    }

    public static String getDoubanId(Context context) {
        return getPref(context).getString("douban_id", "");
    }

    /**
     * uri.toString() runs before anything is written, so a null uri throws NullPointerException
     * and nothing is stored. The chained editor is committed in the same expression.
     */
    public static void setTakeCaptureUri(Context context, Uri uri) {
        getPref(context).edit().putString("capture_uri", uri.toString())
                .commit();
    }

    /**
     * Returns the string form written by setTakeCaptureUri, or "" if none was written.
     */
    public static String getTakeCaptureUri(Context context) {
        return getPref(context).getString("capture_uri", "");
    }

    /**
     * Same handling as setTakeCaptureUri but under "pre_uri". The two keys are independent of each
     * other.
     */
    public static void setPreUri(Context context, Uri uri) {
        getPref(context).edit().putString("pre_uri", uri.toString()).commit();
    }

    public static String getPreUri(Context context) {
        return getPref(context).getString("pre_uri", "");
    }

    /**
     * The int is stored as given, with no range check.
     */
    public static void saveTopBackGround(Context context, int topColor) {
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.putInt("change_top_background", topColor);
        ed.commit();
    }

    /**
     * Returns 6 when no value was saved, including after clearAll.
     */
    public static int getTopBackGround(Context context) {
        return getPref(context).getInt("change_top_background", 6);
    }


    /**
     * Every "zennotec" access goes through here. getSharedPreferences hands back the same cached
     * instance for a given name within a process, so only the first call loads the file.
     */
    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("zennotec", Context.MODE_PRIVATE);
    }

    public static class UPLOADCONTACTS {
        public static final int DEFAULT = 0;
        public static final int ALLOW = 1;
        public static final int REFUSE = 2;
    }

    /****************************
     * 统计******************************
     */
    public static void savePreTime(Context context, long time) {
        // Stored as a long under "current_time" in "zennotec_tj", a file opened directly by name
        // rather than through getPref.
        SharedPreferences.Editor ed = context.getSharedPreferences(
                "zennotec_tj", Context.MODE_PRIVATE).edit();
        ed.putLong("current_time", time);
        ed.commit();
    }

    /**
     * Returns 0 if no time was ever saved.
     */
    public static long getPreTime(Context context) {
        return context.getSharedPreferences("zennotec_tj",
                Context.MODE_PRIVATE).getLong("current_time", 0);
    }

    /**
     * The two success flags are separate keys in "zennotec_tj", "tj_success" and "jihuo_success",
     * and both default to false.
     */
    public static void saveTJSuc(Context context, boolean isSuc) {
        SharedPreferences.Editor ed = context.getSharedPreferences(
                "zennotec_tj", Context.MODE_PRIVATE).edit();
        ed.putBoolean("tj_success", isSuc);
        ed.commit();
    }

    public static boolean getTJSuc(Context context) {
        return context.getSharedPreferences("zennotec_tj",
                Context.MODE_PRIVATE).getBoolean("tj_success", false);
    }

    public static void saveJHSuc(Context context, boolean isSuc) {
        SharedPreferences.Editor ed = context.getSharedPreferences(
                "zennotec_tj", Context.MODE_PRIVATE).edit();
        ed.putBoolean("jihuo_success", isSuc);
        ed.commit();
    }

    public static boolean getJHSuc(Context context) {
        return context.getSharedPreferences("zennotec_tj",
                Context.MODE_PRIVATE).getBoolean("jihuo_success", false);
    }

    /**
     * Clears only the "zennotec" file; the "zennotec_tj" statistics values and the "zennotec_push"
     * device id, push credentials and push state survive.
     */
    public static void clearAll(Context context) {
        // The clear takes effect when commit runs, leaving "zennotec" with no keys, and every
        // getter that reads it then returns its default. getUserUid still returns
        // MyApplication.uId if that field is non-empty.
        SharedPreferences.Editor ed = getPref(context).edit();
        ed.clear();
        ed.commit();
    }


    /**
     * Written to "zennotec_push" under "DEVICE_ID". It can be read back through getSharedPrefs
     * with that key.
     */
    public static void saveDeviceId(Context context, String deviceId) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putString("DEVICE_ID", deviceId);
        editor.commit();
    }

    /**
     * 存储组件用户信息
     *
     * @param name
     * @param pass
     * @param uid
     */
    public static void savePushAuthName(Context context, String name,
                                        String pass, String uid) {
        // All three values go through one editor and one commit, so they are applied together. A
        // reader never sees a new name alongside an old password from this method.
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putString("XMPP_USERNAME", name);
        editor.putString("XMPP_PASSWORD", pass);
        editor.putString("XMPP_USERID", uid);
        editor.commit();
    }


    public static void savePushStartState(Context context, boolean isStarted) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putBoolean("IS_PUSH_STARTED", isStarted);
        editor.commit();
    }

    /**
     * Returns false until savePushStartState(true) has been called. The flag persists across
     * restarts, so it reports the last saved state, not whether push is running now.
     */
    public static boolean isPushStarted(Context context) {
        return getSharedPrefs(context).getBoolean("IS_PUSH_STARTED",
                false);
    }

    /**
     * Public accessor for the push file, while getPref for "zennotec" stays private; both open
     * their file in MODE_PRIVATE.
     */
    public static SharedPreferences getSharedPrefs(Context context) {
        // Callers that edit the returned object write into the same file as saveDeviceId,
        // savePushAuthName and savePushStartState.
        return context.getSharedPreferences("zennotec_push",
                Context.MODE_PRIVATE);
    }
}
