/*
 * Fetches a tags JSON document over HTTP with Volley and caches it, together with its fetch time
 * in seconds, in the tags preferences. downloadTags always fetches, while downloadTagsIfNecessary
 * fetches only when canDownloadTags reports no stored time or one at least two hours old. Both go
 * through the private downloadTags(boolean). The URL is built from the server address (a
 * preference with a bucket-based default), the app version code and the game locale's ISO code
 * turned into a path. A successful response goes through saveTags, which also triggers profile
 * selection, and then the weakly held listener is told of success or error.
 */
package com.lanrevio.kezako.rebus.common.tag;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.common.profile.ProfileManager;
import com.lanrevio.kezako.rebus.manager.GameSettingsManager;
import com.lanrevio.kezako.rebus.model.json.LocaleJson;
import com.lanrevio.kezako.rebus.util.AppLog;
import com.lanrevio.kezako.rebus.util.AppUtils;
import com.lanrevio.kezako.rebus.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class TagsManager {

    // *************************************** //
    // Const values
    // *************************************** //

    private static final int SOCKET_TIMEOUT_MS = 5000;

    /**
     * Compared against times in seconds, so this is 7200.
     */
    private static final long DELAY_IN_SECONDS_DOWNLOAD_TAGS = 2 * 60 * 60; // 2 hours

    private static final String PREF_TAGS = "tags";
    private static final String PREF_DATETIME_IN_SECONDS_LAST_DOWNLOAD_TAGS = "datetime_last_download_tags";

    /**
     * Scheme and host of the tags server; the default is the bucket's address.
     */
    public static final String PREF_TAGS_SERVER_URL = "tags_server_url";

    /**
     * Filled with the server address, an integer version code for %d, and the locale path, for
     * example "fr/FR".
     */
    public static final String TAGS_URL_FORMAT = "%s/android/%d/%s/tags.json";

    // *************************************** //
	// Members
	// *************************************** //

    private WeakReference<TagsListener> mTagsListenerWeakRef;

    // *************************************** //
    // Constructor
    // *************************************** //

    public TagsManager(TagsListener listener) {
        // Held weakly so a pending request does not keep the listener reachable; once it is
        // collected, the callbacks are skipped silently.
        mTagsListenerWeakRef = new WeakReference<TagsListener>(listener);
    }

    /**
     * Leaves the reference null, so downloads still run and save, but nobody is notified.
     */
    public TagsManager() { }

    // *************************************** //
	// Tags manager
	// *************************************** //

    private void downloadTags(boolean download) {
    AppLog.d("[TAG] downloadTags canDownloadTags: " + download);
        // When false, no request is made and no listener callback fires.
        if(download) {
            AppLog.d("[TAG] Download tags...");
            LocaleJson gameLocale = GameSettingsManager.getGameLocale();

            // Without a game locale, no request is sent and the listener is never called back.
            if(gameLocale != null) {
                String pathIso = gameLocale.getIso();
                // For example, "fr-FR" splits into two parts and becomes "fr/FR". A code without a
                // hyphen, or with more than one, is used unchanged as the path.
                String[] isoArray = gameLocale.getIso().split("-");
                if(isoArray.length == 2) {
                    pathIso = String.format("%s/%s", isoArray[0], isoArray[1]);
                }

                // Locale.US keeps the %d digits ASCII whatever the device locale. Example: server
                // + "/android/" + version code + "/fr/FR/tags.json".
                String url = String.format(Locale.US, TAGS_URL_FORMAT, getServerUrl(), AppController.getInstance().getVCode(), pathIso);
                AppLog.d("[TAG] Url tags: " + url);

                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The raw body is stored without parsing, and it is saved before
                                // the listener runs, so getTags already returns the new JSON
                                // inside onSuccessTagsDownload.
                                saveTags(response);

                                if(mTagsListenerWeakRef != null && mTagsListenerWeakRef.get() != null) {
                                    mTagsListenerWeakRef.get().onSuccessTagsDownload();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.d("[TAG] error: %s", error.getLocalizedMessage());
                        if(mTagsListenerWeakRef != null && mTagsListenerWeakRef.get() != null) {
                            mTagsListenerWeakRef.get().onErrorTagsDownload();
                        }
                    }
                });
                // 5000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry waits
                // the same 5000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
                // The request runs asynchronously; the caller returns before either callback
                // fires.
                NetworkUtils.getInstance(AppController.getInstance()).addToRequestQueue(stringRequest);
            }
        }
    }

    public void downloadTags() {
        this.downloadTags(true);
    }

    public void downloadTagsIfNecessary() {
        AppLog.d("[TAG] Download tags if necessary");
        this.downloadTags(canDownloadTags());
    }

    /**
     * Also callable directly with any JSON. Doing so resets the two-hour timer just as a real
     * download would, because the timestamp is written in the same commit.
     */
    public static void saveTags(String json) {
        AppController.editorTags.putString(PREF_TAGS, json);
        AppController.editorTags.putLong(PREF_DATETIME_IN_SECONDS_LAST_DOWNLOAD_TAGS, System.currentTimeMillis() / 1000);
        AppController.editorTags.commit();

        ProfileManager.selectProfileIfNecessary();
    }

    public static boolean canDownloadTags() {
        // A stored 0 means never downloaded. Example: last download at 1,000,000 s allows a new
        // one from 1,007,200 s onward.
        return AppController.prefsTags.getLong(PREF_DATETIME_IN_SECONDS_LAST_DOWNLOAD_TAGS, 0) == 0
                || AppController.prefsTags.getLong(PREF_DATETIME_IN_SECONDS_LAST_DOWNLOAD_TAGS, 0) + DELAY_IN_SECONDS_DOWNLOAD_TAGS <= System.currentTimeMillis() / 1000;
    }

    public static String getTags() {
        // Returns an empty string until the first save.
        return AppController.prefsTags.getString(PREF_TAGS, "");
    }

    public static String getUrlImgRes(String imgName) {
        // Images live on the same server as the JSON, under a folder suffixed by the device
        // density string from AppUtils.
        return String.format("%s/res/img/tags/drawable-%s/%s", getServerUrl(), AppUtils.getStringDensity(), imgName);
    }

    private static String getServerUrl() {
        // Read from prefsApp rather than prefsTags, so clearing the tags store keeps a custom
        // server. Without the preference it defaults to the bucket's HTTPS S3 address.
        return AppController.prefsApp.getString(PREF_TAGS_SERVER_URL, String.format("https://%s.s3.amazonaws.com", AppUtils.getBucketName()));
    }

}
