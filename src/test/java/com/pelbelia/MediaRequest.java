package com.pelbelia;

import android.net.Uri;
import android.webkit.PermissionRequest;

/**
 * A page's camera or microphone request that records the app's answer; a second answer, which a
 * real WebView refuses, is recorded as "twice".
 */
public class MediaRequest extends PermissionRequest {

    private final String[] resources;
    public String answer;

    public MediaRequest(String... resources) {
        this.resources = resources;
    }

    @Override
    public Uri getOrigin() {
        return Uri.parse("file:///android_asset/webapp/index.html");
    }

    @Override
    public String[] getResources() {
        return resources;
    }

    @Override
    public void grant(String[] granted) {
        answer = answer == null ? String.join(",", granted) : "twice";
    }

    @Override
    public void deny() {
        answer = answer == null ? "deny" : "twice";
    }
}
