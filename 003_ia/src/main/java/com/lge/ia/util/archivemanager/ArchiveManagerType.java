/*
 * Each constant plus the suffix ArchiveManager names a class that ArchiveManagerFactory builds.
 */
package com.lge.ia.util.archivemanager;

public enum ArchiveManagerType {
    FormTemplate,
    ConciergeScript;
}
