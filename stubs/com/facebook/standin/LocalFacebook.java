// Stand-in for the Facebook service: one signed-in local user (no login step). The user's photos are the
// image files in <external files dir>/facebook/photos; a post writes the photo and its caption (a .txt of
// the same base name) into <external files dir>/facebook/outbox.
package com.facebook.standin;

import android.content.Context;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;

public final class LocalFacebook {

    private static File dir(Context context, String name) {
        return new File(context.getExternalFilesDir(null), "facebook/" + name);
    }

    /** The user's photos, sorted by name (none when the folder is missing). */
    public static File[] photos(Context context) {
        File[] files = dir(context, "photos").listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isFile() && f.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp|webp)");
            }
        });
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    /** Posts the photo with its caption: outbox/post_<time>.<ext> and outbox/post_<time>.txt. */
    public static void post(Context context, File image, String caption) throws IOException {
        String base = "post_" + System.currentTimeMillis();
        File outbox = dir(context, "outbox");
        File photo = new File(outbox, base + "." + FilenameUtils.getExtension(image.getName()));
        FileUtils.copyFile(image, photo);
        FileUtils.writeStringToFile(new File(outbox, base + ".txt"), caption, "UTF-8");
    }
}
