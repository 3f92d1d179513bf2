/*
 * Static helpers that load an image URL into an ImageView with Glide, either unchanged or cropped
 * to a circle with a default avatar.
 */
package com.pelbelia.common.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelia.common.R;

/**
 * 图片加载
 */
public class ImgLoader {

    public static void display(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 圆形头像，加载前和失败时显示默认头像
     */
    public static void displayAvatar(Context context, String url, ImageView imageView) {
        // The same resource is used as the placeholder and the error image, so the default avatar
        // shows both while loading and after a failed load.
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()
                .placeholder(R.mipmap.icon_avatar_placeholder).error(R.mipmap.icon_avatar_placeholder)).into(imageView);
    }
}
