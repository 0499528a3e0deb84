/*
 * ArchiveManager for form templates. It schedules a check once a day and requests through
 * ArchiveRequester with no server configuration and no message list. It reads url, version and
 * checksum from a JSON response, and stores its version in its own preferences file.
 */
package com.lge.ia.util.archivemanager;

import android.content.Context;

import com.lge.ia.util.archivemanager.downloader.ArchiveDownloadPath;
import com.lge.ia.util.archivemanager.requester.ArchiveRequester;
import com.lge.ia.util.archivemanager.requester.Requester;
import com.lge.ia.util.archivemanager.requester.config.LISConfiguration;
import com.lge.ia.util.archivemanager.scheduler.ArchiveScheduler;
import com.lge.ia.util.archivemanager.scheduler.Scheduler;
import com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.impl.JSONObject;

import java.util.List;

public class FormTemplateArchiveManager extends ArchiveManager {
    private static final String TAG = FormTemplateArchiveManager.class.getSimpleName();
    private SharedPreferenceManager sharedPreferenceManager = null;
    private ArchiveParameter archiveParameter = null;
    private Context context = null;
    public FormTemplateArchiveManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected Scheduler createScheduler(Context context) {
        ArchiveScheduler archiveScheduler = new ArchiveScheduler(context);
        // Passes the current time and 86,400,000 ms (3600 × 24 × 1000, one day) to the scheduler.
        archiveScheduler.addSchedule(System.currentTimeMillis(), 3600 * 24 * 1000L);
        return archiveScheduler;
    }

    @Override
    protected Requester createRequester() {
        return  new ArchiveRequester();
    }

    @Override
    public String getContent(ArchiveContentsType keyword) {
        return getForm(keyword);
    }

    @Override
    protected List<String> getMessages() {
        // A null list makes ArchiveManager send a single request with a null message rather than
        // one request per message.
        return null;
    }

    @Override
    protected LISConfiguration getServerConfiguration() {
        // This null is passed unchanged to ArchiveRequester as the configuration for every
        // request.
        return null;
    }

    /**
     * The first four cases have no break between them, so each of those types runs on to the
     * SCHEDULE01 assignment and its break. Every other type, including SCHEDULE02, CONTACT01,
     * WEATHER01 and SCRIPT, returns null.
     */
    private String getForm(ArchiveContentsType type) {
        String path = null;
        switch (type) {
            case CONCIERGE_F0RM_DEFAULT:
                path = new String("");
            case CONCIERGE_F0RM_NEWS01:
                path = new String("");
            case CONCIERGE_F0RM_NEWS02:
                path = new String("");
            case CONCIERGE_F0RM_SCHEDULE01:
                path = new String("");
                break;
            default:
                break;
        }

        return path;
    }

    @Override
    protected ArchiveParameter getArchiveParameter(final String data) {
        // Each value is cast to String, so a non-string value throws ClassCastException, and a
        // null value makes build() throw IllegalStateException.
        JSONObject responseJSON = new JSONObject(data);
        String url = (String)responseJSON.get("url");
        String version = (String)responseJSON.get("version");
        String checksum = (String)responseJSON.get("checksum");

        return new ArchiveParameter.ArchiveParameterBuilder().setArchiveUrl(url).setChecksum(checksum).setVersion(version).build();
    }

    @Override
    protected ArchiveDownloadPath downloadPath() {
        // The fixed relative names "src" and "dest" reach ArchiveDownloader as the source and
        // destination paths.
        ArchiveDownloadPath archiveDownloadPath = new ArchiveDownloadPath();
        archiveDownloadPath.setDestPath("dest");
        archiveDownloadPath.setSrcPath("src");

        return archiveDownloadPath;
    }

    @Override
    protected SharedPreferenceManager sharedPreferenceManager(Context context) {
        // The preferences file is named FormTemplateArchiveManager, so the version kept here is
        // stored apart from any file with a different name.
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager("FormTemplateArchiveManager", context);
        return sharedPreferenceManager;
    }
}
