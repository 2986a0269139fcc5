/*
 * Holds process-wide static state shared across screens: an avatar bitmap, the selected children
 * and two user IDs, which clearData resets together.
 */
package com.evberix.zigui.utils;

import android.graphics.Bitmap;

import com.evberix.zigui.bean.Child;

import java.util.List;

public class LocalUtil {
    /**
     * 头像bitmap
     */
    public static Bitmap mBitMap;
    /**
     * 选中的小孩
     */
    public static List<Child> childList;
    /**
     * 选中小孩的ID
     */
    public static String userIdtoChildList;
    /**
     * 我自己ID
     */
    public static String userIdtoMyself;

    /**
     * Sets all four fields to null, so any code reading them afterwards must handle null.
     */
    public static void clearData() {
        LocalUtil.mBitMap = null;
        LocalUtil.childList = null;
        LocalUtil.userIdtoChildList = null;
        LocalUtil.userIdtoMyself = null;
    }
}
