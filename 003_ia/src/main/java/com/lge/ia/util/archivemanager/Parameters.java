/*
 * Accessor contract for an archive's URL, version and checksum, each both settable and readable.
 */
package com.lge.ia.util.archivemanager;

public interface Parameters {

    void setUrl(String url);
    void setVersion(String version);
    void setChecksum(String checksum);

    String getUrl();
    String getVersion();
    String getChecksum();
}
