/*
 * Static helpers used across screens: main-thread toasts, string and format checks, lowercase MD5
 * hex, network state, one shared progress dialog, and default image-loader options. Most methods
 * are pure checks; only showDialog and clearDialog share state, the single static dialog.
 */
package com.evberix.zigui.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evberix.zigui.R;
import com.evberix.zigui.core.CCApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 常用工具：提示、校验、加密、进度框
 */
public class DataUtil {

    /**
     * Only one dialog exists at a time: showDialog replaces it, and clearDialog dismisses it and
     * drops the reference.
     */
    private static ProgressDialog progressDialog;

    /**
     * 在主线程弹出提示（可在任意线程调用）
     */
    public static void getToast(final String text) {
        // Posting to the main looper lets background threads call this, and the application
        // context means no activity is needed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CCApplication.app, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isNull(String s) {
        // Only null or zero length count as empty; a string of spaces does not.
        return s == null || s.length() == 0;
    }

    public static boolean isNullorEmpty(String s) {
        return isNull(s);
    }

    public static boolean checkIfNull(String s) {
        return isNull(s);
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean checkPhone(String phone) {
        // Exactly 11 digits starting with 1, so "12345678901" passes and a 10-digit or 12-digit
        // string fails.
        return phone != null && Pattern.matches("^1\\d{10}$", phone);
    }

    public static boolean checkEmail(String email) {
        return email != null
                && Pattern.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email);
    }

    /**
     * QQ号：5到11位数字，不以0开头
     */
    public static boolean checkQQ(String qq) {
        // The smallest accepted value is "10000"; "01234" fails because of the leading zero.
        return qq != null && Pattern.matches("^[1-9]\\d{4,10}$", qq);
    }

    /**
     * 银行卡号校验，不合格（非16到19位数字或Luhn校验失败）时返回true
     */
    public static boolean checkBankCard(String cardNumber) {
        // Inverted result: true means the number is rejected, false means it is accepted.
        if (cardNumber == null || !Pattern.matches("^\\d{16,19}$", cardNumber)) {
            return true;
        }
        int sum = 0;
        boolean doubleIt = false;
        // Luhn check working from the rightmost digit and doubling every second digit; a doubled 8
        // gives 16, which becomes 16 − 9 = 7.
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            int d = cardNumber.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        // A total that is a multiple of 10 passes and returns false.
        return sum % 10 != 0;
    }

    public static boolean isLength(String s, int min, int max) {
        // Both bounds are inclusive, and null always fails.
        return s != null && s.length() >= min && s.length() <= max;
    }

    /**
     * MD5（小写十六进制）
     */
    public static String encodeMD5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The text is hashed as bytes in Constants.DEFAULT_ENCODING, so the same text in
            // another encoding gives a different hash.
            byte[] digest = md.digest(s.getBytes(Constants.DEFAULT_ENCODING));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a signed byte into 0 to 255 and %02x pads it, so byte −1 becomes
                // "ff" and byte 5 becomes "05", giving 32 characters in total.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Checked exceptions are rethrown unchecked, so callers never see a null or partial
            // hash.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isFastDoubleClick() {
        return RepeatOnClick.isFastClick();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showDialog(Context context, String text) {
        clearDialog();
        // Showing a dialog needs a context that can show windows, such as an Activity.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(text);
        // The back key cannot close it; only clearDialog or showDialog removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void clearDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public static DisplayImageOptions getImageLoaderOptions() {
        // One default icon covers loading, empty URIs and failures, and images are cached both in
        // memory and on disk.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaulticon)
                .showImageForEmptyUri(R.drawable.defaulticon)
                .showImageOnFail(R.drawable.defaulticon)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }
}
