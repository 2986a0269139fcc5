/*
 * Shared server addresses, relative URL suffixes, a local cache path and other string constants,
 * with suffixes meant to be appended to a base address.
 */
package com.evberix.zigui.utils;

import android.os.Environment;

public interface Constants {
    //静态网络请求
    String BASE_URL = "http://backend.example:8093";
    //网页资源请求
    String WEBVIEW_URL = BASE_URL;
    String URL_CATEGORY_DATA = "/proCategory/findRoots"; // 一级类目数据的URL后缀

    String URL_CATEGORY_VERSION = "/tableVersion/getCategoryVersion"; // 类目的版本号的URL后缀

    String DEFAULT_ENCODING = "UTF-8";
    String GROUP_USERNAME = "item_groups";

    String NEW_FRIENDS_USERNAME = "item_new_friends";

    /**
     * Evaluated when the interface is initialised, from the external storage root plus a
     * package-named folder, and ends in a slash so file names can be appended directly.
     */
    String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.evberix.zigui/";
    //请求地址
    String SERVER_URL = BASE_URL + "/ws";
    //图片上传地址
    String IMG_SERVER_URL = BASE_URL + "/ws/upload/uploadFile";
    //定时推送间隔时间
    int MSG_PUSHTIME = 30000;

    //定时推送地址
    String MSG_URL = BASE_URL + "/ws/noticeService/push";
    /**
     * A path suffix only, with no base prefix, unlike SERVER_URL and MSG_URL above.
     */
    String URL_HOME_DATA = "/home/homeData";
    //本地web资源所采用的mimetype
    String WEB_MIMETYPE_HTML = "text/html";
    String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
}
