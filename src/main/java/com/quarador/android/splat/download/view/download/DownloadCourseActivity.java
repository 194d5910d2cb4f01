/*
 * Shows the courses that have download records, split into a downloading list and a downloaded
 * list, and lets the user open a course or, in edit mode, select and delete courses. onResume
 * rebuilds courseIds from the download records, refreshCourseView asks the presenter to load those
 * courses, and showCourses splits the course beans it receives by whether all their records are
 * complete. Selection is kept in three places that must stay in step: a boolean stored in each
 * bean under its own groupid key, selectedGroupIds, and the two per-list counters. Deleting
 * removes the selected beans, then their records, running downloads and files; onData moves a bean
 * to the downloaded list when its download completes.
 */
package com.quarador.android.splat.download.view.download;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.base.PresenterActivity;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogBuilder;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogCallbacks;
import com.quarador.android.bbt.modulebase.util.format.SizeFormatter;
import com.quarador.android.bbt.modulebase.widget.view.BBswipeRefreshLayout;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.splat.download.R;
import com.quarador.android.splat.download.b.a.DownloadDao;
import com.quarador.android.splat.download.c.FileUtils;
import com.quarador.android.splat.download.c.PathUtils;
import com.quarador.android.splat.download.c.StorageUtils;
import com.quarador.android.splat.download.view.CacheCourseActivity;
import com.quarador.android.splat.download.view.DownloadInfo;
import com.quarador.android.splat.download.view.DownloadManager;
import com.quarador.android.splat.download.view.ToggleState;
import com.quarador.android.splat.download.view.ToggleState2;
import com.quarador.android.splat.download.view.DataCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程的删除或者下载
 */

