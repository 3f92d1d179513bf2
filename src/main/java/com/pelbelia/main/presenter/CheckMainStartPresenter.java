/*
 * Asks the server through LiveHttpUtil.checkLive whether the user may start a live broadcast. On a
 * zero result code it routes to the anchor activity by its class name, and any other code shows
 * the server's message as a toast. cancel drops the pending request by its "checkLive" tag.
 */
package com.pelbelia.main.presenter;

import android.content.Context;

import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.live.http.LiveHttpUtil;

/**
 * 开播前向服务器确认能否开播，可以时打开主播直播间
 */
public class CheckMainStartPresenter {

    private final Context mContext;

    public CheckMainStartPresenter(Context context) {
        mContext = context;
    }

    public void checkLiveStatus() {
        LiveHttpUtil.checkLive(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    RouteUtil.forward(mContext, "com.pelbelia.live.activity.LiveAnchorActivity");
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    public void cancel() {
        LiveHttpUtil.cancel("checkLive");
    }
}
