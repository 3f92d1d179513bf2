package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Stand-in for the Tencent player SDK's live listener (the SDK is not served).
 */
public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
