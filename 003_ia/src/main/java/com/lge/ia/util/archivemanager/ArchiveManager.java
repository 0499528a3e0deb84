/*
 * Checks a server for newer archives and downloads them in the background, with subclasses
 * supplying the scheduler, requester, server settings, messages, response parsing, download paths
 * and version store. start() must run before update() will request; it builds the scheduler and
 * requester and starts the schedule. Each scheduler notification or update() call queues one
 * request per message on a private single-thread worker. Each response's version is compared with
 * the stored one, and only a higher number is saved and queues a download on that same worker.
 */
package com.lge.ia.util.archivemanager;

import android.content.Context;
import android.util.Log;

import com.lge.ia.util.WorkerService;
import com.lge.ia.util.WorkerServiceHelper;
import com.lge.ia.util.archivemanager.downloader.ArchiveDownloadPath;
import com.lge.ia.util.archivemanager.downloader.ArchiveDownloader;
import com.lge.ia.util.archivemanager.requester.Requester;
import com.lge.ia.util.archivemanager.requester.config.ServerConfiguration;
import com.lge.ia.util.archivemanager.scheduler.Scheduler;

import java.security.NoSuchAlgorithmException;
import java.util.List;

public abstract class ArchiveManager {
    private static final String TAG = ArchiveManager.class.getSimpleName();
    /**
     * Created by start() only when still null, so later start() calls reuse the same scheduler and
     * requester.
     */
    private Scheduler scheduler = null;
    private Requester requester = null;
    /**
     * Set at the end of start(); until then update() refuses to send requests.
     */
    private boolean isStarted = false;
    private boolean isRequesting = false;
 
    private final Context context;
    public abstract String getContent(ArchiveContentsType keyword);
    protected abstract Scheduler createScheduler(Context context);
    protected abstract Requester createRequester();
    protected abstract List<String> getMessages();
    protected abstract ServerConfiguration getServerConfiguration();
    private ArchiveDownloader archiveDownloader;
    private ArchiveParameter update = null;
    private ArchiveDownloadPath path = null;
    private SharedPreferenceManager spManager = null;
    protected abstract SharedPreferenceManager sharedPreferenceManager(Context context);
    protected abstract ArchiveParameter getArchiveParameter(final String data);
    protected abstract ArchiveDownloadPath downloadPath();
    private WorkerService worker = null;
    private UpdateListener listener = null;

    /**
     * Both listeners are built once in the constructor: the scheduler calls updateNotifyListener,
     * and the requester is handed responseListener with every request.
     */
    private Scheduler.UpdateNotifyListener updateNotifyListener = null;
    private Requester.OnResponseListener responseListener = null;

    public interface UpdateListener {
        void onUpdated(String path, String msg);
    }

    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a check outside the schedule and returns false without requesting if start() has not
     * run. Returning true only means the requests were queued, not that an update was found.
     */
    public Boolean update() {
        if (isStarted) {
            Log.d(TAG, "update");
            request(getServerConfiguration(), getMessages(), responseListener);
            return true;
        } else {
            Log.e(TAG, "ArchiveManager is not started !!");
            return false;
        }
    }

    /**
     * Creates the worker and both listeners but no scheduler or requester, so nothing reaches the
     * network until start().
     */
    public ArchiveManager(final Context context) {
        Log.d(TAG, "ArchiveManager");
        this.context = context;
        worker = WorkerServiceHelper.newWorkerService();

        updateNotifyListener = new Scheduler.UpdateNotifyListener() {
            @Override
            public void onNotified() {
                Log.d(TAG, "onNotified");
                request(getServerConfiguration(), getMessages(), responseListener);
            }
        };

        responseListener = new Requester.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                // Each response builds a new preference manager, parameter and path from the
                // subclass hooks and keeps them in fields.
                spManager = sharedPreferenceManager(context);
                update = getArchiveParameter(response);
                path = downloadPath();

                // Versions are compared as integers, and a version never stored reads as "0".
                // Example: stored 3 with response 4 downloads, while response 3 or 2 does nothing.
                // A non-numeric value makes parseInt throw NumberFormatException inside this
                // callback.
                int currentVer = Integer.parseInt(spManager.getCurrentVer(context, "version"));
                int updateVer = Integer.parseInt(update.getVersion());
                Log.d(TAG, "checkVersion(update):" + updateVer + "checkVersion(current):" + currentVer);

                if (updateVer > currentVer) {
                    Log.d(TAG, "download start");
                    // The new version is saved before the download is queued, so a later response
                    // with the same version counts as current whatever the download's outcome.
                    spManager.updateVer(context, "version", update.getVersion());
                    // Copied into locals because a later response can replace the update and path
                    // fields before this queued download runs.
                    final ArchiveParameter pendingUpdate = update;
                    final ArchiveDownloadPath pendingPath = path;

                    worker.doWork(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the worker thread, after any requests already queued there.
                            archiveDownloader = ArchiveDownloader.INSTANCE;
                            try {
                                archiveDownloader.download(context,pendingUpdate.getUrl(),pendingUpdate.getChecksum(),pendingUpdate.getVersion(),pendingPath.getSrcPath(),pendingPath.getDestPath());
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };

    }

    /**
     * The scheduler is re-initialised with updateNotifyListener and started on every call, even
     * when it already existed. isStarted is set only after the scheduler has started.
     */
    public void start() {
        Log.d(TAG, "start");
        if (scheduler == null) {
            scheduler = createScheduler(context);
        }

        if (requester == null) {
            requester = createRequester();
        }

        scheduler.init(updateNotifyListener);
        Log.d(TAG, "scheduler.init");
        scheduler.start();
        Log.d(TAG, "scheduler.start");

        isStarted = true;
    }

    /**
     * synchronized covers only the queuing; the requests themselves run later, one at a time on
     * the worker thread. A null message list sends one request with a null message, and an empty
     * list sends none.
     */
    private synchronized void request(final ServerConfiguration config, final List<String> requestMessages,
                                      final Requester.OnResponseListener listener) {

        if (requestMessages != null) {
            for (final String msg : requestMessages) {
                Log.d(TAG, "request");
                worker.doWork(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run");
                        requester.request(config, msg, listener);
                    }
                });
            }
        } else {
                worker.doWork(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run");
                        requester.request(config, null, listener);
                    }
                });
        }
    }
}
