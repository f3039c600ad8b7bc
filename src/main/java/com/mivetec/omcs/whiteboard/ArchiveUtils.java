/*
 * Extracts zip and rar archives into a folder and reports success as a boolean instead of
 * throwing. Zip archives are read with java.util.zip one entry at a time, while rar archives are
 * handed whole to junrar.
 */
package com.mivetec.omcs.whiteboard;

import com.github.junrar.Junrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 课件压缩包解压。Entries keep their relative paths under folder, so "lesson.zip" holding
 * "lesson/1.png" gives folder/lesson/1.png. Each method returns whether the archive was extracted.
 */
class ArchiveUtils {

    /**
     * @param deleteArchive 解压成功后删除压缩包
     */
    static boolean unZip(String archivePath, String folder, boolean deleteArchive) {
        // try-with-resources closes the zip before the archive can be deleted below.
        try (ZipFile zip = new ZipFile(archivePath)) {
            // One 4096-byte buffer is reused for every entry.
            byte[] buffer = new byte[4096];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made here because an archive may hold files without entries
                // for their directories.
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry);
                     FileOutputStream out = new FileOutputStream(target)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            // Files already written stay in place when a later entry fails.
            e.printStackTrace();
            return false;
        }
        // Reached only when every entry was extracted. The result of delete is not checked, so a
        // failed delete still returns true.
        if (deleteArchive) {
            new File(archivePath).delete();
        }
        return true;
    }

    /**
     * junrar needs the folder to exist.
     */
    static boolean unRar(String archivePath, String folder) {
        try {
            new File(folder).mkdirs();
            Junrar.extract(archivePath, folder);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
