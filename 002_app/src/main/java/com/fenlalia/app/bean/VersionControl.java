/*
 * Holds a release's version, notes and download URL, and compares that version with an installed
 * one.
 */
package com.fenlalia.app.bean;

public class VersionControl {

    public String version;

    public String releaseNotes;

    public String downloadUrl;

    /**
     * True only when versionCode is zero or more and version parses as a larger integer; e.g. "12"
     * against 11 gives true, while a null or non-numeric version gives false.
     */
    public boolean isUpdate(int versionCode) {
        boolean isNew = false;

        if (versionCode >= 0) {
            try {
                isNew = Integer.parseInt(version) > versionCode;
            } catch (Exception e) {}
        }

        return isNew;
    }
}
