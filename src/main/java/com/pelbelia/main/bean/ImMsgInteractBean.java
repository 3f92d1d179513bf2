/*
 * Wraps one of four kinds of interaction message in a single list item that records its kind and a
 * numeric time to sort by. Each static factory sets mType, stores the given bean in its matching
 * field and parses that bean's time string into mSortTime. The other three bean fields stay null,
 * so callers should check getType() before choosing a getter.
 */
package com.pelbelia.main.bean;

import android.text.TextUtils;

public class ImMsgInteractBean {
    public static final int TYPE_FANS = 0; //关注我的
    public static final int TYPE_ZAN = 1; //赞
    public static final int TYPE_AT = 2;//提到我
    public static final int TYPE_COMMENT = 3; //评论


    private int mType;
    /**
     * Holds 0 when the source time is missing or not a plain number, so such items share the same
     * sort key.
     */
    private long mSortTime;
    private ImMsgFansBean mFansBean;
    private ImMsgZanBean mZanBean;
    private ImMsgAtBean mAtBean;
    private ImMsgCommentBean mCommentBean;




    /**
     * The bean must be non-null, because its time getter is called straight away; the same holds
     * for the other three factories.
     */
    public static ImMsgInteractBean fans(ImMsgFansBean bean) {
        ImMsgInteractBean interactBean = new ImMsgInteractBean();
        interactBean.mType = TYPE_FANS;
        interactBean.mFansBean = bean;
        interactBean.mSortTime = parseTime(bean.getAddtime());
        return interactBean;
    }

    public static ImMsgInteractBean zan(ImMsgZanBean bean) {
        ImMsgInteractBean interactBean = new ImMsgInteractBean();
        interactBean.mType = TYPE_ZAN;
        interactBean.mZanBean = bean;
        interactBean.mSortTime = parseTime(bean.getAddTime());
        return interactBean;
    }

    public static ImMsgInteractBean at(ImMsgAtBean bean) {
        ImMsgInteractBean interactBean = new ImMsgInteractBean();
        interactBean.mType = TYPE_AT;
        interactBean.mAtBean = bean;
        interactBean.mSortTime = parseTime(bean.getAddTime());
        return interactBean;
    }

    public static ImMsgInteractBean comment(ImMsgCommentBean bean) {
        ImMsgInteractBean interactBean = new ImMsgInteractBean();
        interactBean.mType = TYPE_COMMENT;
        interactBean.mCommentBean = bean;
        interactBean.mSortTime = parseTime(bean.getAddTime());
        return interactBean;
    }


    /**
     * Converts a time string to a long, falling back to 0 for null, empty, non-numeric or
     * out-of-range input; for example, "12345" gives 12345, while "abc" or "12:30" gives 0.
     */
    private static long parseTime(String time) {
        long longTime = 0;
        if (!TextUtils.isEmpty(time)) {
            try {
                // A value too large for a long also throws NumberFormatException, which the empty
                // catch turns into the fallback of 0.
                longTime = Long.parseLong(time);
            } catch (NumberFormatException e) {
            }
        }
        return longTime;
    }

    public int getType() {
        return mType;
    }

    public long getSortTime() {
        return mSortTime;
    }

    public ImMsgFansBean getFansBean() {
        return mFansBean;
    }

    public ImMsgZanBean getZanBean() {
        return mZanBean;
    }

    public ImMsgAtBean getAtBean() {
        return mAtBean;
    }

    public ImMsgCommentBean getCommentBean() {
        return mCommentBean;
    }
}
