package org.util.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    /**
     * Reads the file line by line in the platform charset.
     */
    public static List<String> readTextFile(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    /**
     * Moves the file into the folder dir, creating the folder when missing.
     */
    public static boolean move(File file, String dir) {
        File folder = new File(dir);
        if (!folder.exists()) folder.mkdirs();
        return file.renameTo(new File(folder, file.getName()));
    }
}
