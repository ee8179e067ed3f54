/*
 * Creates folders, and reads, writes and deletes files. It works under external storage, the
 * public Pictures, DCIM and Documents folders, or the activity's files and cache folders. The
 * folder creators build a File and pass it through makeFolder. Base64 reads go through
 * getFileByteArray and Base64 writes through saveFileByte, so each failure is logged once at the
 * lowest level and reaches the caller as "" or null.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Folders and files for Utils. Paths come back absolute; a failure gives "" (null for arrays).
 */
public class FileManager {

    public static final String TAG = "FileManager";

    private Activity activity;

    public FileManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * directory: 0 the external storage root, 1 Pictures, 2 DCIM, 3 Documents, any other value the
     * root.
     */
    public String createFolder(String folderName, int directory) {
        File parent;
        switch (directory) {
            case 1:
                parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                break;
            case 2:
                parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                break;
            case 3:
                parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                break;
            default:
                parent = Environment.getExternalStorageDirectory();
                break;
        }
        // For example, createFolder("shots", 2) makes DCIM/shots in public storage and returns its
        // absolute path.
        return makeFolder(new File(parent, folderName));
    }

    public String createRootFolder(String folderName) {
        return makeFolder(new File(Environment.getExternalStorageDirectory(), folderName));
    }

    public String createExternalDirectory(String directoryName) {
        return createRootFolder(directoryName);
    }

    public String createAnyFolder(String path, String folderName) {
        return makeFolder(new File(path, folderName));
    }

    public String createInternalDirectory(String directoryName) {
        return makeFolder(new File(activity.getFilesDir(), directoryName));
    }

    // An existing folder is kept as it is.
    private String makeFolder(File folder) {
        // isDirectory is checked first, so an existing folder returns its path. mkdirs also
        // creates any missing parents. It fails when a file already sits at that path, which gives
        // "".
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e(TAG, "could not create folder " + folder);
            return "";
        }
        return folder.getAbsolutePath();
    }

    public String writeNoMediaFile(String directoryPath) {
        File noMedia = new File(directoryPath, ".nomedia");
        try {
            // createNewFile returns false, not an error, when the file already exists, so an
            // existing .nomedia is kept and its path is still returned. A missing directory
            // throws, which gives "".
            noMedia.createNewFile();
            return noMedia.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "could not write " + noMedia, e);
            return "";
        }
    }

    public String saveImageBase64(String base64, String path) {
        try {
            // Base64.decode throws IllegalArgumentException on bad input; a write failure inside
            // saveFileByte has already been turned into "".
            return saveFileByte(Base64.decode(base64, Base64.DEFAULT), path);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "not base64, nothing saved to " + path, e);
            return "";
        }
    }

    public String saveFileByte(byte[] byteArray, String path) {
        File file = new File(path);
        // FileOutputStream replaces any earlier content of the file, and try-with-resources closes
        // the stream on every path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(byteArray);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "could not save " + path, e);
            return "";
        }
    }

    public String getImageBase64(String path) {
        return getFileBase64String(path);
    }

    public String getFileBase64String(String path) {
        byte[] bytes = getFileByteArray(path);
        if (bytes == null) {
            return "";
        }
        // NO_WRAP leaves out line breaks, so the result is a single line of text.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public byte[] getFileByteArray(String path) {
        File file = new File(path);
        // File.length is 0 for a missing file; the stream then throws FileNotFoundException, and
        // the method returns null.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked for. The loop therefore runs until the buffer
            // is full or the stream ends early, and on an early end the rest of the array stays
            // zero.
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return bytes;
        } catch (IOException e) {
            Log.e(TAG, "could not read " + path, e);
            return null;
        }
    }

    // 1 when the file was deleted, 0 when it was not
    public int deleteFileFromDevice(String path) {
        // File.delete returns false for a missing file or a non-empty folder, which gives 0.
        return new File(path).delete() ? 1 : 0;
    }

    /**
     * Deletes the files in directoryPath whose name, extension included, contains key, and
     * returns how many went.
     */
    public int findAndDeleteFile(String directoryPath, String key) {
        // listFiles is null when the path is not a folder or cannot be read, so the count stays 0.
        File[] files = new File(directoryPath).listFiles();
        int deleted = 0;
        if (files != null) {
            for (File file : files) {
                // Sub-folders are skipped, and a matching file that fails to delete is not
                // counted. With key "tmp", both a.tmp and tmp_1.png are deleted.
                if (file.isFile() && file.getName().contains(key) && file.delete()) {
                    deleted++;
                }
            }
        }
        return deleted;
    }

    public String[] getFileNames(String path) {
        // Gives null when the path is not a folder, as File.list does.
        return new File(path).list();
    }

    public String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public String getPicturePath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    public String getDCIMPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    public String getPublicDocumentDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
    }

    public String getInternalStoragePath() {
        return activity.getFilesDir().getAbsolutePath();
    }

    public String getInternalCacheStoragePath() {
        return activity.getCacheDir().getAbsolutePath();
    }
}
