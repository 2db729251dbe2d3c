// Stand-in for the maker's update SDK (not available): the newest version as the update address describes it.
package com.fentedex.sdk.update;

import org.json.JSONObject;

public class UpdateInfo {

    private final int versionCode;
    private final String title;
    private final String description;
    private final boolean forceUpdate;
    private final boolean googlePlay;
    private final String url;

    // {"versionCode": 270, "title": "...", "description": "...", "force": false, "googlePlay": true, "url": "<apk>"}
    public UpdateInfo(JSONObject json) {
        versionCode = json.optInt("versionCode");
        title = json.optString("title", null);
        description = json.optString("description", null);
        forceUpdate = json.optBoolean("force");
        googlePlay = json.optBoolean("googlePlay", true);
        url = json.optString("url", null);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    // true: update from the store page; false: download the APK from getUrl().
    public boolean isGooglePlay() {
        return googlePlay;
    }

    public String getUrl() {
        return url;
    }
}
