/*
 * Runs the same download-then-install sequence as ApkDownloadTask, but is started from
 * UpdateChecker.downloadApk with a URL the caller supplies, and copies through a 128-byte buffer.
 * A null or non-network URL returns without touching the owner. Every other failure is swallowed,
 * so the caller gets no signal either way.
 */
package com.galvarix.update;

import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import com.galvarix.engine.util.StreamUtils;

final class ApkFetchTask implements Runnable {
    final UpdateChecker owner;
    final String url;

    ApkFetchTask(UpdateChecker owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            if (this.url != null) {
                if (!URLUtil.isNetworkUrl(this.url)) {
                    return;
                }

                URLConnection conn = new URL(this.url).openConnection();
                conn.connect();
                is = conn.getInputStream();
                if (is == null) {
                    throw new RuntimeException("stream is null");
                }

                File myTempFile = File.createTempFile(this.owner.fileBaseName, "." + this.owner.fileExtension);
                // This is set before any bytes arrive, so after a failed copy the path names a
                // partly written file.
                this.owner.localApkPath = myTempFile.getAbsolutePath();
                fos = new FileOutputStream(myTempFile);
                byte[] buf = new byte[128];
                // read blocks until it has at least one byte or reaches end of stream, so the loop
                // ends only when read returns -1.
                while (true) {
                    int count = is.read(buf);
                    if (count <= 0) {
                        break;
                    }

                    fos.write(buf, 0, count);
                }

                this.owner.installApk(myTempFile);
            }
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(fos);
        }
    }
}
