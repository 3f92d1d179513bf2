/*
 * Anchor room page that asks the server to start a live and shows the room title it returns.
 */
package com.pelbelia.live.activity;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.live.http.LiveHttpUtil;
import com.pelbelia.video.R;

/**
 * 主播直播间：摄像头和推流设备不可用，预览处显示占位；进入时服务器把房间标为直播中，关闭时结束直播
 */
public class LiveAnchorActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_anchor;
    }

    @Override
    protected void main() {
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        LiveHttpUtil.startLive(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A zero code with at least one info item counts as success; anything else shows
                // the server message and closes the page.
                if (code == 0 && info.length > 0) {
                    ((TextView) findViewById(R.id.title)).setText(JSON.parseObject(info[0]).getString("title"));
                } else {
                    ToastUtil.show(msg);
                    finish();
                }
            }
        });
    }

    @Override
    public void finish() {
        // Every exit, including the failure path above, passes through here and sends stopLive
        // with no callback before the page closes.
        LiveHttpUtil.stopLive(null);
        super.finish();
    }
}
