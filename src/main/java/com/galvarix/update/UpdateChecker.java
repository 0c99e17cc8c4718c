/*
 * Checks a server for a newer build of the running app and, if one exists, downloads it and opens
 * the system installer. checkForUpdate runs the check on the calling thread: it fetches config.xml
 * into the kungfu folder on external storage, parses it through ConfigParser and compares the
 * first record's version code with the installed one. When the record is newer, it starts an
 * ApkDownloadTask thread, which reads fileBaseName and fileExtension, writes localApkPath and then
 * calls installApk. downloadApk starts the same flow for a given URL through ApkFetchTask.
 */
package com.galvarix.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.galvarix.kungfu.game.KungfuActivity;
import com.galvarix.kungfu.game.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class UpdateChecker {
    public Activity activity = null;
    public int versionCode = 0;
    public String versionName = "";
    private String apkName = "";
    String localApkPath = "";
    String fileExtension = "";
    String fileBaseName = "";
    private String apkUrl = null;
    private String market = null;
    private boolean checking = false;
    public int updateState = 0;
    private String infoUrl = null;
    private FileStore fileStore = null;
    private String dialogMessage;
    private ArrayList versionInfos;
    private String userId;

    /**
     * Both server URLs come from the server_url string resource. If the package lookup fails,
     * versionCode stays 0, so any record with a positive code counts as newer.
     */
    public UpdateChecker(Activity activityContext, String marketName) {
        this.activity = activityContext;
        this.market = marketName;
        this.infoUrl = activityContext.getString(R.string.server_url) + "info?";
        this.apkUrl = activityContext.getString(R.string.server_url) + "kungfu.apk";

        try {
            PackageInfo pi = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
            this.versionCode = pi.versionCode;
            this.versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The default dialog message depends on the device language; a sharestring element in the
        // parsed config replaces it.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            this.dialogMessage = "鬼子太嚣张,全国人民强烈要求切鬼子,元芳,你怎么看??";
        } else {
            this.dialogMessage = "";
        }

        this.fileStore = new FileStore();
        this.versionInfos = new ArrayList();
    }

    void installApk(File filePath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String fileName = filePath.getName();
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        String type = "";
        if (fileType.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*/*";
        }

        intent.setDataAndType(Uri.fromFile(filePath), type);
        this.activity.startActivity(intent);
    }

    /**
     * Appends the records parsed from the file at path to list. A null path or a missing file
     * sends a null stream to the parser, which yields no records, so list is left unchanged.
     */
    private void loadVersionInfos(ArrayList list, String path) {
        InputStream input = null;
        ConfigParser configParser = new ConfigParser(this);
        if (path != null) {
            try {
                input = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        List infos = configParser.parseVersionInfos(input);
        if (infos != null && !infos.isEmpty()) {
            Iterator iter = infos.iterator();
            while (iter.hasNext()) {
                list.add((VersionInfo) iter.next());
            }
        }
    }

    /**
     * Returns true only when an active network is connected; any exception counts as offline.
     */
    private static boolean isNetworkAvailable(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public final String getDialogMessage() {
        return this.dialogMessage;
    }

    public final void setDialogMessage(String message) {
        this.dialogMessage = message;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getApkUrl() {
        return this.apkUrl;
    }

    public final void checkForUpdate(String imsi) {
        // Clearing the list first means a failed check leaves no records from an earlier run.
        this.checking = false;
        this.versionInfos.clear();
        if (isNetworkAvailable(this.activity)) {
            if (this.infoUrl == null) {
                return;
            }

            String local = Locale.getDefault().getLanguage();
            ConfigDownloader downloader = new ConfigDownloader();
            downloader.setParams(String.valueOf(4), this.market, "", "", String.valueOf(6));
            String channel = "", subscriber = "";
            try {
                // The values are URL-encoded so their reserved characters cannot split the query.
                // The activity must be a KungfuActivity for the channel lookup. String.valueOf
                // turns a null imsi into the text "null". If encoding fails, both values stay
                // empty.
                channel = URLEncoder.encode(((KungfuActivity) this.activity).getChannel(), "utf-8");
                subscriber = URLEncoder.encode(String.valueOf(imsi), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The type=4 request fetches the config, while the type=5 request built below fetches
            // the package itself.
            String infoRequestUrl = this.infoUrl + "type=4&market=" + channel + "&imsi=" + subscriber + "&local=" + local;
            // This blocks until the response is stored at root/kungfu/config.xml, and returns 0
            // only if that write succeeded.
            if (downloader.download(infoRequestUrl, "kungfu", "config.xml") == 0) {
                if (this.fileStore.fileExists("config.xml", "kungfu")) {
                    String xmlPath = this.fileStore.getRootPath() + "kungfu" + "/" + "config.xml";
                    this.loadVersionInfos(this.versionInfos, xmlPath);
                    // With no records the method returns here and config.xml is left in place; the
                    // next check's download deletes it first.
                    if (this.versionInfos == null || this.versionInfos.size() <= 0)
                        return;
                    // Only the first record is used, both for this URL and for the version
                    // comparison below.
                    this.apkUrl = ((VersionInfo) this.versionInfos.get(0)).getApkUrl();
                    this.fileStore.deleteFile("config.xml", "kungfu");

                }

                boolean needUpdate = false;
                if (this.versionInfos != null && this.versionInfos.size() > 0) {
                    VersionInfo newInfo = (VersionInfo) this.versionInfos.get(0);
                    if (newInfo.getVersionCode() > this.versionCode) {
                        needUpdate = true;
                    }
                }

                if (needUpdate) {
                    String downloadUrl = this.infoUrl + "type=5&market=" + channel + "&imsi=" + subscriber + "&local=" + local;

                    String fileName = "kungfu.apk";
                    // For "kungfu.apk", lastIndexOf(".") is 6, so the extension is "apk". There is
                    // no "/", so lastIndexOf gives -1 and the base name is characters 0 to 6,
                    // "kungfu". ApkDownloadTask uses both to name its temp file.
                    this.fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
                    this.fileBaseName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.lastIndexOf("."));

                    try {
                        apkName = "kungfu.apk";
                        // The package is fetched from the type=5 URL, not from the apkUrl just
                        // read from the config.
                        Runnable r = new ApkDownloadTask(this, downloadUrl, "kungfu.apk");
                        new Thread(r).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Splits url the same way: ".../dl/game.apk" gives base "game" and extension "apk". A URL with
     * no dot makes the base-name substring throw before any thread starts.
     */
    public final void downloadApk(String url) {
        this.fileExtension = url.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase();
        this.fileBaseName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));

        try {
            apkName = url;
            Runnable r = new ApkFetchTask(this, url);
            new Thread(r).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
