/*
 * Fetches a URL over HttpURLConnection and, when a file name is given, stores the body under
 * external storage through FileStore. download is synchronous and returns 0 for success or -1 for
 * any failure. UpdateChecker.checkForUpdate uses that code to decide whether to read the stored
 * file. run calls the same method with the downloadUrl and target fields.
 */
package com.galvarix.update;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ConfigDownloader implements Runnable {
    private URL newUrl = null;
    private HttpURLConnection connection = null;
    private Object downloadUrl = null;
    private DownloadTarget target = new DownloadTarget();
    private String type = null;
    private String market = null;
    private String imsi = null;
    private String local = null;
    private String version = null;

    public final int download(Object urlString, String folderName, Object fileName) {
        int errorCode = -1;
        InputStream input = null;
        try {
            FileStore fileStore = new FileStore();
            // Any old copy is removed before connecting, so a failed fetch leaves no stale file
            // for the caller to parse.
            if (fileName != null && fileStore.fileExists((String) fileName, folderName)) {
                fileStore.deleteFile((String) fileName, folderName);
            }
            // A non-HTTP URL fails the cast on the next line, and that exception leads to the -1
            // result.
            this.newUrl = new URL((String) urlString);
            this.connection = (HttpURLConnection) this.newUrl.openConnection();
            input = this.connection.getInputStream();
            // With no file name, opening the stream counts as success and the body is never read.
            if (fileName == null) {
                errorCode = 0;
            } else if (fileStore.writeStreamToFile(folderName, (String) fileName, input) != null) {
                errorCode = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // If the connection failed, input is still null; the exception that close then throws
            // is caught and printed here.
            try {
                input.close();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        return errorCode;
    }

    public final void setParams(String type, String market, String imsi, String local, String version) {
        this.type = type;
        this.market = market;
        this.imsi = imsi;
        this.local = local;
        this.version = version;
    }

    @Override
    public final void run() {
        download(this.downloadUrl, this.target.folder, this.target.fileName);
    }
}
