/*
 * Holds one downloadable archive's version, URL and checksum, with getters only, so values are
 * fixed once built. ArchiveParameterBuilder is the only way to create one, and it refuses any
 * missing value.
 */
package com.lge.ia.util.archivemanager;

import android.util.Log;

public class ArchiveParameter {
    private static final String TAG = ArchiveParameter.class.getSimpleName();

    private String url = null;
    private String version = null;
    private String checksum = null;


    /**
     * Private, so instances come only from build(), which has already checked that all three
     * values are non-null.
     */
    private ArchiveParameter (String version, String url, String checksum) {
        Log.d(TAG, "ArchiveParameter");
        this.version = version;
        this.url = url;
        this.checksum = checksum;
    }

    /**
     * Setters return the builder for chaining and may be called in any order. build() checks
     * version, then url, then checksum, so when several are missing the message names the first in
     * that order.
     */
    public static class ArchiveParameterBuilder {
        private String url;
        private String version;
        private String checksum;

        public ArchiveParameter build() {
            Log.d(TAG, "ArchiveParameter  build");
            if (version == null) {
                throw new IllegalStateException("No archive version!");
            }

            if (url == null) {
                throw new IllegalStateException("No archive url!");
            }

            if (checksum == null) {
                throw new IllegalStateException("No archive checksum!");
            }


            return new ArchiveParameter(version, url, checksum);
        }

        public ArchiveParameterBuilder setArchiveUrl(String url) {
            this.url = url;
            return this;
        }

        public ArchiveParameterBuilder setVersion(String version) {
            this.version = version;
            return this;
        }

        public ArchiveParameterBuilder setChecksum(String checksum) {
            this.checksum = checksum;
            return this;
        }
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }


    public String getChecksum() {
        return checksum;
    }
}
