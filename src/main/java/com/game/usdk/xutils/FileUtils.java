/*
 * Writes a string to a file and reports failure by returning false after logging, never by
 * throwing.
 */
package com.game.usdk.xutils;

import com.game.usdk.xutils.tools.log.LoggerU;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Writes content as UTF-8, creating the missing folders of the path.
     */
    public static boolean saveFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        // A bare file name has no parent and is written where it is.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            LoggerU.e("saveFile: cannot create " + parent);
            return false;
        }
        // FileOutputStream replaces any existing content.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LoggerU.e("saveFile: " + e.getMessage());
            return false;
        }
    }
}
