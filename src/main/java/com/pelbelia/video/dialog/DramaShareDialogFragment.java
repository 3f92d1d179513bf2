/*
 * Shares a short drama episode from the common share dialog. onCreate reads the DramaVideoBean
 * given as the videoBean argument and routes every platform tap to share. share either copies a
 * share link to the clipboard or hands the title, cover and link to MobShareUtil. Once the link is
 * copied, or once the platform reports success, countShare reports the share to the server and
 * posts a VideoShareEvent with the returned count.
 */
package com.pelbelia.video.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.dialog.CommonShareDialogFragment;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.mob.MobCallback;
import com.pelbelia.common.mob.MobShareUtil;
import com.pelbelia.common.mob.ShareData;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.video.R;
import com.pelbelia.video.bean.DramaVideoBean;
import com.pelbelia.video.event.VideoShareEvent;
import com.pelbelia.video.http.VideoHttpUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 短剧分享：微信、朋友圈、QQ、复制链接，分享后计入分享数
 */
public class DramaShareDialogFragment extends CommonShareDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was built without arguments, so callers must
        // pass a Bundle holding the videoBean parcelable.
        DramaVideoBean bean = requireArguments().getParcelable("videoBean");
        setActionListener(id -> share(id, bean));
    }

    private void share(String platform, DramaVideoBean bean) {
        // The counted id is the episode id with 3_ in front; for example, episode 42 becomes 3_42.
        // The same string goes into the VideoShareEvent, so listeners must match on the prefixed
        // form.
        String videoId = "3_" + bean.getVideoId();
        String url = CommonAppConfig.HOST + "/appapi/playlet/share?playlet_id=" + bean.getId() + "&video_id=" + bean.getVideoId();
        // The link option opens no other app, so the share is counted right after the copy.
        if ("link".equals(platform)) {
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("text", url));
            ToastUtil.show(R.string.copy_suc);
            countShare(videoId);
            return;
        }
        ShareData data = new ShareData();
        data.setTitle(bean.getTitle());
        data.setImgUrl(bean.getThumb());
        data.setWebUrl(url);
        // Only onSuccess counts the share. Errors and cancels leave the server count untouched.
        new MobShareUtil().execute(platform, data, new MobCallback() {
            @Override
            public void onSuccess(Object result) {
                countShare(videoId);
            }

            @Override
            public void onError() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Static and capturing only videoId, so the HTTP callback holds no reference to the dialog
     * after it closes.
     */
    private static void countShare(String videoId) {
        VideoHttpUtil.setShare(videoId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // An event is posted only when the code is zero and info has at least one entry.
                // The new count is the shares field of the first entry, passed on as a String.
                if (code == 0 && info.length > 0) {
                    EventBus.getDefault().post(new VideoShareEvent(videoId, JSON.parseObject(info[0]).getString("shares")));
                }
            }
        });
    }
}
