/*
 * Shows one course's catalog as an expandable list and lets the user play items, start or pause
 * their downloads, and delete cached ones. onResume asks the presenter for the course structure,
 * and onStructureLoaded turns the returned tree into adapter entries while totalling sizes and
 * finished rows from the local download table. Row taps come back through the adapter callbacks
 * and go to DownloadManager, whose service is bound in onBeforeCreate and unbound in onDestroy,
 * where its shared lists are also cleared. The normal/delete mode and the pause flag are kept in
 * preferences and restored on every resume. The bottom button's current label decides what a tap
 * on it does. A static network mode, fed by the connection listener registered between onResume
 * and onPause, decides whether item taps act at once or ask first.
 */
package com.quarador.android.splat.download.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.base.PresenterActivity;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogBuilder;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogCallbacks;
import com.quarador.android.bbt.modulebase.util.format.SizeFormatter;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulebase.util.network.NetworkListener;
import com.quarador.android.bbt.modulebase.util.network.NetworkStateManager;
import com.quarador.android.bbt.modulebase.util.network.NetworkUtils;
import com.quarador.android.bbt.modulemedia.StudyEntry;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.splat.download.R;
import com.quarador.android.splat.download.b.a.DownloadDao;
import com.quarador.android.splat.download.c.PrefsUtils;
import com.quarador.android.splat.download.c.StorageUtils;
import com.quarador.android.splat.download.view.download.DownloadCourseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's row and flag listener, the presenter's structure callback and the
 * connection listener, so row, header and connectivity events all arrive on this one object.
 */
