/*
 * Static helpers with no shared state: dp-to-pixel conversion, screen size from display metrics,
 * deletion of files and folders, and asset existence checks. It also computes a file's MD5 as hex
 * and extracts zips. One extractor streams a zip from assets into a folder; the other reads a zip
 * file and keeps entries inside the target folder.
 */
package com.quarador.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtils {
    /** dp to px, rounded. */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10dp at density 2.625 is 26.25 + 0.5 = 26.75, which gives 26.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * dp2px and dipToPx only call dip2px, so all three return the same pixel count.
     */
    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // widthPixels and heightPixels are the current display size in pixels, and they swap when
        // the orientation changes.
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static boolean deleteFile(File file) {
        // Returns false for null, for a directory or for a missing path; only a regular file is
        // deleted.
        return file != null && file.isFile() && file.delete();
    }

    /** Deletes the folder and everything in it. */
    public static boolean deleteDir(File dir) {
        // A null or missing folder returns false before anything is touched.
        if (dir == null || !dir.exists()) {
            return false;
        }
        // listFiles is null when dir is a plain file or unreadable; then only dir.delete runs, so
        // a plain file passed in is deleted too.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Recursion empties subfolders first, because delete removes only empty
                    // folders. Results for children are ignored, and only the final delete decides
                    // the return value.
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    /** Whether the app's assets hold a file of that name. */
    public static boolean fileExists(Context context, String assetName) {
        try {
            // Opening the asset is the test: a missing name throws IOException, which becomes
            // false.
            InputStream in = context.getAssets().open(assetName);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the file, or null for a null, missing or
     * non-regular file, or on any read error.
     */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile() || !file.exists())
            return null;

        // digest stays null only if getInstance throws, and that path returns before digest is
        // used.
        MessageDigest digest = null;
        FileInputStream in = null;
        // The file is read in 1 KB chunks, so large files are hashed without being loaded whole.
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Only the len bytes actually read go into the digest, since the last chunk is usually
            // shorter than the buffer.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            // The stream is closed only on success; a read failure leaves it open.
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 keeps the digest positive, but toString drops leading zeros, e.g. a digest
        // starting 0x0a gives 31 digits, so zeros are padded back to 32.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        StringBuilder sb = new StringBuilder(bigInt.toString(16));
        while (sb.length() < 32) {
            sb.insert(0, "0");
        }
        return sb.toString();
    }

    /**
     * Extracts a zip from the app assets into destFile, creating the folder if needed; I/O errors
     * go to the caller.
     */
    public static void unzipAssets(Context context, String zipSrc, String destFile) throws IOException {

        // mkdirs also creates any missing parents of destFile.
        File outDir = new File(destFile);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        InputStream inputStream = context.getAssets().open(zipSrc);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        // One 1 MB buffer is shared by all entries.
        byte[] buffer = new byte[1024 * 1024];
        int length = 0;
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        // Entries whose file already exists are skipped, not overwritten, so a second run keeps
        // the earlier contents.
        while (zipEntry != null) {
            // Directory entries only create folders. File entries create their parent folders
            // first, since a zip may list a file before its folder.
            if (zipEntry.isDirectory()) {
                File file = new File(destFile + File.separator + zipEntry.getName());
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                File file = new File(destFile + File.separator + zipEntry.getName());
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // ZipInputStream.read stops at the end of the current entry, so each file gets
                    // only its own bytes before getNextEntry moves on.
                    while ((length = zipInputStream.read(buffer)) > 0) {
                        //循环读取zipinputStream流的数据，并写入到fileoutputStream流中
                        fileOutputStream.write(buffer, 0, length);
                    }
                    fileOutputStream.close();
                }
            }
            zipEntry = zipInputStream.getNextEntry();
        }
        // Closing the zip stream also closes the asset stream it wraps.
        zipInputStream.close();
    }

    /**
     * Returns false on null arguments or a failed open; errors on single entries are swallowed and
     * the rest continue.
     */
    public static boolean unzipFile(File zipSrc, File destFile) {
        if (zipSrc == null || destFile == null)
            return false;
        ZipFile zipFile = null;
        try {
            // delete() on a non-empty directory does nothing, so old files may remain alongside
            // the new ones.
            if (destFile.exists())
                destFile.delete();
            // mkdir creates only destFile itself, not any missing parents.
            destFile.mkdir();
            // An unreadable or invalid zip throws here, and the outer catch returns false.
            zipFile = new ZipFile(zipSrc);
            Enumeration<?> entries = zipFile.entries();
            if (entries == null)
                return true;
            ZipEntry entry = null;
            String entryName = null;
            InputStream in = null;
            FileOutputStream out = null;
            while (entries.hasMoreElements()) {
                entry = (ZipEntry) entries.nextElement();
                if (entry == null)
                    continue;

                entryName = entry.getName();
                if (entryName == null)
                    continue;

                // The canonical comparison with a trailing separator rejects names such as "../x"
                // and also sibling prefixes like "dest2".
                try {
                    // skip entries that would land outside the target directory
                    if (!new File(destFile, entryName).getCanonicalPath()
                            .startsWith(destFile.getCanonicalPath() + File.separator))
                        continue;

                    if (!entry.isDirectory()) {
                        int index;
                        // Both backslash and slash separators are handled, so the parent folders
                        // exist before the file is opened.
                        index = entryName.lastIndexOf("\\");
                        if (index != -1)
                            new File(destFile, entryName.substring(0, index)).mkdirs();

                        index = entryName.lastIndexOf("/");
                        if (index != -1)
                            new File(destFile, entryName.substring(0, index)).mkdirs();

                        // entry.getName() is the same as entryName, so the file lands where the
                        // canonical check allowed.
                        File file = new File(destFile, entry.getName());
                        in = zipFile.getInputStream(entry);
                        out = new FileOutputStream(file);
                        // Each file entry gets a fresh 1 KB buffer.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }

                        out.flush();
                    } else {
                        String name = entry.getName();
                        if (name != null && !"".equals(name)) {
                            // Directory entry names end in a separator, which is cut off before
                            // creating the folder.
                            name = name.substring(0, name.length() - 1);
                            new File(destFile, name).mkdirs();
                        }
                    }
                } catch (IOException e) {
                } finally {
                    // in and out are shared across loop turns and never reset to null, so a later
                    // directory entry closes them again; a second close is harmless.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            // The zip is closed on every path, including the early return when entries is null.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        // Reaching this line means only that the zip opened; it says nothing about how many
        // entries were written.
        return true;
    }
}
