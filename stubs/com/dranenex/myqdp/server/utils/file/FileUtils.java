/*
 * Stand-in for the maker's utility library, which no registry serves: only the file copy that
 * DynamicEngine calls.
 */
package com.dranenex.myqdp.server.utils.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    public static void copyFile(String oldPath, String newPath) throws IOException {
        Files.copy(Paths.get(oldPath), Paths.get(newPath), StandardCopyOption.REPLACE_EXISTING);
    }
}