public class DownloadCourseActivity extends PresenterActivity<DownloadPresenter> implements
        View.OnClickListener, AlreadyCacheAdapter.OnItemClickListener, CacheAdapter.OnCacheItemClickListener, DownloadContract.View,DataCallback {

    private ImageView backImage;
    private TextView rightButton;//编辑或取消
    private TextView useMemoryText, freeMemoryText;//使用内存  手机存储
    private LinearLayout cacheLayout, alreadyCacheLayout;//正在下载布局  已缓存布局
    private TextView cacheHintText, alreadyCacheHintText;//正在缓存提示     已缓存提示
    private RecyclerView cacheRecyclerView, alreadyCacheRecyclerView;//正在下载Rv 已缓存RV
    private LinearLayout bottomLayout;//底部布局
    private TextView selectAllText;//全选
    private TextView cacheText;//缓存
    private TextView deleteText;//删除
    private TextView courseNullText;//课程信息为空时显示的文字
    private BBswipeRefreshLayout refreshLayout;//下拉刷新控件
    private NestedScrollView courseScrollView;//课程列表的滑动控件

    /**
     * Passed to both adapters' setEditState, and onClick flips it between 0 and 1. The item-click
     * handlers do not read it: they tell edit mode by the right button's text.
     */
    private int editMode = 0;//是否处在编辑模式  0不处于  1处于

    private AlreadyCacheAdapter alreadyCacheAdapter;//已缓存的RV适配器
    private CacheAdapter cacheAdapter;//缓存的RV适配器

    private String courseIds, cardNo;//默认加载课程的课程Ids、cardNo
    private boolean allSelected;//是否已全选
    /**
     * Kept in step with the per-bean flags. Their sum decides whether delete is enabled, and
     * comparing each counter with its list size decides the select-all label.
     */
    private int cacheSelectedCount,alreadyCacheSelectedCount;//正在缓存RV选中的个数   已缓存RV选中的个数

    //编辑模式下选中的课程group_id
    private List<String> selectedGroupIds = new ArrayList<>();
    //courseId集合
    final List<String> downloadingCourseIds = new ArrayList<>();
    /**
     * downloadingCourseIds holds one courseid per download record, duplicates included. This list
     * holds each of them once, in HashSet order, and reloadDownloadedCourses rebuilds both on each
     * call.
     */
    final List<String> distinctCourseIds = new ArrayList<>();

    private List<EntityBean> cacheBeans = new ArrayList<>();//下载中的item对象
    private List<EntityBean> alreadyCacheBeans= new ArrayList<>();//下载完成的item对象
    /**
     * Every method that needs download records queries this store afresh; none of them keeps the
     * result between calls.
     */
    private DownloadDao downloadDao = DownloadDao.getInstance(this);

    /**
     * Runs before the layout is inflated. courseIds and cardNo are read from the launching Intent,
     * with or without saved state.
     */
    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        readIntentExtras();
        return R.layout.activity_download_course;
    }

    /**
     * Binds the download service, looks up the views, starts the refresh spinner and registers
     * with EventBus; onDestroy undoes the bind and the registration. The adapters are created
     * before bindListeners runs, because that method attaches this activity to them.
     */
    @Override
    public void onBeforeCreate() {
        DownloadManager.getInstance(this).bindDownloadService(this);//开启下载服务
        backImage = (ImageView) findViewById(R.id.iv_download_back);
        rightButton = (TextView) findViewById(R.id.tv_right);
        useMemoryText = (TextView) findViewById(R.id.tv_use_memory);
        freeMemoryText = (TextView) findViewById(R.id.tv_free_memory);
        cacheLayout = (LinearLayout) findViewById(R.id.ll_cache);
        cacheHintText = (TextView)findViewById(R.id.text_cache);
        cacheRecyclerView = (RecyclerView) findViewById(R.id.rv_cache);
        alreadyCacheLayout = (LinearLayout) findViewById(R.id.ll_already_cache);
        alreadyCacheHintText = (TextView)findViewById(R.id.text_already_cache);
        alreadyCacheRecyclerView = (RecyclerView) findViewById(R.id.rv_already_cache);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_download_bottom);
        selectAllText = (TextView) findViewById(R.id.tv_select_all);
        cacheText = (TextView) findViewById(R.id.tv_cache);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        refreshLayout = (BBswipeRefreshLayout) findViewById(R.id.bbrl);
        courseScrollView = (NestedScrollView) findViewById(R.id.nsv_course);
        courseNullText = (TextView) findViewById(R.id.tv_course_null);

        // The spinner stays on until showCourses or onResume turns it off.
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);

        //注册EventBus
        EventBus.getDefault().register(this);
        initRecyclerViews();
        bindListeners();
    }

    /**
     * 设置删除按钮状态
     * @param number 选择框选中的数量
     */
    private void setDeleteButtonEnabled(int number) {
        // Only the count passed in decides the state; callers pass the sum of both lists.
        deleteText.setEnabled(number != 0);
    }

    /**
     * 删除课程资源文件
     */
    private void deleteCourseFiles(DownloadInfo downloadInfo){
        //取得文件夹
        File sdCardPath= new File( PathUtils.getRootDir(context) + "/lr_res_downloader/"
                + FileUtils.getExtension(downloadInfo.cwurl));
        // The folder sits under the root directory's lr_res_downloader folder and is named by the
        // extension of the courseware url. A missing folder, or a plain file at that path, only
        // shows a toast.
        if(!sdCardPath.exists()){
            Toast.makeText(context,"删除文件夹失败!"+sdCardPath+"不存在",Toast.LENGTH_SHORT).show();
        }else {
            if(!sdCardPath.isFile()){
                for(File f: sdCardPath.listFiles()){
                    if(f.isFile()&&f.exists()){
                        // A partial download ends in .temp. Its five characters are dropped, then
                        // everything from the last dot, so abc.mp4.temp gives abc, which must
                        // equal cwid for the file to be deleted.
                        if(f.getName().endsWith(".temp")){
                            String prefixs = f.getName().substring(0, f.getName().length() - 5);
                            int last = prefixs.lastIndexOf(".");
                            String s = prefixs.substring(0, last);
                            if(s.equals(downloadInfo.cwid)){
                                if(!f.delete()){
                                    Toast.makeText(context,"删除文件失败",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(context,"删除文件成功",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else {
                            // A finished file only loses its extension, so abc.mp4 gives abc.
                            // Every file in the folder is checked, so all files for this cwid are
                            // deleted, each with its own toast.
                            String prefixs = f.getName();
                            int last = prefixs.lastIndexOf(".");
                            String s = prefixs.substring(0, last);
                            if(s.equals(downloadInfo.cwid)){
                                if(!f.delete()){
                                    Toast.makeText(context,"删除文件失败",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(context,"删除文件成功",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }else {
                        // Subfolders are not entered; each one only shows a failure toast.
                        Toast.makeText(context,"删除课程失败!"+downloadInfo.cwid+"不存在",Toast.LENGTH_SHORT).show();
                    }
                }
            }else {
                Toast.makeText(context,"删除文件夹失败!",Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 从Intent获取courseids和cardno
     */
    private void readIntentExtras(){
        courseIds = getIntent().getStringExtra("courseids");
        cardNo = getIntent().getStringExtra("cardno");
    }

    /**
     * 根据下载记录拼接courseIds并刷新界面
     */
    private void reloadDownloadedCourses(){
        // With no records, courseIds keeps the value from the Intent or from an earlier call, and
        // refreshCourseView still runs.
        List<DownloadInfo> downloadInfos = downloadDao.queryAll();
        if (downloadInfos != null && downloadInfos.size() > 0) {
            downloadingCourseIds.clear();
            for(int i=0;i<downloadInfos.size();i++){
                downloadingCourseIds.add(downloadInfos.get(i).courseid);
            }
            // Course ids repeat once per record, so a set drops the duplicates: records for A, B,
            // A give A and B, in whatever order the set yields.
            HashSet<String> set = new HashSet<>(downloadingCourseIds);
            distinctCourseIds.clear();
            distinctCourseIds.addAll(set);
            StringBuilder sb = new StringBuilder();
            // A single id is used as it is. Several ids are joined with semicolons and no trailing
            // one, e.g. A;B.
            if(distinctCourseIds.size()==1){
                courseIds = distinctCourseIds.get(0);
            }else {
                for(int i=0;i<distinctCourseIds.size();i++){
                    if(i!=distinctCourseIds.size()-1){
                        sb.append(distinctCourseIds.get(i));
                        sb.append(";");
                    }else{
                        sb.append(distinctCourseIds.get(i));
                    }
                }
                courseIds = sb.toString();
            }
        }
        refreshCourseView();
    }

    /**
     * 初始化两个RecyclerView
     */
    private void initRecyclerViews() {
        // Both lists scroll vertically. Only CacheAdapter is given this activity when it is built.
        cacheAdapter = new CacheAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cacheRecyclerView.setLayoutManager(layoutManager);
        cacheRecyclerView.setAdapter(cacheAdapter);
        alreadyCacheAdapter = new AlreadyCacheAdapter();
        alreadyCacheRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        alreadyCacheRecyclerView.setAdapter(alreadyCacheAdapter);
    }

    /**
     * 刷新课程view
     */
    private void refreshCourseView() {
        // An empty or missing id string hides the list and the edit button and shows the empty
        // text. Otherwise the presenter is asked to load those courses, the edit button is reset
        // to its non-edit label, and the used space is recomputed.
        if (courseIds==null||"".equals(courseIds)) {
            rightButton.setVisibility(View.GONE);
            //没有课程时隐藏课程列表
            courseScrollView.setVisibility(View.GONE);
            courseNullText.setVisibility(View.VISIBLE);
        } else {
            courseNullText.setVisibility(View.GONE);
            courseScrollView.setVisibility(View.VISIBLE);
            //加载课程
            presenter.loadCourses(courseIds);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("编辑");
            //更新内存显示
            updateUsedMemory();
        }
        //更新手机内存显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            freeMemoryText.setText("手机剩余存储空间" + StorageUtils.formatAvailableSpace(this));
        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        backImage.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        cacheText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        cacheAdapter.setOnItemClickListener(this);
        alreadyCacheAdapter.setOnItemClickListener(this);
    }

    /**
     * 重置所有选择结果
     */
    private void resetSelection(){
        // Clears the flag on every bean in both adapters, then the id list and both counters, so
        // all three stay in step. Both adapters are then told to redraw their rows.
        for (int i = 0; i < cacheAdapter.getData().size(); i++) {
            EntityBean item = cacheAdapter.getData().get(i);
            item.set(item.getString("groupid"),false);
        }
        for (int i = 0; i < alreadyCacheAdapter.getData().size(); i++) {
            EntityBean item = alreadyCacheAdapter.getData().get(i);
            item.set(item.getString("groupid"),false);
        }
        selectedGroupIds.clear();
        cacheSelectedCount=0;
        alreadyCacheSelectedCount=0;
        cacheAdapter.notifyDataSetChanged();
        alreadyCacheAdapter.notifyDataSetChanged();
        allSelected=false;
        selectAllText.setText("全选");
        setDeleteButtonEnabled(0);
    }

    /**
     * 全选或取消全选功能
     */
    private void toggleSelectAll() {
        // Flips between selecting and clearing every bean in both adapters, depending on
        // allSelected. The counters are set to the full list sizes: 2 downloading and 3 downloaded
        // give 5, which enables delete.
        if (cacheAdapter!=null&&alreadyCacheAdapter!=null) {
            if (!allSelected) {
                for (int i = 0; i < cacheAdapter.getData().size(); i++) {
                    EntityBean item = cacheAdapter.getData().get(i);
                    String group_id = item.getString("groupid");
                    item.set(group_id,true);
                    // Ids already selected by a click are not added a second time.
                    if (!selectedGroupIds.contains(group_id)) {
                        selectedGroupIds.add(group_id);
                    }
                }
                for (int i = 0; i < alreadyCacheAdapter.getData().size(); i++) {
                    EntityBean item = alreadyCacheAdapter.getData().get(i);
                    String group_id = item.getString("groupid");
                    item.set(group_id,true);
                    if (!selectedGroupIds.contains(group_id)) {
                        selectedGroupIds.add(group_id);
                    }
                }
                cacheSelectedCount=cacheAdapter.getData().size();
                alreadyCacheSelectedCount=alreadyCacheAdapter.getData().size();
                deleteText.setEnabled(true);
                selectAllText.setText("取消全选");
                allSelected = true;
            } else {
                for (int i = 0; i < cacheAdapter.getData().size(); i++) {
                    EntityBean item = cacheAdapter.getData().get(i);
                    String group_id = item.getString("groupid");
                    item.set(group_id,false);
                    selectedGroupIds.remove(group_id);
                }
                for (int i = 0; i < alreadyCacheAdapter.getData().size(); i++) {
                    EntityBean item = alreadyCacheAdapter.getData().get(i);
                    String group_id = item.getString("groupid");
                    item.set(group_id,false);
                    selectedGroupIds.remove(group_id);
                }
                cacheSelectedCount=0;
                alreadyCacheSelectedCount=0;
                deleteText.setEnabled(false);
                selectAllText.setText("全选");
                allSelected = false;
            }
            cacheAdapter.notifyDataSetChanged();
            alreadyCacheAdapter.notifyDataSetChanged();
            // Sets delete again from the new counter sum, giving the same state the branch above
            // already set.
            setDeleteButtonEnabled(cacheSelectedCount+alreadyCacheSelectedCount);
        }

    }

    /**
     * 确认删除操作
     */
    private void confirmDelete() {
        // With nothing selected, delete stays disabled and no dialog opens.
        if((cacheSelectedCount+alreadyCacheSelectedCount)==0){
            deleteText.setEnabled(false);
        }else {
            DialogBuilder builder=new DialogBuilder();
            builder.setMessage("是否删除已缓存的课程?");
            builder.build(this).show();
            // The listener is attached after the dialog is shown. Only the right button deletes.
            builder.setButtonListener(new DialogCallbacks.ButtonListener() {
                @Override
                public void onLeft() {
                    builder.build(context).dismiss();
                }
                @Override
                public void onRight() {
                    builder.build(context).dismiss();
                    // Walks each list from the end, so removing an item does not shift the items
                    // still to be visited. The boolean stored under each bean's groupid key marks
                    // it as selected.
                    for (int i = cacheAdapter.getData().size(); i >0; i--) {
                        EntityBean entityBean = cacheAdapter.getData().get(i-1);
                        boolean b = (boolean) entityBean.get(entityBean.getString("groupid"));
                        if(b){
                            cacheAdapter.getData().remove(entityBean);
                            cacheSelectedCount--;
                        }
                    }
                    for (int i = alreadyCacheAdapter.getData().size(); i >0; i--) {
                        EntityBean entityBean = alreadyCacheAdapter.getData().get(i-1);
                        boolean b = (boolean) entityBean.get(entityBean.getString("groupid"));
                        if(b){
                            alreadyCacheAdapter.getData().remove(entityBean);
                            alreadyCacheSelectedCount--;
                        }
                    }

                    cacheAdapter.notifyDataSetChanged();
                    alreadyCacheAdapter.notifyDataSetChanged();
                    
                    //选中后删除自动隐藏布局
                    if(alreadyCacheAdapter.getData().size() == 0){
                        alreadyCacheLayout.setVisibility(View.GONE);
                    }
                    if(cacheAdapter.getData().size() == 0){
                        cacheLayout.setVisibility(View.GONE);
                    }
                    if(cacheAdapter.getData().size()+alreadyCacheAdapter.getData().size()==0){
                        courseScrollView.setVisibility(View.GONE);
                        rightButton.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        courseNullText.setVisibility(View.VISIBLE);
                    }
                    // Records are matched by courseid against the selected group ids, so every
                    // record of a selected course is handled. Each is removed, its download is
                    // aborted while the service is bound, and its files are deleted; the abort and
                    // file steps only run when the record removal reports success.
                    List<DownloadInfo> downloadInfos = downloadDao.queryAll();
                    if(downloadInfos!=null && downloadInfos.size()>0){
                        for (DownloadInfo downloadInfo: downloadInfos){
                            if(selectedGroupIds!=null && selectedGroupIds.size()>0) {
                                for (String id: selectedGroupIds){
                                    if(downloadInfo.courseid.equals(id)){
                                        if(downloadDao.remove(downloadInfo)){
                                            if (DownloadManager.getInstance(DownloadCourseActivity.this).serviceBound) {
                                                DownloadManager.getInstance(DownloadCourseActivity.this).abortDownload(downloadInfo);
                                            }
                                            //删除课程文件
                                            deleteCourseFiles(downloadInfo);
                                        }
                                    }
                                }

                            }
                        }
                        // Posted only when records existed, and followed by a fresh used-space
                        // figure.
                        EventBus.getDefault().post(new ToggleState2(true));
                        updateUsedMemory();
                    }
                }
            });
        }
    }

    /**
     * 更新已占用的内存显示
     */
    private void updateUsedMemory() {
        // Sums cwsize over records in status 5, which the code treats as complete. Completed
        // records of 1024 and 2048 give 3072, which SizeFormatter turns into text followed by a
        // slash. A zero total clears the text.
        int memory = 0;
        List<DownloadInfo> downloadInfos = downloadDao.queryAll();
        if (downloadInfos != null && downloadInfos.size() > 0) {
            for(DownloadInfo downloadInfo: downloadInfos){
                //5: 下载完成
                if (downloadInfo.downloadStatus == 5) {
                    memory=memory+downloadInfo.cwsize;
                    }
                }
        }
        this.useMemoryText.setText(memory>0? "已占用"+ SizeFormatter.formatSize(memory)+ " / " : "");
    }

    @Override
    public void showCourses(EntityBean[] courses) {
        // Both lists are rebuilt from scratch on each call, so beans from an earlier load do not
        // linger.
        cacheBeans.clear();
        alreadyCacheBeans.clear();
        if (courses != null && courses.length > 0) {
            List<DownloadInfo> downloadInfos = downloadDao.queryAll();
            if (downloadInfos != null && downloadInfos.size() > 0) {
                for (EntityBean course : courses) {
                    String group_id = course.getString("groupid");
                    // Each new bean starts unselected. Its flag is stored under the bean's own
                    // groupid key.
                    course.set(group_id, false);
                    int allPhases=0;
                    int completePhases=0;
                    for(DownloadInfo downloadInfo: downloadInfos){
                        // Counts this course's records and how many of them are complete (status
                        // 5); a studystate of 6 skips the counting, leaving 0 and 0. Courses with
                        // equal counts, including those with no records, go to the downloaded
                        // list. A course with 3 records, 2 of them complete, goes to the
                        // downloading list.
                        if(group_id.equals(downloadInfo.courseid)&&!(course.getString("studystate").equals("6"))){
                            allPhases++;
                            //5: 下载完成
                            if(downloadInfo.downloadStatus==5){
                                completePhases++;
                            }
                        }
                    }
                    if(allPhases!=completePhases){
                        cacheBeans.add(course);
                    }else {
                        alreadyCacheBeans.add(course);
                    }
                }
                // An empty section hides its layout and heading. A non-empty section hands its
                // list to the adapter and shows both.
                if(cacheBeans.size()==0){
                    cacheLayout.setVisibility(View.GONE);
                    cacheHintText.setVisibility(View.GONE);
                }else {
                    cacheAdapter.setData(cacheBeans, true);
                    cacheLayout.setVisibility(View.VISIBLE);
                    cacheHintText.setVisibility(View.VISIBLE);
                    cacheHintText.setText("正在缓存");
                }
                if(alreadyCacheBeans.size()==0){
                    alreadyCacheLayout.setVisibility(View.GONE);
                    alreadyCacheHintText.setVisibility(View.GONE);
                }else {
                    alreadyCacheAdapter.setData(alreadyCacheBeans, true);
                    alreadyCacheLayout.setVisibility(View.VISIBLE);
                    alreadyCacheHintText.setVisibility(View.VISIBLE);
                    alreadyCacheHintText.setText("已缓存");
                }
            } else {
                // With no download records at all, the course list is hidden.
                courseScrollView.setVisibility(View.GONE);
            }
        }
        // The spinner stops, and half a second later swipe-to-refresh is disabled, so the list
        // cannot be pulled again.
        refreshLayout.setRefreshing(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setEnabled(false);
            }
        },500);

    }

    /**
     * 处理列表item点击
     */
    @Override
    public void onCachedItemClick(int position, EntityBean item) {
        // Edit mode is read from the right button's text. Outside edit mode, a tap opens
        // CacheCourseActivity for the course, passing its groupid, name, icon url and student
        // number, plus cardNo.
        if (!rightButton.getText().toString().equals("取消")) {
            Intent intent = new Intent(this, CacheCourseActivity.class);
            VideoParams params = new VideoParams();
            params.courseId = item.getString("groupid");
            params.courseTitle = item.getString("groupname");
            params.courseIcon = item.getString("cdnurl");
            params.studentNo = item.getString("studentno");
            intent.putExtra("videoParams",params);
            intent.putExtra("cardno",cardNo);
            startActivity(intent);
        } else {
            String group_id=item.getString("groupid");
            // Selecting sets the flag, raises the counter and records the id. Unselecting undoes
            // all three and always clears select-all.
            if(!(boolean)item.get(group_id)){
                alreadyCacheSelectedCount++;
                selectedGroupIds.add(group_id);
                item.set(group_id,true);
                // Select all switches on only when both lists are fully selected.
                if(alreadyCacheSelectedCount==alreadyCacheBeans.size()&&(cacheSelectedCount==cacheBeans.size())){
                    allSelected=true;
                    selectAllText.setText("取消全选");
                }
            }else {
                item.set(group_id,false);
                alreadyCacheSelectedCount--;
                selectedGroupIds.remove(group_id);
                allSelected=false;
                selectAllText.setText("全选");
            }
            alreadyCacheAdapter.notifyDataSetChanged();
            setDeleteButtonEnabled(cacheSelectedCount + alreadyCacheSelectedCount);
        }
    }

    /**
     * 单视频下载完成：
     * 从下载中列表移除该课程并加入已缓存列表
     * @param condownloader 已下载完成的课程
     */
    @Override
    public void onData(EntityBean condownloader,final int position, int layoutPosition) {
        // Used space is recomputed from the records before the lists change. position and
        // layoutPosition are not read.
        updateUsedMemory();
        cacheBeans.remove(condownloader);
        // Only the section layout is hidden here; its heading keeps its current visibility.
        if(cacheBeans.size()==0){
            cacheLayout.setVisibility(View.GONE);
        }
        // The downloading adapter gets the shortened list on a later pass of the message loop,
        // through a zero-delay post. The downloaded adapter below is updated at once.
        cacheRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                cacheAdapter.setData(cacheBeans,true);
                cacheAdapter.notifyDataSetChanged();
            }
        },0);

        alreadyCacheBeans.add(condownloader);
        alreadyCacheAdapter.setData(alreadyCacheBeans,true);
        alreadyCacheAdapter.notifyDataSetChanged();
        alreadyCacheLayout.setVisibility(View.VISIBLE);
        alreadyCacheHintText.setVisibility(View.VISIBLE);
        alreadyCacheHintText.setText("已缓存");
    }

    /**
     * 处理列表item点击
     */
    @Override
    public void onItemClick(int position, EntityBean item) {
        // Same flow as onCachedItemClick, but for the downloading list. Outside edit mode a tap
        // opens the course; in edit mode it toggles the bean's flag, the downloading counter and
        // the id list.
        if (!rightButton.getText().toString().equals("取消")) {
            Intent intent = new Intent(this, CacheCourseActivity.class);
            VideoParams params = new VideoParams();
            params.courseId = item.getString("groupid");
            params.courseTitle = item.getString("groupname");
            params.courseIcon = item.getString("cdnurl");
            params.studentNo = item.getString("studentno");
            intent.putExtra("videoParams",params);
            intent.putExtra("cardno",cardNo);
            startActivity(intent);
        } else {
            String group_id = item.getString("groupid");
            if (!(boolean) item.get(group_id)) {
                item.set(group_id, true);
                cacheSelectedCount++;
                selectedGroupIds.add(group_id);
                // Select-all turns on only once both counters reach their list sizes. For example,
                // 1 of 2 downloading plus 3 of 3 downloaded leaves it off.
                if (cacheSelectedCount == cacheBeans.size() && (alreadyCacheSelectedCount == alreadyCacheBeans.size())) {
                    allSelected = true;
                    selectAllText.setText("取消全选");
                }
            }else{
                item.set(group_id,false);
                cacheSelectedCount--;
                selectedGroupIds.remove(group_id);
                allSelected = false;
                selectAllText.setText("全选");
            }
            cacheAdapter.notifyDataSetChanged();
            setDeleteButtonEnabled(cacheSelectedCount + alreadyCacheSelectedCount);
        }
    }

    /**
     * 订阅EventBus事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cacheComplete(ToggleState enable) {
        // Only a true event redraws the two lists; the beans themselves are not reloaded.
        if (enable.getEnabled()) {
            cacheAdapter.notifyDataSetChanged();
            alreadyCacheAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Toggles edit mode. Entering it shows the bottom bar; leaving it hides the bar and clears
        // every selection. Both adapters then get the new mode.
        if (id == R.id.tv_right) {
            if(cacheBeans!=null||alreadyCacheBeans!=null){
                editMode = (editMode == 0) ? 1 : 0;
                if (editMode == 1) {
                    rightButton.setText("取消");
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setText("编辑");
                    bottomLayout.setVisibility(View.GONE);
                    resetSelection();
                }
                cacheAdapter.setEditState(editMode);
                alreadyCacheAdapter.setEditState(editMode);
            }
        } else if (id == R.id.iv_download_back) {
            finish();
        } else if (id == R.id.tv_select_all) {
            toggleSelectAll();
        } else if (id == R.id.tv_delete) {
            confirmDelete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the service bind and the EventBus registration made in onBeforeCreate.
        DownloadManager.getInstance(this).unbindDownloadService(this);//关闭下载服务
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the spinner for half a second and then disables it. Course ids are reloaded from
        // the records each time the screen resumes.
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
            }
        },500);
        reloadDownloadedCourses();

    }
}
