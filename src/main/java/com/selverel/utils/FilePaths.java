/*
 * Name helpers built on commons-io's FilenameUtils; getNextAvailableFilename compares names with
 * their extensions stripped, so the new name clashes with no file whatever its extension.
 */
package com.selverel.utils;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.HashSet;

/** File name helpers. */
public class FilePaths {
    /** prefix followed by the lowest number that no file in dir has as its name without extension. */
    public static String getNextAvailableFilename(File dir, String prefix) {
        HashSet<String> taken = new HashSet<String>();
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) taken.add(removeExtension(name));
        }
        int i = 0;
        while (taken.contains(prefix + i)) i++;
        return prefix + i;
    }

    /** Adds the extension, or replaces the one the name has. */
    public static String setExtension(String name, String extWithoutDot) {
        return removeExtension(name) + "." + extWithoutDot;
    }

    public static String removeExtension(String name) {
        return FilenameUtils.removeExtension(name);
    }
}
