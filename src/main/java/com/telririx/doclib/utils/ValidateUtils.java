/*
 * Checks whether one of three fixed app packages is installed by scanning the package manager's
 * list for an exact name match. Also checks phone-number and email formats with precompiled
 * patterns; null input is never a match.
 */
package com.telririx.doclib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Installed-app checks (the packages are listed under queries in the manifest) and input formats.
 */
public class ValidateUtils {

    /**
     * A 1, then a digit from 3 to 9, then nine more digits, 11 in all. For example, 13812345678
     * matches and 12812345678 fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    /**
     * 11位大陆手机号
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    private static boolean isInstalled(Context context, String packageName) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (packageName.equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }
}
