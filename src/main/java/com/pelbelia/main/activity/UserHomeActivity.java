/*
 * Shows another user's home page for the id in the "touid" extra. main() loads the avatar,
 * nickname and follow state from the server in one request. The follow button calls setAttention,
 * and the value it returns relabels the button through showAttention.
 */
package com.pelbelia.main.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;

/**
 * 用户主页：头像、昵称和关注状态，可以关注或取消关注
 */
public class UserHomeActivity extends AbsActivity {

    private TextView mBtnFollow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_home;
    }

    @Override
    protected void main() {
        String touid = getIntent().getStringExtra("touid");
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        mBtnFollow = findViewById(R.id.btn_follow);
        // setAttention's callback carries the new follow state, and it drives the label instead of
        // flipping it locally.
        mBtnFollow.setOnClickListener(v -> CommonHttpUtil.setAttention(touid, new CommonCallback<Integer>() {
            @Override
            public void callback(Integer isAttention) {
                showAttention(isAttention);
            }
        }));
        CommonHttpUtil.getUserHome(touid, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // On a non-zero code or an empty info, only the message is shown and the views
                // keep their layout defaults.
                if (code != 0 || info.length == 0) {
                    ToastUtil.show(msg);
                    return;
                }
                JSONObject obj = JSON.parseObject(info[0]);
                ImgLoader.displayAvatar(mContext, obj.getString("avatar"), (ImageView) findViewById(R.id.avatar));
                ((TextView) findViewById(R.id.name)).setText(obj.getString("user_nicename"));
                // getIntValue yields 0 when the key is missing, which shows the follow label.
                showAttention(obj.getIntValue("isattention"));
            }
        });
    }

    private void showAttention(Integer isAttention) {
        // Only 1 means following; 0 and any other value show the follow label.
        mBtnFollow.setText(isAttention == 1 ? R.string.following : R.string.follow);
    }
}
