/*
 * Looks up a drawable resource ID by name in the app's own package; getIdentifier returns 0 when
 * no drawable has that name.
 */
package com.evberix.zigui.utils;

import android.content.Context;

/**
 * 图片资源工具
 */
public class ImageUtils {

    /**
     * 按图片名取drawable资源id
     */
    public static int getImageResIdByImageName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
