package app.adfree;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import winter.whatsapp.statussaver.WinterApp;

public final class Reposter {

    public static final Reposter INSTANCE = new Reposter();

    /**
     * Shares one file through the chooser, with an image or video MIME type chosen by isImage.
     */
    public static final void shareFile(Context context, String path, boolean isImage) {
        Intrinsics.checkNotNullParameter(context, "context");

        try {
            // A null path throws here, and the catch at the end returns without starting anything.
            Intrinsics.checkNotNull(path);
            Uri uriPath;
            Uri uri;
            Uri uri2;
            String str;
            if (StringsKt.startsWith(path, "content://", false)) {
                uriPath = Uri.parse(path);
                Intrinsics.checkNotNullExpressionValue(uriPath, "parse(path!!)");
                uri = uriPath;
            } else {
                Context appContext = WinterApp.appState.getAppContext();
                // FileProvider throws if the file lies outside the provider's configured paths.
                // That exception is also absorbed by the catch below.
                uri2 = FileProvider.getUriForFile(appContext, "winter.whatsapp.status.save.statussaver.fileprovider", new File(path));

                Intrinsics.checkNotNullExpressionValue(uri2, "getUriForFile(\n         \u2026 File(path)\n            )");
                uri = uri2;
            }

            Intent intent = new Intent("android.intent.action.SEND");
            // Receivers filter on this type, so a wrong isImage flag can hide the apps that would
            // accept the file.
            if (isImage) {
                str = "image/*";
            } else {
                str = "video/*";
            }

            intent.setType(str);

            // The receiving app needs this grant to open a content or FileProvider Uri it does not
            // own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("android.intent.extra.STREAM", (Parcelable)uri);
            // Any exception from building or starting the intent ends in this catch, so the method
            // returns normally either way.
            context.startActivity(Intent.createChooser(intent, context.getString(2131755066)));
        } catch (Exception e) {
        }

    }

    /**
     * Same flow as shareFile, but the intent is limited to the app named by pkg.
     */
    public static final void shareFileToPackage(Context context, String path, boolean isImage, String pkg) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(pkg, "pkg");

        try {
            Intrinsics.checkNotNull(path);
            Uri uriPath;
            Uri uri;
            Uri uri2;
            String str;
            if (StringsKt.startsWith(path, "content://", false)) {
                uriPath = Uri.parse(path);
                Intrinsics.checkNotNullExpressionValue(uriPath, "parse(path!!)");
                uri = uriPath;
            } else {
                Context appContext = WinterApp.appState.getAppContext();
                uri2 = FileProvider.getUriForFile(appContext, "winter.whatsapp.status.save.statussaver.fileprovider", new File(path));

                Intrinsics.checkNotNullExpressionValue(uri2, "getUriForFile(\n         \u2026 File(path)\n            )");
                uri = uri2;
            }

            Intent intent = new Intent("android.intent.action.SEND");
            // With a package set, the intent can only resolve to activities of that package.
            intent.setPackage(pkg);
            if (isImage) {
                str = "image/*";
            } else {
                str = "video/*";
            }

            intent.setType(str);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("android.intent.extra.STREAM", (Parcelable)uri);
            context.startActivity(Intent.createChooser(intent, context.getString(2131755066)));
        } catch (Exception e) {
        }

    }

    /**
     * Shares one or more paths in a single intent, converting each path the same way as shareFile.
     */
    public static final void shareFiles(Context context, ArrayList pathList) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(pathList, "pathList");

        try {
            ArrayList uris = new ArrayList();

            String string;
            Uri uri2;
            // The update clause adds each converted Uri after the body runs, so uris keeps the
            // order of pathList.
            for(Iterator path = pathList.iterator(); path.hasNext(); uris.add(uri2)) {
                string = (String)path.next();

                // A content URI is handed on as it is, as in shareFile.
                if (StringsKt.startsWith(string, "content://", false)) {
                    uri2 = Uri.parse(string);
                } else {
                    Context appContext = WinterApp.appState.getAppContext();
                    uri2 = FileProvider.getUriForFile(appContext, "winter.whatsapp.status.save.statussaver.fileprovider", new File(string));
                }
            }

            boolean isMulti;
            // Two or more Uris use SEND_MULTIPLE with a list extra; exactly one uses SEND with a
            // single Parcelable. An empty list reaches uris.get(0), which throws into the catch,
            // so nothing is shared.
            if (uris.size() > 1) {
                isMulti = true;
            } else {
                isMulti = false;
            }

            String action;
            if (isMulti) {
                action = "android.intent.action.SEND_MULTIPLE";
            } else {
                action = "android.intent.action.SEND";
            }

            Intent intent = new Intent(action);
            // A wildcard type lets a single intent carry a mix of images and videos.
            intent.setType("*/*");
            if (isMulti) {
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            } else {
                intent.putExtra("android.intent.extra.STREAM", (Parcelable) uris.get(0));
            }

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, context.getString(2131755066)));
        } catch (Exception e) {
        }

    }

    /**
     * Shares a text message about the app, with the app label as subject. Unlike the file methods
     * it has no try block, so exceptions from resources or startActivity reach the caller.
     */
    public final void shareApp(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        String text = context.getResources().getString(2131755070);
        Intrinsics.checkNotNullExpressionValue(text, "context.resources.getString(R.string.app_name)");
        String appName = text;
        shareIntent.putExtra("android.intent.extra.SUBJECT", appName);
        // Builds a store listing link from the runtime package name plus a fixed referrer query,
        // then formats it together with appName into a string resource.
        text = "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&referrer=utm_source%3Duser_share";
        text = context.getResources().getString(2131755146, appName, text);
        Intrinsics.checkNotNullExpressionValue(text, "context.resources.getStr\u2026_tips, appName, shareUrl)");
        String shareMessage = text;
        shareIntent.putExtra("android.intent.extra.TEXT", shareMessage);
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(2131755066)));
    }
}
