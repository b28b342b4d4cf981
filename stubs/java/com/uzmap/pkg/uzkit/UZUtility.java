/*
 * Stand-in for the script engine's utilities: opening and decoding the files a page names
 * (widget:// and file:///android_asset/ from the app's assets, fs:// from the engine's file
 * folder, anything else as a file path). The fs folder is the setting uz.fs (a system property),
 * else the app's files folder.
 */
package com.uzmap.pkg.uzkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uzmap.pkg.uzapp.UZApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {
    private static final String ASSET = "file:///android_asset/";

    public static String realPath(String path) {
        if (path.startsWith("widget://")) {
            return ASSET + "widget/" + path.substring("widget://".length());
        }
        if (path.startsWith("fs://")) {
            String root = System.getProperty("uz.fs", UZApplication.instance().getFilesDir().getPath());
            return root + "/" + path.substring("fs://".length());
        }
        return path;
    }

    public static InputStream guessInputStream(String path) throws IOException {
        String real = realPath(path);
        try {
            if (real.startsWith(ASSET)) {
                return UZApplication.instance().getAssets().open(real.substring(ASSET.length()));
            }
            if (real.startsWith("file://")) {
                real = real.substring("file://".length());
            }
            return new FileInputStream(real);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap getLocalImage(String path) {
        try (InputStream in = guessInputStream(path)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
