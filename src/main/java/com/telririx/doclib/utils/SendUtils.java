package com.telririx.doclib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendUtils {

    public static void sendAll(Context context, File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("application/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".file.provider", file));
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        context.startActivity(Intent.createChooser(shareIntent, "分享一下"));
    }

    /**
     * Any exception, including a FileProvider error for a file outside its configured paths, is
     * swallowed, so the caller gets no signal and nothing is shown.
     */
    public static void sendDocSahre(Context context, File docFile) {
        try {
            List<Intent> targetShareIntents = new ArrayList<Intent>();
            List<Intent> filterList = new ArrayList<Intent>();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            String filepath = docFile.getAbsolutePath();
            String extension;
            // The suffix check is case-insensitive, and the chosen type is used both for the query
            // and for each target intent.
            if (filepath.toLowerCase().endsWith(".jpg") || filepath.toLowerCase().endsWith(".png") || filepath.toLowerCase().endsWith(".jpeg")) {
                extension = "image/*";
            } else {
                extension = "application/*";
            }
            shareIntent.setType(extension);
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
            // Holds the index in filterList of the compose activity, or -1 if none was added.
            int KaCount = -1;
            if (resInfo != null && resInfo.size() > 0) {
                for (ResolveInfo resolveInfo : resInfo) {
                    // A package passes if it is one of these eight names or one of the two checked
                    // in the nested ifs, ten in all; every other package reaches continue.
                    if (!"com.tencent.mobileqq".equals(resolveInfo.activityInfo.packageName) &&
                            !"com.tencent.tim".equals(resolveInfo.activityInfo.packageName) &&
                            !"com.tencent.qqlite".equals(resolveInfo.activityInfo.packageName) &&
                            !"com.tencent.mm".equals(resolveInfo.activityInfo.packageName) &&
                            !"com.tencent.eim".equals(resolveInfo.activityInfo.packageName) &&
                            !"com.alibaba.android.rimet".equals(resolveInfo.activityInfo.packageName) &&
                            !"com.netease.mail".equals(resolveInfo.activityInfo.packageName) &&
                            !"com.tencent.androidqqmail".equals(resolveInfo.activityInfo.packageName)) {
                        if (!"com.netease.mobimail".equals(resolveInfo.activityInfo.packageName)) {
                            if (!"com.alibaba.cloudmail".equals(resolveInfo.activityInfo.packageName))
                                continue;
                        }
                    }

                    // Each target gets an explicit intent bound to its exact activity. On Android
                    // 10 and later getFileUri also grants that package read access, and it returns
                    // null if the file is missing.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, docFile, resolveInfo.activityInfo.packageName));
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(docFile));
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setType(extension);
                    intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                    // When any of these four activities is found, filterList is non-empty and
                    // replaces the full list further down.
                    if (resolveInfo.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI") ||
                            resolveInfo.activityInfo.name.equals("com.netease.mobimail.activity.LaunchComposeActivity") ||
                            resolveInfo.activityInfo.name.equals("com.tencent.mobileqq.activity.JumpActivity") ||
                            resolveInfo.activityInfo.name.equals("com.alibaba.android.rimet.biz.BokuiActivity")) {
                        if (resolveInfo.activityInfo.name.contains(".LaunchComposeActivity")) {
                            KaCount = filterList.size();
                        }
                        filterList.add(intent);
                    }
                    targetShareIntents.add(intent);
                }
            }

            // If more than three preferred entries were found, the compose entry is dropped. Its
            // recorded index is still valid because filterList has not changed since.
            if (filterList.size() > 3 && KaCount > -1) {
                filterList.remove(KaCount);
            }

            if (filterList.size() != 0) {
                targetShareIntents = filterList;
            }
            // The first intent becomes the chooser's main target, and the rest become extra
            // initial choices; with no targets nothing is launched.
            if (targetShareIntents.size() > 0) {
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "选择分享打开方式");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                chooserIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.startActivity(chooserIntent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null without granting anything when the file is null or missing. Otherwise
     * packageName gets read access to the content URI.
     */
    public static Uri getFileUri(Context context, File file, String packageName) {
        Uri uri = null;
        if (file != null && file.exists()) {
            //通过FileProvider创建一个content类型的Uri
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".file.provider", file);
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return uri;
    }
}
