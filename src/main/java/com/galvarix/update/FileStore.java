/*
 * Reads and writes files under the device's external storage root, addressing each one as root,
 * folder, separator, file name. Every method builds its path that way, so they all agree on where
 * a file lives. ConfigDownloader uses fileExists and deleteFile to clear an old copy and
 * writeStreamToFile to save a download. UpdateChecker rebuilds the same path through getRootPath.
 */
package com.galvarix.update;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class FileStore {
    private String musicItemName = null;
    private String musicListName = null;
    /**
     * This ends in a separator so a folder name can be appended directly, for example root +
     * "kungfu" + separator + "config.xml".
     */
    private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    public FileStore() {
        this.musicListName = "musicList.xml";
        this.musicItemName = "musicItem.xml";
    }

    /**
     * Creates the folder if needed, then copies the stream into the file until read returns -1. It
     * returns the File on success or null on any failure, and it does not close input.
     */
    public final File writeStreamToFile(String folderName, String fileName, InputStream input) {
        File file = null;
        FileOutputStream output = null;
        try {
            File folder = new File(new StringBuilder(String.valueOf(this.rootPath)).append(folderName).append(File.separator).toString());
            // mkdirs prints false when the folder already exists, which is not treated as an
            // error.
            System.out.println(folder.mkdirs());
            File newFile = new File(new StringBuilder(String.valueOf(this.rootPath)).append(folderName).append(File.separator).append(fileName).toString());
            System.out.println(new StringBuilder("file---->").append(newFile).toString());
            // The result is ignored because an existing file is truncated by the FileOutputStream
            // opened below.
            newFile.createNewFile();
            // Cleared again if reading or writing fails, so only a fully written file is returned
            file = newFile;
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            while (true) {
                int count = input.read(buffer);
                if (count == -1) {
                    break;
                }
                output.write(buffer, 0, count);
            }
            output.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            // The partly written file stays on disk even though null is returned.
            file = null;
        } finally {
            try {
                // If the output was never opened, close throws here and that exception is caught
                // and printed.
                output.close();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        return file;
    }

    public final String getRootPath() {
        return this.rootPath;
    }

    public final boolean fileExists(String fileName, String folderName) {
        return new File(new StringBuilder(String.valueOf(this.rootPath)).append(folderName).append(File.separator).append(fileName).toString()).exists();
    }

    public final void deleteFile(String fileName, String folderName) {
        new File(new StringBuilder(String.valueOf(this.rootPath)).append(folderName).append(File.separator).append(fileName).toString()).delete();
    }
}
