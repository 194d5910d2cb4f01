/*
 * Process-wide singleton that drives course downloads. It keeps in-memory DownloadInfo records
 * keyed by cwid, saves them through DownloadDao, and hands requests to a DownloadBinder service.
 * bindDownloadService must come first, because the start, pause and abort methods use the service
 * field, which is only set in onServiceConnected. toggleDownload and startCourse merge database
 * rows with the in-memory map and prefer the database rows. Each request gets a DownloadCallback
 * that writes status and progress into its record, saves it and notifies every listener.
 */
package com.quarador.android.splat.download.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.quarador.android.bbt.modulebase.config.PathConfig;
import com.quarador.android.bbt.modulebase.util.network.NetworkListener;
import com.quarador.android.bbt.modulebase.util.network.NetworkStateManager;
import com.quarador.android.splat.download.a.DownloaderHelper;
import com.quarador.android.splat.download.b.a.DownloadDao;
import com.quarador.android.splat.download.c.Logger;
import com.quarador.android.splat.download.internal.DownloadBinder;
import com.quarador.android.splat.download.internal.DownloadRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager implements NetworkListener.ConnectionListener {

    private static final String logTag = PathConfig.cacheDir;

    private DownloadDao dbHelper;
    /**
     * Filled by createDownloadInfo. Entries whose cwid also has a database row get selected set to
     * true during toggleDownload or startCourse, and nothing in this class sets it back to false.
     */
    public HashMap<String, DownloadInfo> downloadInfos = new HashMap<>();
    /**
     * True between onServiceConnected and onServiceDisconnected.
     */
    public boolean serviceBound = false;
    private DownloadBinder service;
    /**
     * Holder from the most recent toggleDownload call. Every notification passes this holder,
     * including notifications for downloads started from another row.
     */
    private BaseViewHolder adapter;

    /**
     * Keyed by each listener's cwid, so adding a second listener with the same cwid replaces the
     * first. The values are notified as DownloadObserver instances.
     */
    public Map<Object, CourseDownloadAdapter.StatusListener> listeners;
    // set by abortDownload so that the following stop callback keeps the current status
    private boolean paused = false;
    private static volatile DownloadManager instance;

    private DownloadManager(Context context) {
        listeners = new HashMap<>();
        dbHelper = DownloadDao.getInstance(context);
    }

    /**
     * Double-checked locking on a volatile field. Only the first caller's context is used, and it
     * is reduced to the application context so the singleton holds no Activity.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private boolean hasLocalFile(DownloadInfo info) {
        // A non-empty existing path from DownloadRequest counts as the file being present.
        return !TextUtils.isEmpty(DownloadRequest.getExistingPath(info.cwid, info.cwurl));
    }

    private void notifyListeners(DownloadInfo info) {
        for (DownloadObserver listener : listeners.values()) {
            if (listener != null) {
                listener.onDownloadChanged(adapter, info);
            }
        }
    }

    /**
     * New records start at status 0 and are not saved to the database until startDownload runs.
     */
    public DownloadInfo createDownloadInfo(DownloadItem cwInfo) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.courseid = cwInfo.getCourseId();
        downloadInfo.cwid = cwInfo.getCwId();
        downloadInfo.label = cwInfo.getLabel();
        downloadInfo.cwurl = cwInfo.getCwUrl();
        downloadInfo.downloadStatus = 0;
        // Keyed by the item's cwid; a second item with the same cwid replaces the first.
        downloadInfos.put(cwInfo.getCwId(), downloadInfo);
        return downloadInfo;
    }

    public DownloadManager addListener(CourseDownloadAdapter.StatusListener listener) {
        if (listener != null) {
            listeners.put(listener.cwid, listener);
        }
        return this;
    }

    /**
     * Picks the record to act on: the last database row with a matching cwid, unless a map entry
     * with that cwid has no database row. Example: the database holds only "a" and the map holds
     * "a" and "b"; toggling "b" gives the map record for "b". The switch then moves status 0, 2 or
     * 4 to 1 and starts, moves 1 to 2 and pauses, and moves 3 to 0 and pauses.
     */
    public void toggleDownload(BaseViewHolder holder, String cwid) {
        adapter = holder;
        DownloadInfo info = null;
        List<DownloadInfo> lists = dbHelper.queryAll();
        if (lists != null && lists.size() > 0) {
            for (DownloadInfo downloadInfo1 : lists) {
                if (downloadInfo1.cwid.equals(cwid)) {
                    info = downloadInfo1;
                }
                for (DownloadInfo downloadInfo2 : downloadInfos.values()) {
                    if (downloadInfo1.cwid.equals(downloadInfo2.cwid)) {
                        downloadInfo2.selected = true;
                    }
                }
            }
            for (DownloadInfo downloadInfo2 : downloadInfos.values()) {
                if (!downloadInfo2.selected && downloadInfo2.cwid.equals(cwid)) {
                    info = downloadInfo2;
                }
            }
        } else {
            info = downloadInfos.get(cwid);
        }
        // A status-5 record whose file is gone is restarted here. The switch has no case 5, so the
        // status itself stays 5.
        if (!hasLocalFile(info) && info.downloadStatus == 5) {
            startDownload(info, cwid);
        }
        switch (info.downloadStatus) {
            case 0:
            case 2:
            case 4:
                info.downloadStatus = 1;
                startDownload(info, cwid);
                break;
            case 1:
                info.downloadStatus = 2;
                pauseDownload(info);
                break;
            case 3:
                info.downloadStatus = 0;
                pauseDownload(info);
                break;

        }
    }

    /**
     * Sets paused before the request is cancelled, so onComplete returns without rewriting the
     * status.
     */
    public void abortDownload(DownloadInfo info) {
        // When the service knows no request for this url, nothing changes and paused keeps its old
        // value.
        DownloadRequest request = service.findRequest(info.cwurl);
        if (request != null) {
            paused = true;
            request.cancel();
        }
    }

    /**
     * Starts the request first, then saves the record: it updates when any database row has the
     * same cwid, otherwise it inserts.
     */
    public void startDownload(DownloadInfo info, String cwid) {
        service.download(info.cwurl, cwid, new DownloadCallback(info));
        List<DownloadInfo> lists = dbHelper.queryAll();
        if (lists != null && lists.size() > 0) {
            for (DownloadInfo downloadInfo1 : lists) {
                if (downloadInfo1.cwid.equals(info.cwid)) {
                    dbHelper.update(info);
                    return;
                }
            }
        }
        dbHelper.save(info);
    }

    /**
     * Database rows of the course that have no local file and a status other than 1 are restarted,
     * but only when the map also holds their cwid. After that, map entries of the course that have
     * no database row are started. With an empty database, every map entry of the course is
     * started.
     */
    public void startCourse(String courseid) {
        List<DownloadInfo> lists = dbHelper.queryAll();
        if (lists != null && lists.size() > 0) {
            for (DownloadInfo downloadInfo1 : lists) {
                if (downloadInfo1.courseid.equals(courseid) && !hasLocalFile(downloadInfo1)
                        && downloadInfo1.downloadStatus != 1) {
                    for (DownloadInfo downloadInfo2 : downloadInfos.values()) {
                        if (downloadInfo1.cwid.equals(downloadInfo2.cwid)) {
                            startDownload(downloadInfo1, downloadInfo1.cwid);
                        }
                    }
                }
                for (DownloadInfo downloadInfo2 : downloadInfos.values()) {
                    if (downloadInfo1.cwid.equals(downloadInfo2.cwid)) {
                        downloadInfo2.selected = true;
                    }
                }
            }
            for (DownloadInfo downloadInfo2 : downloadInfos.values()) {
                if (!downloadInfo2.selected && downloadInfo2.courseid.equals(courseid)) {
                    startDownload(downloadInfo2, downloadInfo2.cwid);
                }
            }
        } else {
            for (DownloadInfo downloadInfo2 : downloadInfos.values()) {
                if (downloadInfo2.courseid.equals(courseid)) {
                    startDownload(downloadInfo2, downloadInfo2.cwid);
                }
            }
        }
    }

    /**
     * Binding completes asynchronously, so service stays unset until onServiceConnected runs.
     */
    public void bindDownloadService(Context context) {
        DownloaderHelper.bindToService(context, serviceConnection);
        NetworkStateManager.getInstance().addListener(this);
        NetworkStateManager.getInstance().register();
    }

    /**
     * Clears paused so that onComplete applies its status transition after the cancel.
     */
    public void pauseDownload(DownloadInfo info) {
        DownloadRequest request = service.findRequest(info.cwurl);
        if (request != null) {
            paused = false;
            request.cancel();
        }
    }

    /**
     * Only database rows are consulted, so map-only records of the course are not paused.
     * pauseDownload leaves the status unchanged, so at most one of the two checks fires per row.
     */
    public void pauseCourse(String courseid) {
        List<DownloadInfo> lists = dbHelper.queryAll();
        if (lists != null && lists.size() > 0) {
            for (DownloadInfo downloadInfo1 : lists) {
                if (downloadInfo1.courseid.equals(courseid)) {
                    if (downloadInfo1.downloadStatus == 1) {
                        pauseDownload(downloadInfo1);
                    }
                    if (downloadInfo1.downloadStatus == 3) {
                        pauseDownload(downloadInfo1);
                    }
                }
            }
        }
    }

    /**
     * Reverses bindDownloadService: it unbinds and detaches from network state updates.
     */
    public void unbindDownloadService(Context context) {
        DownloaderHelper.unbindFromService(context, serviceConnection);
        NetworkStateManager.getInstance().removeListener(this);
        NetworkStateManager.getInstance().unregister();
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast directly to DownloadBinder.
            DownloadManager.this.service = (DownloadBinder) service;
            DownloadManager.this.serviceBound = true;
            Logger.error("==", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the service reference stays set.
            DownloadManager.this.serviceBound = false;
            Logger.error(this, "onServiceDisconnected");
        }
    };

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Tied to one DownloadInfo. Each event writes status into that record, saves it and notifies
     * listeners. The paused flag it reads is shared by all callbacks of the manager.
     */
    private final class DownloadCallback implements com.quarador.android.splat.download.DownloadCallback {

        private DownloadInfo info;

        DownloadCallback(DownloadInfo info) {
            this.info = info;
        }

        @Override
        public void onStart() {
            // Status 3 marks a request that has started but has not yet reported progress.
            info.downloadStatus = 3;
            dbHelper.update(info);
            notifyListeners(info);
        }

        @Override
        public void onProgress(int position, int cwsize) {
            info.downloadStatus = 1;
            // Float division keeps the fraction. For example, position 512 with cwsize 2048 gives
            // 0.25 × 100 = 25. With cwsize 0, the result is infinity or NaN, which the cast turns
            // into Integer.MAX_VALUE or 0.
            info.progress = (int) ((position * 1.0f / cwsize) * 100);
            info.position = position;
            info.cwsize = cwsize;
            dbHelper.update(info);
            notifyListeners(info);
        }

        @Override
        public void onComplete(DownloadRequest request) {
            // The flag is used up by one completion, so later completions apply the transitions
            // below.
            if (paused) {
                paused = false;
                return;
            }
            // Status 1 becomes 2 and status 3 becomes 0; any other status is saved unchanged.
            if (info.downloadStatus == 1) {
                info.downloadStatus = 2;
            } else if (info.downloadStatus == 3) {
                info.downloadStatus = 0;
            }
            dbHelper.update(info);
            notifyListeners(info);
        }

        @Override
        public void onError(DownloadRequest request, String errorMessage) {
            // Status 2 is one that toggleDownload treats as startable again.
            info.downloadStatus = 2;
            dbHelper.update(info);
            notifyListeners(info);
        }

        @Override
        public void onExist(DownloadRequest request) {
            // Sets progress to 100 but leaves position and cwsize as they were.
            info.downloadStatus = 5;
            info.progress = 100;
            dbHelper.update(info);
            notifyListeners(info);
        }

    }


}
