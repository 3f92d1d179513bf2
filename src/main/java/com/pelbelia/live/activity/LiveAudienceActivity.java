/*
 * Audience room page. forward packs the room and its context into intent extras and starts the
 * class named by ACTIVITY. main reads the LiveBean back, shows the anchor avatar, name and title,
 * and shows the lock tip only when isShow is true. The bean's pull address then plays in a
 * LivePlayTxViewHolder, which onDestroy releases.
 */
package com.pelbelia.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.LiveBean;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.live.views.LivePlayTxViewHolder;
import com.pelbelia.video.R;

/**
 * 观众进入的直播间：主播信息和直播画面，关闭按钮退出
 */
public class LiveAudienceActivity extends AbsActivity {

    /**
     * 打开的是带淡入淡出的子类 com.pelbelia.video.activity.LiveAudienceActivity
     */
    public static final String ACTIVITY = "com.pelbelia.video.activity.LiveAudienceActivity";

    private LivePlayTxViewHolder mLivePlayViewHolder;

    public static void forward(Context context, LiveBean liveBean, int liveType, int liveTypeVal, String liveKey, int livePosition, int liveSdk, String liveUid) {
        // Overload for rooms that are not locked, so isShow is false.
        forward(context, liveBean, liveType, liveTypeVal, liveKey, livePosition, liveSdk, liveUid, false);
    }

    /**
     * @param isShow 直播间已加锁时为 true，显示加锁提示
     */
    public static void forward(Context context, LiveBean liveBean, int liveType, int liveTypeVal, String liveKey, int livePosition, int liveSdk, String liveUid, boolean isShow) {
        // setClassName starts the activity named by ACTIVITY rather than this class, and that
        // activity must be declared in the manifest.
        Intent intent = new Intent().setClassName(context, ACTIVITY);
        intent.putExtra("liveBean", liveBean);
        intent.putExtra("liveType", liveType);
        intent.putExtra("liveTypeVal", liveTypeVal);
        intent.putExtra("liveKey", liveKey);
        intent.putExtra("livePosition", livePosition);
        intent.putExtra("liveSdk", liveSdk);
        intent.putExtra("liveUid", liveUid);
        intent.putExtra("isShow", isShow);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_audience;
    }

    @Override
    protected void main() {
        // The liveBean extra is required; without it bean is null and the next line throws.
        LiveBean bean = getIntent().getParcelableExtra("liveBean");
        ImgLoader.displayAvatar(mContext, bean.getAvatar(), (ImageView) findViewById(R.id.avatar));
        ((TextView) findViewById(R.id.name)).setText(bean.getUserNiceName());
        ((TextView) findViewById(R.id.title)).setText(bean.getTitle());
        findViewById(R.id.lock_tip).setVisibility(getIntent().getBooleanExtra("isShow", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        // The holder adds its layout into play_container on construction; init must run before
        // play, because play uses the player and loading view that init creates.
        mLivePlayViewHolder = new LivePlayTxViewHolder(mContext, findViewById(R.id.play_container));
        mLivePlayViewHolder.init();
        mLivePlayViewHolder.play(bean.getPull());
    }

    @Override
    protected void onDestroy() {
        // Stops playback and clears the last frame from the video view.
        mLivePlayViewHolder.release();
        super.onDestroy();
    }
}
