/*
 * Builds a two-part message line: the name, a space, then the action text, with one shared gray
 * span over everything after the name.
 */
package com.pelbelia.main.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class MainTextRender {
    private static ForegroundColorSpan sGraySpan = new ForegroundColorSpan(0xFF969696);

    /**
     * 渲染消息文字：名字 + 空格 + 灰色的动作文字
     */
    public static CharSequence renderImMsg(String name, String action) {
        if(name==null){
            name="";
        }
        if(action==null){
            action="";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        sb.append(" ");
        sb.append(action);
        SpannableStringBuilder sp = new SpannableStringBuilder(sb.toString());
        // The span starts at name.length(), so the separating space is gray too; for example,
        // "abc" and "liked" give "abc liked" with indices 3 to 9 gray.
        sp.setSpan(sGraySpan, name.length(), sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }
}
