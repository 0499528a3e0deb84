/*
 * Keys passed to ArchiveManager.getContent to choose archived content: seven concierge form
 * variants and one script.
 */
package com.lge.ia.util.archivemanager;

public enum ArchiveContentsType {
    CONCIERGE_F0RM_DEFAULT,
    CONCIERGE_F0RM_NEWS01,
    CONCIERGE_F0RM_NEWS02,
    CONCIERGE_F0RM_SCHEDULE01,
    CONCIERGE_F0RM_SCHEDULE02,
    CONCIERGE_F0RM_CONTACT01,
    CONCIERGE_F0RM_WEATHER01,
    CONCIERGE_SCRIPT
}
