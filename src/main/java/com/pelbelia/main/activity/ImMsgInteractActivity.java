/*
 * Shows the interactive-message list by fetching the fans, zan, at and comment lists for the same
 * page in parallel, merging them into one newest-first list of ImMsgInteractBean and handing it to
 * ImMsgInteractAdapter. loadPage resets a pending counter and four buffer lists, then starts the
 * requests. Each WrapCallback parses its reply into one buffer and calls onRequestFinished, which
 * builds the merged list only once the counter reaches zero. mIsRefresh, set before every loadPage
 * call, decides whether the adapter's data is replaced or appended to. Adapter clicks open a user
 * home page, the inherited comment window, video playback or a follow request.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.im.utils.ImMessageUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.ImMsgInteractAdapter;
import com.pelbelia.main.bean.ImMsgAtBean;
import com.pelbelia.main.bean.ImMsgCommentBean;
import com.pelbelia.main.bean.ImMsgFansBean;
import com.pelbelia.main.bean.ImMsgInteractBean;
import com.pelbelia.main.bean.ImMsgZanBean;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.video.activity.AbsVideoCommentActivity;
import com.pelbelia.video.activity.VideoPlayActivity;
import com.pelbelia.video.http.VideoHttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息中心-互动消息窗口
 */
public class ImMsgInteractActivity extends AbsVideoCommentActivity
        implements ImMsgInteractAdapter.ActionListener {

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private ImMsgInteractAdapter mAdapter;
    /**
     * Created on the first video click and reused by every later getVideo request.
     */
    private HttpCallback mGetVideoCallback;
    /**
     * Per-page buffers filled by WrapCallback and read by onRequestFinished; loadPage clears them,
     * so they only ever hold the current page's replies.
     */
    private final List<ImMsgFansBean> mFansList = new ArrayList<>();
    private final List<ImMsgZanBean> mZanList = new ArrayList<>();
    private final List<ImMsgAtBean> mAtList = new ArrayList<>();
    private final List<ImMsgCommentBean> mCommentList = new ArrayList<>();
    /**
     * Page number sent to all four list requests; refresh resets it to 1 and load-more increments
     * it.
     */
    private int mPage = 1;
    /**
     * True when the pending page should replace the adapter's data, false when it should be
     * appended.
     */
    private boolean mIsRefresh = true;

    /**
     * Tags passed to WrapCallback so one callback class knows which buffer and bean class a reply
     * belongs to.
     */
    private static final int REQ_FANS = 1;
    private static final int REQ_ZAN = 2;
    private static final int REQ_AT = 3;
    private static final int REQ_COMMENT = 4;

    public static void forward(Context context) {
        context.startActivity(new Intent(context, ImMsgInteractActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_msg_interact;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(WordUtil.getString(R.string.im_msg_interact));
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mAdapter = new ImMsgInteractAdapter(mContext);
        mAdapter.setActionListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // A pull-to-refresh restarts from page 1 and marks the result as a replacement.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mPage = 1;
                mIsRefresh = true;
                loadPage(mPage);
            }
        });
        // Load-more asks every list for the next page and marks the result as an append.
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                mPage++;
                mIsRefresh = false;
                loadPage(mPage);
            }
        });
        // Marks the interactive-message conversation as read as soon as the screen opens.
        ImMessageUtil.getInstance().markConversationAsRead("im_msg_interact");
        // The first load is treated as a refresh, so the adapter gets its data through
        // refreshData.
        mPage = 1;
        mIsRefresh = true;
        loadPage(1);
    }

    private void loadPage(int page) {
        // 上一页还没回来的请求作废，免得它们的回调计入这一页
        MainHttpUtil.cancel("getImMsgFansList");
        MainHttpUtil.cancel("getImMsgZanList");
        MainHttpUtil.cancel("getImMsgAtList");
        MainHttpUtil.cancel("getImMsgCommentList");
        // The counter is set before any request starts, so every callback for this page decrements
        // the fresh count of 4.
        mPendingRequests = 4;
        // Clearing here keeps the previous page's items from being merged a second time.
        mFansList.clear();
        mZanList.clear();
        mAtList.clear();
        mCommentList.clear();
        MainHttpUtil.getImMsgFansList(page, new WrapCallback(REQ_FANS));
        MainHttpUtil.getImMsgZanList(page, new WrapCallback(REQ_ZAN));
        MainHttpUtil.getImMsgAtList(page, new WrapCallback(REQ_AT));
        MainHttpUtil.getImMsgCommentList(page, new WrapCallback(REQ_COMMENT));
    }

    /**
     * Number of list requests for the current page that have not yet reported back through
     * WrapCallback.
     */
    private int mPendingRequests;

    private void onRequestFinished() {
        mPendingRequests--;
        // The merge waits until all four callbacks have run. For example, after three successes
        // the counter is 1 and nothing is shown yet.
        if (mPendingRequests > 0) {
            return;
        }
        List<ImMsgInteractBean> list = new ArrayList<>();
        for (ImMsgFansBean bean : mFansList) {
            // Null entries from parsing are skipped, so the merged list never holds a wrapper
            // around a null bean.
            if (bean == null) {
                continue;
            }
            list.add(ImMsgInteractBean.fans(bean));
        }
        for (ImMsgZanBean bean : mZanList) {
            if (bean == null) {
                continue;
            }
            list.add(ImMsgInteractBean.zan(bean));
        }
        for (ImMsgAtBean bean : mAtList) {
            if (bean == null) {
                continue;
            }
            list.add(ImMsgInteractBean.at(bean));
        }
        for (ImMsgCommentBean bean : mCommentList) {
            if (bean == null) {
                continue;
            }
            list.add(ImMsgInteractBean.comment(bean));
        }
        // Sorts by sort time, largest first. With times 5 and 9, compare(5, 9) returns
        // Long.compare(9, 5) = 1, so the item with time 9 comes first.
        Collections.sort(list, new Comparator<ImMsgInteractBean>() {
            @Override
            public int compare(ImMsgInteractBean o1, ImMsgInteractBean o2) {
                return Long.compare(o2.getSortTime(), o1.getSortTime());
            }
        });
        if (mIsRefresh) {
            mAdapter.refreshData(list);
            if (mRefreshLayout != null) {
                mRefreshLayout.finishRefresh(true);
                // Load-more stays enabled only if at least one of the four lists returned an item
                // on the refreshed page. If all four are empty, it is switched off.
                boolean canLoadMore = !mFansList.isEmpty()
                        || !mZanList.isEmpty()
                        || !mAtList.isEmpty()
                        || !mCommentList.isEmpty();
                mRefreshLayout.setEnableLoadMore(canLoadMore);
            }
        } else {
            // Appends this page's merged list below the items already shown.
            mAdapter.insertList(list);
            if (mRefreshLayout != null) {
                mRefreshLayout.finishLoadMore(true);
            }
        }
    }

    /**
     * Callback shared by the four list requests. It holds only the request kind, and all of its
     * writes go to the activity's buffers.
     */
    private class WrapCallback extends HttpCallback {
        private final int mType;

        WrapCallback(int type) {
            mType = type;
        }

        @Override
        public void onSuccess(int code, String msg, String[] info) {
            // A non-zero code or an empty info array adds nothing to the buffer, but the request
            // still counts as finished below.
            if (code == 0 && info != null && info.length > 0) {
                try {
                    // Arrays.toString joins the elements into bracketed, comma-separated text,
                    // e.g. {"{a}", "{b}"} becomes "[{a}, {b}]", which JSON.parseArray then reads
                    // as an array of objects.
                    String raw = Arrays.toString(info);
                    switch (mType) {
                        case REQ_FANS:
                            List<ImMsgFansBean> fansList = JSON.parseArray(raw, ImMsgFansBean.class);
                            if (fansList != null) {
                                mFansList.addAll(fansList);
                            }
                            break;
                        case REQ_ZAN:
                            List<ImMsgZanBean> zanList = JSON.parseArray(raw, ImMsgZanBean.class);
                            if (zanList != null) {
                                mZanList.addAll(zanList);
                            }
                            break;
                        case REQ_AT:
                            List<ImMsgAtBean> atList = JSON.parseArray(raw, ImMsgAtBean.class);
                            if (atList != null) {
                                mAtList.addAll(atList);
                            }
                            break;
                        case REQ_COMMENT:
                            List<ImMsgCommentBean> commentList = JSON.parseArray(raw, ImMsgCommentBean.class);
                            if (commentList != null) {
                                mCommentList.addAll(commentList);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception ignored) {
                }
            }
            // Runs on every successful callback whatever the code, so each request decrements the
            // counter exactly once.
            onRequestFinished();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the tagged requests of this screen, including the single-video lookup started
        // from onVideoClick.
        super.release();
        MainHttpUtil.cancel("getImMsgFansList");
        MainHttpUtil.cancel("getImMsgZanList");
        MainHttpUtil.cancel("getImMsgAtList");
        MainHttpUtil.cancel("getImMsgCommentList");
        MainHttpUtil.cancel("getVideo");
        super.onDestroy();
    }

    @Override
    public void onAvatarClick(ImMsgInteractBean item) {
        if (item == null) {
            return;
        }
        // Every message kind opens the home page of the uid stored in its own bean. A missing bean
        // does nothing.
        switch (item.getType()) {
            case ImMsgInteractBean.TYPE_FANS:
                if (item.getFansBean() != null) {
                    RouteUtil.forwardUserHome(mContext, item.getFansBean().getUid());
                }
                break;
            case ImMsgInteractBean.TYPE_ZAN:
                if (item.getZanBean() != null) {
                    RouteUtil.forwardUserHome(mContext, item.getZanBean().getUid());
                }
                break;
            case ImMsgInteractBean.TYPE_AT:
                if (item.getAtBean() != null) {
                    RouteUtil.forwardUserHome(mContext, item.getAtBean().getUid());
                }
                break;
            case ImMsgInteractBean.TYPE_COMMENT:
                if (item.getCommentBean() != null) {
                    RouteUtil.forwardUserHome(mContext, item.getCommentBean().getUid());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(ImMsgInteractBean item) {
        if (item == null) {
            return;
        }
        // Fans items open the user's home page. Zan, at and comment items open the comment window
        // for their video.
        switch (item.getType()) {
            case ImMsgInteractBean.TYPE_FANS:
                if (item.getFansBean() != null) {
                    RouteUtil.forwardUserHome(mContext, item.getFansBean().getUid());
                }
                break;
            case ImMsgInteractBean.TYPE_ZAN:
                if (item.getZanBean() != null) {
                    openCommentWindow(item.getZanBean().getVideoId(),
                            item.getZanBean().getVideoUid(),
                            true, true);
                }
                break;
            case ImMsgInteractBean.TYPE_AT:
                if (item.getAtBean() != null) {
                    // Only at beans whose type is 0 open the comment window. Other at types ignore
                    // the click.
                    if (item.getAtBean().getType() == 0) {
                        openCommentWindow(item.getAtBean().getVideoId(),
                                item.getAtBean().getVideoUid(),
                                true, true);
                    }
                }
                break;
            case ImMsgInteractBean.TYPE_COMMENT:
                if (item.getCommentBean() != null) {
                    openCommentWindow(item.getCommentBean().getVideoId(),
                            item.getCommentBean().getVideoUid(),
                            true, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoClick(ImMsgInteractBean item) {
        if (item == null) {
            return;
        }
        // Fans items carry no video, so videoId stays null for them and no request is sent.
        String videoId = null;
        switch (item.getType()) {
            case ImMsgInteractBean.TYPE_ZAN:
                if (item.getZanBean() != null) {
                    videoId = item.getZanBean().getVideoId();
                }
                break;
            case ImMsgInteractBean.TYPE_AT:
                if (item.getAtBean() != null) {
                    videoId = item.getAtBean().getVideoId();
                }
                break;
            case ImMsgInteractBean.TYPE_COMMENT:
                if (item.getCommentBean() != null) {
                    videoId = item.getCommentBean().getVideoId();
                }
                break;
            default:
                break;
        }
        if (videoId != null && videoId.length() != 0) {
            // The callback captures no per-item state, so one instance serves every click.
            if (mGetVideoCallback == null) {
                mGetVideoCallback = new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        if (code == 0 && info != null && info.length > 0) {
                            // Only the first element of info is parsed as the video to play.
                            VideoBean videoBean = JSON.parseObject(info[0], VideoBean.class);
                            VideoPlayActivity.forwardSingle(mContext, videoBean, false);
                        }
                    }
                };
            }
            VideoHttpUtil.getVideo(videoId, 0, mGetVideoCallback);
        }
    }

    @Override
    public void onFollowClick(ImMsgInteractBean item) {
        if (item == null) {
            return;
        }
        // Only fans items respond to the follow button. The request is sent with a null callback,
        // so its result is not handled here.
        if (item.getType() == ImMsgInteractBean.TYPE_FANS) {
            if (item.getFansBean() != null) {
                CommonHttpUtil.setAttention(item.getFansBean().getUid(), null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the comment view is open, back closes it instead of leaving the screen.
        if (checkAndHideCommentView()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Style flags read by the inherited activity code: no dark input, white input, no white status
     * bar.
     */
    @Override
    protected boolean isInputDark() {
        return false;
    }

    @Override
    protected boolean isInputWhite() {
        return true;
    }

    @Override
    protected boolean isStatusBarWhite() {
        return false;
    }
}