public class CacheCourseActivity extends PresenterActivity<DownloadStructurePresenter>
        implements View.OnClickListener, NetworkListener.ConnectionListener, StructureContract.StructureCallback, CourseDownloadAdapter.CourseClickListener, CourseDownloadAdapter.ItemClickListener, FlagListener {

    /**
     * 100 为普通模式，101 为删除模式
     */
    private int editMode = 100;
    /**
     * 视频参数
     */
    private VideoParams videoParams;
    private ImageView ivCacheBack;
    private TextView tvDelete;
    private TextView tvUseMemory;
    /**
     * Set once for each playable leaf while the structure is walked: true for a first-level leaf,
     * false for a nested one. After a load it therefore holds the value of the last leaf visited.
     * It is not reset before a walk, and it is passed on to the adapter.
     */
    private boolean topLevelLeaf = false;

    /**
     * Mirrors the "isPause" preference. When it is true, normal mode labels the bottom button
     * 全部暂停. Confirming 全部缓存 sets it to true after the course is started.
     */
    private boolean isPaused = false;

    /**
     * Obtained when the activity object is constructed, before onCreate. Every query of stored
     * download rows on this screen goes through it.
     */
    private DownloadDao downloadRepository = DownloadDao.getInstance(this);
    private TextView tvFreeMemory;
    private TextView tvCourseTitle;
    private RecyclerView rvCatalog;
    private CourseDownloadAdapter catalogAdapter;
    private TextView tvBottom;

    /**
     * Holds the cwid of every playable leaf in the current structure, in walk order. It is rebuilt
     * on each load and is used to match stored rows that belong to this catalog.
     */
    List<String> cwidList = new ArrayList<>();
    /**
     * Top-level adapter entries: playable first-level leaves, title-only DocumentItems, and
     * DocumentItem groups that hold the nested chapters and leaves.
     */
    List<MultiItemEntity> displayItems = new ArrayList<>();
    /**
     * Flat list of every playable leaf at any depth, in the same order as cwidList.
     */
    List<DownloadItem> courseItems = new ArrayList<>();

    /**
     * Number of stored rows at progress 100 whose cwid matches a leaf and whose courseid is this
     * course. It is compared with totalCourseCount to decide whether the bottom button is hidden.
     */
    private int finishedCourseCount;
    /**
     * Result of the last delete-button scan for stored rows that match cwidList.
     */
    private boolean hasSelectedItem;
    /**
     * Count of playable leaves in the last loaded structure. It is also saved to preferences under
     * the course id.
     */
    private int totalCourseCount;
    /**
     * Static, so the last known state outlives this instance. It is empty until the listener first
     * reports, then "1" after onConnected and "2" after onDisconnected.
     */
    private static String networkMode = "";
    /**
     * 是否需要弹出数据流量提示框
     */
    private boolean showDataDialog = true;

    /**
     * Reused by the course-title tap: courseIdList gathers one courseid per stored row, and
     * distinctCourseIds holds the same ids without repeats.
     */
    final List<String> courseIdList = new ArrayList<>();
    final List<String> distinctCourseIds = new ArrayList<>();

    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        // This is the only place that reads videoParams from the intent, with or without saved state.
        // onBeforeCreate and onResume then read videoParams.courseTitle and courseId.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        readIntentExtras();
        return R.layout.activity_cache_course;
    }

    @Override
    public void onBeforeCreate() {
        //绑定后台下载的服务
        DownloadManager.getInstance(this).bindDownloadService(this);

        ivCacheBack = (ImageView) findViewById(R.id.iv_cache_back);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        tvUseMemory = (TextView) findViewById(R.id.tv_use_memory);
        tvFreeMemory = (TextView) findViewById(R.id.tv_free_memory);
        tvCourseTitle = (TextView) findViewById(R.id.tv_course_title);
        rvCatalog = (RecyclerView) findViewById(R.id.rv_catalog);
        tvBottom = (TextView) findViewById(R.id.tv_bottom);
        // StorageUtils.formatAvailableSpace is only called on API 18 and above. On older devices
        // the free-space label keeps its layout text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            tvFreeMemory.setText("手机剩余空间" + StorageUtils.formatAvailableSpace
                    (CacheCourseActivity.this));
        }
        // Relies on videoParams having been read from the intent in getLayoutId.
        tvCourseTitle.setText(videoParams.courseTitle);

        /**
         * 订阅
         */
        EventBus.getDefault().register(this);
        // The adapter starts with no data and rows arrive later through updateData in
        // onStructureLoaded, so expandAll here runs on an empty list.
        initCatalog();
        bindListeners();
    }

    /**
     * Reads the course parameters and cardno from the launching intent.
     */
    private void readIntentExtras() {
        // If the extra is absent, videoParams stays null and cardNo is not set.
        videoParams = getIntent().getParcelableExtra("videoParams");
        if (videoParams != null) {
            videoParams.cardNo = getIntent().getStringExtra("cardno");
        }
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        ivCacheBack.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvCourseTitle.setOnClickListener(this);
        tvBottom.setOnClickListener(this);
    }

    /**
     * 数据配置，绑定适配器
     */
    private void initCatalog() {
        // Both listener arguments and the two setters below point at this activity, so row taps
        // reach onItemClick and title taps reach onCourseClick.
        catalogAdapter = new CourseDownloadAdapter(null, this, this);
        rvCatalog.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvCatalog.setAdapter(catalogAdapter);
        catalogAdapter.expandAll();

        catalogAdapter.setItemClickListener(this);
        catalogAdapter.setCourseClickListener(this);
    }

    @Override
    public void onItemClick(final BaseViewHolder helper, final String cwid) {

        // Taps are ignored while DownloadManager's serviceBound flag is false.
        if (!DownloadManager.getInstance(this).serviceBound) {
            return;
        }
        // An empty networkMode means no connection callback has arrived yet in this process, so
        // such taps are dropped. checkNetwork must also pass.
        if (TextUtils.isEmpty(networkMode) || !checkNetwork()) {
            return;
        }
        // Mode "1", set by onConnected, toggles the row's download at once with no prompt.
        if ("1".equals(networkMode)) {
            DownloadManager.getInstance(CacheCourseActivity.this).toggleDownload(helper, cwid);
        } else if ("2".equals(networkMode)) {
            // Under mode "2", only the first tap in this activity instance shows the data-traffic
            // prompt; later taps toggle directly.
            if (showDataDialog) {
                /**
                 * 当前是数据
                 */
            final DialogBuilder dialog = new DialogBuilder();
            dialog.setMessage("当前使用的是数据流量，暂停下载可免流量");
            dialog.build(this).show();

            // The right button toggles the download after dismissing the dialog. The left button
            // only dismisses it, so that tap's toggle never happens.
            dialog.setButtonListener(new DialogCallbacks.ButtonListener() {
                @Override
                public void onLeft() {
                    dialog.build(context).dismiss();
                }

                @Override
                public void onRight() {
                    dialog.build(context).dismiss();
                    DownloadManager.getInstance(CacheCourseActivity.this).toggleDownload(helper, cwid);
                }
            });
            // Cleared as soon as the prompt is shown, not when it is answered, so even a declined
            // prompt is not shown again.
            showDataDialog = false;
            }else {

                DownloadManager.getInstance(CacheCourseActivity.this).toggleDownload(helper, cwid);
            }
        }
    }


    @Override
    public void onStructureLoaded(EntityBean result, boolean fistTime) {
        // Sum of cwsize over stored rows that match this structure's leaves, shown as the
        // estimated usage.
        int downed = 0;
        // All three lists and both counters start empty or at zero, so each load replaces the
        // previous catalog rather than adding to it.
        displayItems.clear();
        cwidList.clear();
        courseItems.clear();
        totalCourseCount = 0;
        finishedCourseCount = 0;
        if (result != null) {
            // The tree sits under the "strucureinfo" key. With a null result or no such key
            // everything stays empty, and the bottom button is hidden because both counters are 0.
            EntityBean[] list = result.getBeans("strucureinfo");
            if (list != null) {
                // Queried once per load and reused for every leaf.
                List<DownloadInfo> infos = downloadRepository.queryAll();
                // Each leaf's used size is the sum of cwsize over all stored rows with the same
                // cwid. For example, if two leaves match rows of 10 and 20, downed is 30.
                // finishedCourseCount grows for rows at progress 100 whose courseid is this
                // course.
                for (int i = 0; i < list.length; i++) {
                    /**
                     * 第一层，如果他不包含子级，则是页面
                     */
                    if ("1".equals(list[i].getString("level")) && list[i].getBeans("children") == null) {
                        // A first-level node without children is a leaf. Types 0, 7, 15 and 16
                        // become playable DownloadItems, an empty type becomes a title-only
                        // DocumentItem, and any other type adds nothing. Nodes whose level is not
                        // "1" are skipped along with their children.
                        String cwType1 = list[i].getString("cwtype");
                        if (!TextUtils.isEmpty(cwType1)) {
                            if ("0".equals(cwType1) || "7".equals(cwType1) || "15".equals
                                    (cwType1) || "16".equals(cwType1)) {
                                final DownloadItem downloadItem = new DownloadItem();
                                // Every leaf is stamped with the current course id, not with an id
                                // taken from the node.
                                downloadItem.setCourseId(videoParams.courseId);
                                downloadItem.setNodeId(list[i].getString("id"));
                                downloadItem.setCwId(list[i].getString("cwid"));
                                downloadItem.setCwType(list[i].getString("cwtype"));
                                downloadItem.setLabel(list[i].getString("label"));
                                downloadItem.setPathNo(list[i].getString("pathno"));
                                downloadItem.setCwUrl(list[i].getString("cwurl"));
                                downloadItem.setHasQa(list[i].getBoolean("ishasqa"));
                                downloadItem.setFinished(list[i].getBoolean("isfinish"));
                                downloadItem.setVideoPass(list[i].getBoolean("videopass"));
                                totalCourseCount++;
                                // Only the last leaf counts. For example, leaves visited as top,
                                // nested, top leave the flag true.
                                topLevelLeaf = true;
                                displayItems.add(downloadItem);
                                courseItems.add(downloadItem);
                                    cwidList.add(list[i].getString("cwid"));

                                    /**
                                     * 累计已占用的大小
                                     */
                                if (infos != null && infos.size() > 0) {
                                    // Several stored rows may share one cwid, and each adds its
                                    // size. A row counts as finished only at progress 100 with
                                    // this course's id, so a row of another course with the same
                                    // cwid adds size but not completion.
                                    for (int i1 = 0; i1 < infos.size(); i1++) {
                                        if (infos.get(i1).cwid.equals(list[i].getString("cwid"))) {
                                            downed += infos.get(i1).cwsize;
                                            if (infos.get(i1).progress == 100) {
                                                if (infos.get(i1).courseid.equals(videoParams
                                                        .courseId)) {
                                                    finishedCourseCount++;
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }else {
                            // Shown as a section title with no children and not counted in
                            // totalCourseCount.
                            DocumentItem item = new DocumentItem();
                            item.setTitle(list[i].getString("label"));
                            displayItems.add(item);
                        }
                    } else if ("1".equals(list[i].getString("level"))) {
                        // A first-level node with children becomes a DocumentItem group. Its
                        // second-level leaves follow the same type rules, except that an
                        // empty-type leaf adds nothing here.
                        DocumentItem item = new DocumentItem();

                        item.setTitle(list[i].getString("label"));
                        EntityBean[] level2list = list[i].getBeans("children");

                        for (int j = 0; j < level2list.length; j++) {
                            if ("2".equals(level2list[j].getString("level")) && level2list[j].getBeans
                                    ("children") == null) {
                                String cwType1 = level2list[j].getString("cwtype");
                                if (!TextUtils.isEmpty(cwType1)) {
                                    if ("0".equals(cwType1) || "7".equals(cwType1) || "15".equals(cwType1) || "16".equals(cwType1)) {
                                        final DownloadItem value = new DownloadItem();
                                        value.setCourseId(videoParams.courseId);
                                        value.setNodeId(level2list[j].getString("id"));
                                        value.setCwId(level2list[j].getString("cwid"));
                                        value.setLabel(level2list[j].getString("label"));
                                        value.setCwType(level2list[j].getString("cwtype"));
                                        value.setPathNo(level2list[j].getString("pathno"));
                                        value.setCwUrl(level2list[j].getString("cwurl"));
                                        value.setHasQa(level2list[j].getBoolean("ishasqa"));
                                        value.setFinished(level2list[j].getBoolean("isfinish"));
                                        value.setVideoPass(level2list[j].getBoolean("videopass"));
                                        totalCourseCount++;
                                        // Nested leaves set the flag to false.
                                        topLevelLeaf = false;
                                        item.addSubItem(value);
                                        courseItems.add(value);
                                            cwidList.add(level2list[j].getString("cwid"));

                                        if (infos != null && infos.size() > 0) {
                                            for (int i1 = 0; i1 < infos.size(); i1++) {
                                                if (infos.get(i1).cwid.equals(level2list[j].getString("cwid"))) {
                                                    downed += infos.get(i1).cwsize;
                                                    if (infos.get(i1).progress == 100) {
                                                        if (infos.get(i1).courseid.equals(videoParams.courseId)) {
                                                            finishedCourseCount++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if ("2".equals(level2list[j].getString("level"))) {
                                // A second-level node with children becomes a ChapterItem. Its
                                // third-level leaves go straight into it, and third-level nodes
                                // with children become VideoItems.
                                ChapterItem item1 = new ChapterItem();
                                item1.setTitle(level2list[j].getString("label"));
                                EntityBean[] level3List = level2list[j].getBeans("children");

                                for (int u = 0; u < level3List.length; u++) {
                                    if ("3".equals(level3List[u].getString("level")) && level3List[u].getBeans
                                            ("children") == null) {
                                        String cwType1 = level3List[u].getString("cwtype");
                                        if (!TextUtils.isEmpty(cwType1)) {
                                            if ("0".equals(cwType1) || "7".equals(cwType1) || "15".equals(cwType1) || "16".equals(cwType1)) {
                                                final DownloadItem value = new DownloadItem();
                                                value.setCourseId(videoParams.courseId);
                                                value.setNodeId(level3List[u].getString("id"));
                                                value.setCwId(level3List[u].getString("cwid"));
                                                value.setLabel(level3List[u].getString("label"));
                                                value.setCwType(level3List[u].getString("cwtype"));
                                                value.setPathNo(level3List[u].getString("pathno"));
                                                value.setCwUrl(level3List[u].getString("cwurl"));
                                                value.setHasQa(level3List[u].getBoolean("ishasqa"));
                                                value.setFinished(level3List[u].getBoolean("isfinish"));
                                                value.setVideoPass(level3List[u].getBoolean("videopass"));
                                                totalCourseCount++;
                                                topLevelLeaf = false;
                                                item1.addSubItem(value);
                                                courseItems.add(value);
                                                    cwidList.add(level3List[u].getString("cwid"));
                                                if (infos != null && infos.size() > 0) {
                                                    for (int i1 = 0; i1 < infos.size(); i1++) {
                                                        if (infos.get(i1).cwid.equals(level3List[u].getString("cwid"))) {
                                                            downed += infos.get(i1).cwsize;
                                                            if (infos.get(i1).progress == 100) {
                                                                if (infos.get(i1).courseid.equals
                                                                        (videoParams.courseId)) {
                                                                    finishedCourseCount++;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if ("3".equals(level3List[u].getString("level"))) {
                                        // A VideoItem holds fourth-level leaves only. A
                                        // fourth-level node that has children of its own is
                                        // skipped.
                                        VideoItem item2 = new VideoItem();
                                        item2.setTitle(level3List[u].getString("label"));
                                        EntityBean[] level4List = level3List[u].getBeans("children");

                                        for (int p = 0; p < level4List.length; p++) {
                                            if ("4".equals(level4List[p].getString("level")) &&
                                                    level4List[p].getBeans("children") == null) {
                                                String cwType1 = level4List[p].getString("cwtype");
                                                if (!TextUtils.isEmpty(cwType1)) {
                                                    if ("0".equals(cwType1) || "7".equals
                                                            (cwType1) || "15".equals(cwType1)
                                                            || "16".equals(cwType1)) {
                                                        final DownloadItem value = new
                                                                DownloadItem();
                                                        value.setCourseId(videoParams.courseId);
                                                        value.setNodeId(level4List[p].getString("id"));
                                                        value.setCwId(level4List[p].getString
                                                                ("cwid"));
                                                        value.setLabel(level4List[p].getString("label"));
                                                        value.setCwType(level4List[p].getString
                                                                ("cwtype"));
                                                        value.setPathNo(level4List[p].getString
                                                                ("pathno"));
                                                        value.setCwUrl(level4List[p].getString
                                                                ("cwurl"));
                                                        value.setHasQa(level4List[p].getBoolean
                                                                ("ishasqa"));
                                                        value.setFinished(level4List[p].getBoolean
                                                                ("isfinish"));
                                                        value.setVideoPass(level4List[p].getBoolean
                                                                ("videopass"));
                                                        totalCourseCount++;
                                                        topLevelLeaf = false;
                                                        item2.addSubItem(value);
                                                        courseItems.add(value);
                                                            cwidList.add(level4List[p].getString("cwid"));
                                                        if (infos != null && infos.size() > 0) {
                                                            for (int i1 = 0; i1 < infos.size(); i1++) {
                                                                if (infos.get(i1).cwid.equals
                                                                        (level4List[p].getString("cwid"))) {
                                                                    downed += infos.get(i1).cwsize;
                                                                    if (infos.get(i1).progress ==
                                                                            100) {
                                                                        if (infos.get(i1)
                                                                                .courseid
                                                                                .equals
                                                                                        (videoParams
                                                                                                .courseId)) {
                                                                            finishedCourseCount++;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The VideoItem is attached even if none of its children
                                        // qualified, so it can appear with no rows.
                                        item1.addSubItem(item2);
                                    }
                                }

                                // The chapter is added to the group after its whole third-level
                                // loop, under the same rule.
                                item.addSubItem(item1);
                            }
                        }
                        // The group goes into displayItems only after its entire subtree is built.
                        displayItems.add(item);
                    }
                }
            }
        }
        // Any positive total is formatted by SizeFormatter after the 预计占用 prefix; zero clears the
        // label.
        if (downed > 0) {
            tvUseMemory.setText("预计占用" + SizeFormatter.formatSize(downed) + " / ");
        } else {
            tvUseMemory.setText("");
        }
        // Example: 5 leaves with 5 finished matching rows hide the bottom button, while 5 with 4
        // show it. Equality is required, so a finished count above the total also shows it.
        if (totalCourseCount == finishedCourseCount) {
            tvBottom.setVisibility(View.GONE);
        } else {
            tvBottom.setVisibility(View.VISIBLE);
        }
        // fistTime and topLevelLeaf are passed through unchanged; how they shape the rows is
        // decided in the adapter.
        catalogAdapter.updateData(displayItems, courseItems, fistTime, topLevelLeaf);
        // The leaf count is stored using the course id itself as the preference key.
        PrefsUtils.put(context, videoParams.courseId, totalCourseCount);
    }

    @Override
    public void onCourseClick(DownloadItem course) {
        // videoParams is changed in place, so the chosen leaf stays in it after the player is
        // started and until the next tap.
        videoParams.cwid = course.getCwId();
        videoParams.cwidName = course.getLabel();
        videoParams.cwidStyle = course.getCwType();
        videoParams.pathNo = course.getPathNo();
        videoParams.hasQa = course.isHasQa();
        videoParams.finished = course.isFinished();
        videoParams.videoPass = course.isVideoPass();
        // When not connected (the else branch), the player starts straight away with no prompt.
        if (NetworkUtils.isConnected()) {
            List<DownloadInfo> infos = downloadRepository.queryAll();
            // With no stored rows at all, a connected tap always asks before playing.
            if (!(infos != null && infos.size() > 0)) {
                final DialogBuilder dialog = new DialogBuilder();
                dialog.setMessage("当前使用的是数据流量");
                dialog.setRightButtonText("继续播放");
                dialog.build(this).show();

                dialog.setButtonListener(new DialogCallbacks.ButtonListener() {
                    @Override
                    public void onLeft() {
                        dialog.build(context).dismiss();
                    }

                    @Override
                    public void onRight() {
                        dialog.build(context).dismiss();
                        StudyEntry.startStudy(videoParams);
                    }
                });
            } else {
                // Counts rows whose cwid differs from the tapped leaf. Each matching row acts on
                // its own: status 5 starts playback, and any other status shows the prompt.
                int index = 0;
                for (DownloadInfo info : infos) {
                    if (course.getCwId().equals(info.cwid)) {
                        if (info.downloadStatus == 5) {
                            StudyEntry.startStudy(videoParams);
                        } else {

                            final DialogBuilder dialog = new DialogBuilder();
                            dialog.setMessage("当前使用的是数据流量");
                            dialog.setRightButtonText("继续播放");
                            dialog.build(this).show();

                            dialog.setButtonListener(new DialogCallbacks.ButtonListener() {
                                @Override
                                public void onLeft() {
                                    dialog.build(context).dismiss();
                                }

                                @Override
                                public void onRight() {
                                    dialog.build(context).dismiss();
                                    StudyEntry.startStudy(videoParams);
                                }
                            });
                        }
                    } else {
                        index++;
                    }
                }
                // If any row matched, it was already handled inside the loop. Example: 3 rows with
                // one match give index 2, so the method returns; 0 matches give 3 == 3, and the
                // prompt below is shown.
                if (index != infos.size()){
                    return;
                }

                final DialogBuilder dialog = new DialogBuilder();
                dialog.setMessage("当前使用的是数据流量");
                dialog.setRightButtonText("继续播放");
                dialog.build(this).show();

                dialog.setButtonListener(new DialogCallbacks.ButtonListener() {
                    @Override
                    public void onLeft() {
                        dialog.build(context).dismiss();
                    }

                    @Override
                    public void onRight() {
                        dialog.build(context).dismiss();
                        StudyEntry.startStudy(videoParams);
                    }
                });
            }
        } else {
            StudyEntry.startStudy(videoParams);
        }
    }

    @Override
    public void onFlagChanged(boolean isAll) {
        // When isAll is true, ToggleState(true) is broadcast over EventBus. Either way the usage
        // label and the bottom button are recomputed from the stored rows.
        if (isAll) {
            EventBus.getDefault().post(new ToggleState(true));
        }
        updateMemoryText();
    }

    @Override
    public void onDisconnected() {
        // Any disconnect report is treated as the mobile-data case, which makes onItemClick show
        // its prompt.
        networkMode = "2";
    }

    @Override
    public void onConnected() {
        networkMode = "1";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goCache(SelectionState event) {
        event.getChecked();
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The delete button toggles between modes 100 and 101. From normal mode it only switches
        // when some stored row belongs to this catalog; otherwise it shows a toast.
        if (viewId == R.id.tv_delete) {
                if (editMode == 100) {
                    List<DownloadInfo> infos = downloadRepository.queryAll();
                    if (infos != null && infos.size() > 0) {
                        // hasSelectedItem becomes true at the first stored row whose cwid is in
                        // cwidList, and the labelled break ends both loops. Each mismatch sets it
                        // to false, and with an empty cwidList it keeps its earlier value.
                        search:
                        for (DownloadInfo info : infos) {
                            for (String id : cwidList) {
                                if (info.cwid.equals(id)) {
                                    hasSelectedItem = true;
                                    break search;
                                }else {
                                    hasSelectedItem = false;
                                }
                            }
                        }
                        if (hasSelectedItem) {
                            if (tvBottom.getVisibility() == View.GONE) {
                                tvBottom.setVisibility(View.VISIBLE);
                            }
                            // This branch is reached only in mode 100, so the result here is 101.
                            editMode = editMode == 100 ? 101 : 100;
                            //重新设置
                            PrefsUtils.put(this, "editMode", editMode);
                            if (editMode == 101) {
                                tvDelete.setText("取消");
                                tvBottom.setText("全部删除");
                            } else if (editMode == 100) {
                                if (isPaused) {
                                    tvDelete.setText("删除");
                                    tvBottom.setText("全部暂停");
                                } else {

                                    tvDelete.setText("删除");
                                    tvBottom.setText("全部缓存");
                                }
                            }
                            // The second argument is false here. The delete-all confirmation is
                            // the only caller on this screen that passes true.
                            catalogAdapter.setMode(editMode, false);
                        }else {
                            Toast.makeText(context, "没有已下载内容", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(context, "没有已下载内容", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Leaving delete mode skips the stored-row check, so cancel always works.
                    if (tvBottom.getVisibility() == View.GONE) {
                        tvBottom.setVisibility(View.VISIBLE);
                    }
                    // Here editMode is 101, so it becomes 100 and the labels follow isPaused.
                    editMode = editMode == 100 ? 101 : 100;
                    //重新设置
                    PrefsUtils.put(this, "editMode", editMode);

                    if (editMode == 101) {
                        tvDelete.setText("取消");
                        tvBottom.setText("全部删除");
                    } else if (editMode == 100) {
                        if (isPaused) {
                            tvDelete.setText("删除");
                            tvBottom.setText("全部暂停");
                        } else {

                            tvDelete.setText("删除");
                            tvBottom.setText("全部缓存");
                        }
                    }
                    catalogAdapter.setMode(editMode, false);
                }
                // The mode is also written under "isDelete" on every delete-button tap.
                PrefsUtils.put(this, "isDelete", editMode);

        } else if (viewId == R.id.tv_bottom) {
                // The button's own text selects the action, so its label carries the state: 全部缓存
                // starts the course, 全部暂停 pauses it and 全部删除 asks to delete. Any other text does
                // nothing.
                final String str = tvBottom.getText().toString();
                if ("全部缓存".equals(str)) {
                    final DialogBuilder dialog = new DialogBuilder();
                    dialog.setMessage("确定要全部缓存么?");
                    dialog.build(this).show();

                    dialog.setButtonListener(new DialogCallbacks.ButtonListener() {
                        @Override
                        public void onLeft() {
                            dialog.build(context).dismiss();
                        }

                        @Override
                        public void onRight() {
                            // The label, the field and the isPause preference change only when the
                            // user confirms, and they are set before startCourse is called.
                            tvBottom.setText("全部暂停");
                            isPaused = true;
                            PrefsUtils.put(CacheCourseActivity.this, "isPause", true);
                            DownloadManager.getInstance(CacheCourseActivity.this).startCourse
                                    (videoParams.courseId);
                            dialog.build(context).dismiss();
                        }
                    });
                } else if ("全部暂停".equals(str)) {
                    final DialogBuilder dialog = new DialogBuilder();
                    dialog.setMessage("确定要全部暂停么?");
                    dialog.build(this).show();

                    dialog.setButtonListener(new DialogCallbacks.ButtonListener() {
                        @Override
                        public void onLeft() {
                            dialog.build(context).dismiss();
                        }

                        @Override
                        public void onRight() {
                            // This mirrors the start branch: the state flips back to false only on
                            // confirmation, before pauseCourse is called.
                            tvBottom.setText("全部缓存");
                            isPaused = false;
                            PrefsUtils.put(CacheCourseActivity.this, "isPause", false);
                            DownloadManager.getInstance(CacheCourseActivity.this).pauseCourse
                                    (videoParams.courseId);
                            dialog.build(context).dismiss();
                        }
                    });
                } else if ("全部删除".equals(str)) {
                    /**
                     * 全部删除
                     */
                    List<DownloadInfo> infos = downloadRepository.queryAll();
                    // Counts rows that belong to other courses. Example: 4 rows all from another
                    // course give index 4 == 4, so the toast shows; if one row is from this
                    // course, index is 3 and the dialog opens.
                    int index = 0;
                    if (infos != null && infos.size() > 0) {

                        for (DownloadInfo info : infos) {
                            if (!info.courseid.equals(videoParams.courseId)) {
                                index++;
                            }
                        }
                        if (index > 0 && index == infos.size()) {
                            Toast.makeText(this, "没有已下载内容", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else {
                        Toast.makeText(this, "没有已下载内容", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    final DialogBuilder dialog = new DialogBuilder();
                    dialog.setTitle("删除");
                    dialog.setMessage("确定要全部删除么?");
                    dialog.build(this).show();

                    dialog.setButtonListener(new DialogCallbacks.ButtonListener() {
                        @Override
                        public void onLeft() {
                            dialog.build(context).dismiss();
                        }

                        @Override
                        public void onRight() {
                            dialog.build(context).dismiss();
                            // On confirmation, setMode is called with the current mode and true.
                            catalogAdapter.setMode(editMode, true);
                        }
                    });
                }
        } else if (viewId == R.id.tv_course_title) {
                Logger.error("CacheCourseActivity", "---------------" + videoParams.courseTitle);
                /**
                 * 页面传递参数：课程id
                 * 获取所有已下载的课件
                 */
                String id;
                // On each tap, stored rows whose cwid is in this catalog are rewritten to this
                // course id and saved before the ids are gathered, so the next screen sees them
                // under the current course.
                List<DownloadInfo> infos = downloadRepository.queryAll();
                if (infos != null && infos.size() > 0) {
                    courseIdList.clear();
                    for (int i = 0; i < infos.size(); i++) {
                        DownloadInfo downloadInfo = infos.get(i);

                        for (String cwid :cwidList) {
                            if (downloadInfo.cwid.equals(cwid)) {
                                downloadInfo.courseid = videoParams.courseId;
                                downloadRepository.update(downloadInfo);
                            }
                        }
                        final String courseid = downloadInfo.courseid;
                        courseIdList.add(courseid);
                    }
                    /**
                     * 去掉重复的id
                     */
                    Set<String> courseIds = new HashSet<>(courseIdList);
                    // The HashSet drops repeats but does not keep order. Example: rows with course
                    // ids A, A, B give two ids, joined as A;B or B;A.
                    distinctCourseIds.clear();
                    distinctCourseIds.addAll(courseIds);

                    final StringBuilder stringBuilder = new StringBuilder();
                    // A single id is passed as it is; the join below would give the same string.
                    if (distinctCourseIds.size() == 1) {
                        id = distinctCourseIds.get(0);
                    } else {
                        for (int i = 0; i < distinctCourseIds.size(); i++) {
                            if (i != distinctCourseIds.size() - 1) {
                                stringBuilder.append(distinctCourseIds.get(i));
                                stringBuilder.append(";");
                            } else {
                                stringBuilder.append(distinctCourseIds.get(i));
                            }
                        }
                        id = stringBuilder.toString();
                    }
                    Intent intent = new Intent(CacheCourseActivity.this, DownloadCourseActivity
                            .class);
                    intent.putExtra("courseids", id);
                    intent.putExtra("cardno", videoParams.cardNo);
                    startActivity(intent);
                } else {
                    // With no stored rows, the next screen gets an empty courseids extra.
                    Intent intent = new Intent(CacheCourseActivity.this, DownloadCourseActivity
                            .class);
                    intent.putExtra("courseids", "");
                    intent.putExtra("cardno", videoParams.cardNo);
                    startActivity(intent);
                }
        } else if (viewId == R.id.iv_cache_back) {
                finish();
        }
    }


    /**
     * 退出缓存界面时解绑下载服务，并清空内存中的下载数据
     */
    @Override
    protected void onDestroy() {
        // The download service is unbound, and the shared in-memory downloadInfos list and this
        // screen's row listeners are emptied when this screen goes away.
        super.onDestroy();

        //解绑服务
        DownloadManager.getInstance(this).unbindDownloadService(this);
        // Pairs with the register in onBeforeCreate, so events stop arriving once the screen is
        // destroyed.
        EventBus.getDefault().unregister(this);
        DownloadManager.getInstance(this).downloadInfos.clear();
        DownloadManager.getInstance(this).listeners.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //网络监听器
        NetworkStateManager.getInstance().removeListener(this);
        // Connectivity callbacks reach this screen only between onResume and onPause. networkMode
        // keeps its last value while the screen is paused.
        NetworkStateManager.getInstance().unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //网络监听器
        NetworkStateManager.getInstance().addListener(this);
        NetworkStateManager.getInstance().register();
        // The mode and the pause flag come back from preferences on every resume, so they survive
        // leaving and reopening the screen. The labels are rebuilt from them the same way as in
        // onClick.
        editMode = (int) PrefsUtils.get(this, "editMode", 100);
        isPaused = (boolean) PrefsUtils.get(this, "isPause", false);
        if (editMode == 101) {
            tvDelete.setText("取消");
            tvBottom.setText("全部删除");
        } else if (editMode == 100) {
            if (isPaused) {
                tvDelete.setText("删除");
                tvBottom.setText("全部暂停");
            } else {

                tvDelete.setText("删除");
                tvBottom.setText("全部缓存");
            }
        }
        // The listeners are set again here as well as in bindListeners, which replaces the same
        // listener. The structure is then requested with fistTime true on every resume, and
        // onStructureLoaded rebuilds the catalog from it.
        tvDelete.setOnClickListener(this);
        tvBottom.setOnClickListener(this);
        //开始去请求加载缓存
        presenter.loadStructure(videoParams.courseId, videoParams.studentNo, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updataMemory(ToggleState2 event) {
        // Only an enabled event acts: it recomputes usage, writes false to the isPause preference
        // and redraws every row. The isPaused field and the bottom label are left as they are.
        if (event.getEnabled()) {
            updateMemoryText();
            PrefsUtils.put(this, "isPause", false);
            catalogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新空间占用情况
     */
    private void updateMemoryText() {
        // Sums cwsize and counts finished items over all stored rows. Rows of this course add
        // their size and count only when downloadStatus is 5. Rows of other courses count only if
        // their cwid is in cwidList, and then they add size and count whatever their status.
        int value = 0;
        List<DownloadInfo> infos = downloadRepository.queryAll();
        int fin = 0;
        if (infos != null && infos.size() > 0) {
            for (DownloadInfo info : infos) {
                if (info.courseid.equals(videoParams.courseId)) {
                    value = info.cwsize + value;
                    if (info.downloadStatus == 5) {
                        fin++;
                    }
                } else {
                    // A cwid listed twice in cwidList makes such a row add its size and count
                    // twice.
                    for (String cwid : cwidList) {
                            if (info.cwid.equals(cwid)) {
                                value = info.cwsize + value;
                                fin++;
                            }
                    }
                }
            }
            // Example: totalCourseCount 3 with fin 3 hides the bottom button, while fin 2 shows
            // it. With no stored rows at all, the visibility is left unchanged.
            if (fin > 0 ) {
                if (fin == totalCourseCount) {
                    tvBottom.setVisibility(View.GONE);
                }else {
                    tvBottom.setVisibility(View.VISIBLE);
                }
            }else {
                tvBottom.setVisibility(View.VISIBLE);
            }
        }
        // Delete mode always keeps the bottom button visible so that 全部删除 stays reachable.
        if (editMode == 101) {
            tvBottom.setVisibility(View.VISIBLE);
        }


        // The label is rebuilt on each call, and a total of zero clears it.
        if (value > 0) {
            tvUseMemory.setText("预计占用" + SizeFormatter.formatSize(value) + " / ");
        } else {
            tvUseMemory.setText("");
        }
    }

}
