/*
 * Wraps the server's Video.* endpoints. Each static method calls HttpClient.post with the endpoint
 * name prefixed by M, a request tag, a callback and alternating parameter name and value pairs.
 * Most calls use the method name itself as the tag; setVideoLike takes its tag from the caller.
 * setVideoCollect builds its own callback: on success it posts a VideoCollectEvent, and otherwise
 * it shows the server message.
 */
package com.pelbelia.video.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.video.event.VideoCollectEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Video 模块的接口
 */
public class VideoHttpUtil {

    /**
     * Prefix for every endpoint name; for example, getPayInfo is sent as Video.getPayInfo.
     */
    private static final String M = "Video.";

    /**
     * Hands the tag to HttpClient.cancel. Tags here are the method names, such as getComments,
     * except for setVideoLike, whose tag the caller chooses.
     */
    public static void cancel(String tag) {
        HttpClient.cancel(tag);
    }

    /**
     * 短剧信息
     */
    public static void getPlayletInfo(String playletId, HttpCallback callback) {
        // The server reads the drama id under the key playlet_id, as in the other playlet calls.
        HttpClient.post(M + "getPlayletInfo", "getPlayletInfo", callback, "playlet_id", playletId);
    }

    /**
     * 短剧的全部剧集，按集数排列
     */
    public static void getPlayletVideoAllLists(String playletId, HttpCallback callback) {
        HttpClient.post(M + "getPlayletVideoAllLists", "getPlayletVideoAllLists", callback, "playlet_id", playletId);
    }

    /**
     * 记录观看到哪一集
     */
    public static void addPlayletVideoWatch(String playletId, String videoId, HttpCallback callback) {
        // Sends both the drama id and the episode id, so the recorded progress names a specific
        // episode of a specific drama.
        HttpClient.post(M + "addPlayletVideoWatch", "addPlayletVideoWatch", callback, "playlet_id", playletId, "video_id", videoId);
    }

    /**
     * 收藏或取消收藏短剧，type 1 收藏，0 取消
     */
    public static void addPlayletEnshrine(String playletId, int type, HttpCallback callback) {
        HttpClient.post(M + "addPlayletEnshrine", "addPlayletEnshrine", callback, "playlet_id", playletId, "type", type);
    }

    /**
     * 短剧解锁价格
     */
    public static void getPayInfo(String playletId, HttpCallback callback) {
        HttpClient.post(M + "getPayInfo", "getPayInfo", callback, "playlet_id", playletId);
    }

    /**
     * 点赞或取消点赞
     */
    public static void setVideoLike(String tag, String videoId, HttpCallback callback) {
        // The caller supplies the tag, so a caller can cancel its own like request by that tag
        // without touching other requests.
        HttpClient.post(M + "setVideoLike", tag, callback, "videoid", videoId);
    }

    /**
     * 收藏或取消收藏视频，成功后发送 VideoCollectEvent
     */
    public static void setVideoCollect(String videoId) {
        HttpClient.post(M + "setVideoCollect", "setVideoCollect", new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Success means a zero code and a non-empty info array. The first entry's
                // iscollect becomes the int state, and fastjson's getIntValue gives 0 when that
                // key is missing. collects is passed through as a String.
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    EventBus.getDefault().post(new VideoCollectEvent(videoId, obj.getIntValue("iscollect"), obj.getString("collects")));
                } else {
                    // Any other reply shows the server's message as a toast and posts no event, so
                    // listeners keep their old collect state.
                    ToastUtil.show(msg);
                }
            }
        }, "videoid", videoId);
    }

    /**
     * 视频的评论
     */
    public static void getComments(String videoId, HttpCallback callback) {
        // Video calls name the id videoid, while the playlet calls use playlet_id.
        HttpClient.post(M + "getComments", "getComments", callback, "videoid", videoId);
    }

    /**
     * 发表评论
     */
    public static void setComment(String videoId, String toUid, String content, HttpCallback callback) {
        HttpClient.post(M + "setComment", "setComment", callback, "videoid", videoId, "touid", toUid, "content", content);
    }

    /**
     * 分享后计数
     */
    public static void setShare(String videoId, HttpCallback callback) {
        HttpClient.post(M + "setShare", "setShare", callback, "videoid", videoId);
    }

    /**
     * 剧场：分类和各分类的短剧
     */
    public static void getPlayletListsIndex(HttpCallback callback) {
        HttpClient.post(M + "getPlayletListsIndex", "getPlayletListsIndex", callback);
    }

    /**
     * 观看历史，分页
     */
    public static void getPlayletWatchLists(int page, HttpCallback callback) {
        // The page number is sent under the key p; getPlayletCollectLists uses the same key.
        HttpClient.post(M + "getPlayletWatchLists", "getPlayletWatchLists", callback, "p", page);
    }

    /**
     * 收藏的短剧，分页
     */
    public static void getPlayletCollectLists(int page, HttpCallback callback) {
        HttpClient.post(M + "getPlayletCollectLists", "getPlayletCollectLists", callback, "p", page);
    }

    /**
     * 删除观看历史，type 1 删除全部
     */
    public static void delPlayletWatch(String playletId, int type, HttpCallback callback) {
        HttpClient.post(M + "delPlayletWatch", "delPlayletWatch", callback, "playlet_id", playletId, "type", type);
    }

    /**
     * 一个视频的信息
     */
    public static void getVideo(String videoId, int type, HttpCallback callback) {
        HttpClient.post(M + "getVideo", "getVideo", callback, "videoid", videoId, "type", type);
    }

    /**
     * 标记不感兴趣，返回这条记录的 id
     */
    public static void addNotInterest(String videoId, HttpCallback callback) {
        HttpClient.post(M + "addNotInterest", "addNotInterest", callback, "videoid", videoId);
    }

    /**
     * 不感兴趣的原因选项
     */
    public static void getNotInterestList(String notInterestId, HttpCallback callback) {
        // Takes the record id that addNotInterest returns, so the reason options belong to that
        // record.
        HttpClient.post(M + "getNotInterestList", "getNotInterestList", callback, "id", notInterestId);
    }

    /**
     * 提交不感兴趣的原因
     */
    public static void updateNotInterest(String notInterestId, String noSee, String feedbackIssue, String desc, HttpCallback callback) {
        // Reuses the record id from addNotInterest. The three answers are sent as strings under
        // no_see, feedback_issue and desc.
        HttpClient.post(M + "updateNotInterest", "updateNotInterest", callback, "id", notInterestId, "no_see", noSee, "feedback_issue", feedbackIssue, "desc", desc);
    }

    /**
     * 举报原因
     */
    public static void getReportList(HttpCallback callback) {
        HttpClient.post(M + "getReportList", "getReportList", callback);
    }

    /**
     * 举报视频
     */
    public static void videoReport(String videoId, String reason, String content, HttpCallback callback) {
        // The chosen reason and the free-text content are sent as separate keys alongside videoid.
        HttpClient.post(M + "videoReport", "videoReport", callback, "videoid", videoId, "reason", reason, "content", content);
    }
}
