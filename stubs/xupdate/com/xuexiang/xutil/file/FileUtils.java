// A working replacement of the XUtil members this project calls (com.xuexiang.xutil), written from its calls; not the vendor's code.
package com.xuexiang.xutil.file;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    public static File getFileByPath(String filePath) {
        return filePath == null || filePath.trim().isEmpty() ? null : new File(filePath);
    }
}
