/*
 * Asks the server through CommonHttpUtil.checkVideo whether a video may be watched. On code 0 with
 * data it passes the video's price to the callback; otherwise it only shows the server message.
 */
package com.pelbelia.common.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.ToastUtil;

/**
 * 播放前向服务器确认能否观看，可以观看时回调视频价格
 */
public class CheckVideoPresenter {


    public CheckVideoPresenter(Context context) {
    }

    public void checkVideo(String videoId, int dataType, CommonCallback<Integer> callback) {
        CommonHttpUtil.checkVideo(videoId, dataType, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    // A reply without price yields 0 from getIntValue; callback must be non-null
                    // because it is called without a check.
                    callback.callback(JSON.parseObject(info[0]).getIntValue("price"));
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }
}
