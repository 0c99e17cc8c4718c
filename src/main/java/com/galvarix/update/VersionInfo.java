/*
 * Holds one parsed version record: a version code that UpdateChecker compares with the installed
 * one, and a package URL.
 */
package com.galvarix.update;

public final class VersionInfo {
    final UpdateChecker owner;
    private int versionCode;
    private String apkUrl;

    public VersionInfo(UpdateChecker owner) {
        super();
        this.owner = owner;
        this.versionCode = 0;
        // The URL starts empty because VersionInfoHandler appends each text chunk to the current
        // value.
        this.apkUrl = "";
    }

    public final int getVersionCode() {
        return this.versionCode;
    }

    public final void setVersionCode(int code) {
        this.versionCode = code;
    }

    public final void setApkUrl(String url) {
        this.apkUrl = url;
    }

    public final String getApkUrl() {
        return this.apkUrl;
    }
}
