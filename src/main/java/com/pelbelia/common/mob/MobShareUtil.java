/*
 * Shares a ShareData as plain text through ACTION_SEND. For the QQ constant, or for WX and WX_PYQ,
 * the intent is aimed at a fixed app package when that package is installed; in every other case
 * the system chooser opens. The callback reports only whether starting the activity succeeded,
 * then onFinish.
 */
package com.pelbelia.common.mob;

import android.content.Intent;
import android.text.TextUtils;

import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.utils.PackageUtil;

/**
 * 分享到各平台，用系统分享发给平台的应用，未安装时让用户选择
 */
public class MobShareUtil {

    public static final String WX = "wx";
    public static final String WX_PYQ = "wchat";
    public static final String QQ = "qq";

    public void execute(String platform, ShareData data, MobCallback callback) {
        StringBuilder text = new StringBuilder();
        // Empty parts are skipped and the rest are joined by newlines, e.g. title "A", empty des
        // and url "u" give "A\nu".
        for (String part : new String[]{data.getTitle(), data.getDes(), data.getWebUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, data.getTitle()).putExtra(Intent.EXTRA_TEXT, text.toString());
        String pkg = QQ.equals(platform) ? "com.tencent.mobileqq" : (WX.equals(platform) || WX_PYQ.equals(platform) ? "com.tencent.mm" : null);
        CommonAppContext context = CommonAppContext.getInstance();
        // Any other platform, or a target app that is not installed, falls back to a chooser
        // titled with the share title.
        Intent intent = pkg != null && PackageUtil.isAvilible(context, pkg) ? send.setPackage(pkg) : Intent.createChooser(send, data.getTitle());
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            if (callback != null) {
                callback.onSuccess(platform);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError();
            }
        }
        if (callback != null) {
            callback.onFinish();
        }
    }
}
