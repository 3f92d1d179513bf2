package com.pelbelia;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A page load that failed because the device is offline, as a WebView reports it to its client.
 */
public final class FailedLoad {

    public static final WebResourceError OFFLINE = new WebResourceError() {
        @Override
        public int getErrorCode() {
            return -2;
        }

        @Override
        public CharSequence getDescription() {
            return "offline";
        }
    };

    private FailedLoad() {
    }

    /** The main-frame request for the given address. */
    public static WebResourceRequest of(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }
}
