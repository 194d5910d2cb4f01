/*
 * Shows an expandable course tree in a RecyclerView and links each downloadable row to its stored
 * download record. The four row types are parent, chapter, video and downloadable item. Rows of
 * type 40 read the records from DownloadDao on every bind. They draw status, size or delete
 * controls according to the static mode, and register a StatusListener with DownloadManager so
 * later updates redraw the row while its tag still holds the same cwid. updateData supplies the
 * rows and the courseItems list that setMode scans. setMode then rebinds every row. Removing a
 * record goes remove, abortDownload, deleteFiles, then onFlagChanged(false), both in setMode and
 * in the delete dialog.
 */
package com.quarador.android.splat.download.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogBuilder;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogCallbacks;
import com.quarador.android.bbt.modulebase.util.ScreenUtils;
import com.quarador.android.bbt.modulebase.util.format.SizeFormatter;
import com.quarador.android.bbt.modulebase.widget.view.CircleProgressView;
import com.quarador.android.splat.download.R;
import com.quarador.android.splat.download.b.a.DownloadDao;
import com.quarador.android.splat.download.c.FileUtils;
import com.quarador.android.splat.download.c.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The base adapter picks each row's layout from the entity's item type and provides expand and
 * collapse for rows that have sub-items.
 */
public class CourseDownloadAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private CourseClickListener courseClickListener;
    private ItemClickListener itemClickListener;
    /**
     * Holds the list passed to the latest updateData call. setMode matches stored records against
     * it by cwid.
     */
    private List<DownloadItem> courseItems = new ArrayList<>();
    /**
     * Cleared and refilled on each updateData, so it holds only the rows of the latest call.
     */
    private List<MultiItemEntity> allItems = new ArrayList<>();
    private boolean replaceData;
    /**
     * When true, bindLevel gives level rows a 26dp left and 15dp right padding. When false, the
     * padding is left as the view already had it.
     */
    private boolean paddingIndent;
    private DownloadDao downloadDao;
    private boolean editMode;
    /**
     * Static, so the value is shared by every instance of this adapter. 101 selects the delete
     * layout in bindLevel, 100 selects the download-status layout, and any other value uses the
     * default branch.
     */
    private static int mode;
    /**
     * Told true when a row binds with status 5, and false after a record has been removed.
     */
    private FlagListener statusListener;

    public CourseDownloadAdapter(List<MultiItemEntity> data, Context context, FlagListener listener) {
        super(data);
        downloadDao = DownloadDao.getInstance(context);
        statusListener = listener;
        // These four type ids must match the cases in convert. An item whose type is not listed
        // there gets no data bound.
        addItemType(10, R.layout.item_course_parent);
        addItemType(20, R.layout.item_course_item1);
        addItemType(30, R.layout.item_course_item2);
        addItemType(40, R.layout.item_course_level);
    }

    /*切换编辑模式*/
    public void setMode(int type, boolean isEdit) {
        // Writes the static field, so it changes the mode for all instances, not just this one.
        this.mode = type;
        this.editMode = isEdit;
        // Only an entry into edit mode removes anything. Example: stored records A and B with
        // courseItems B and C remove only B. B's download is aborted, its files deleted, and the
        // flag listener is told false once.
        if (isEdit) {
            List<DownloadInfo> entities = downloadDao.queryAll();
            if (entities != null && entities.size() > 0) {
                for (DownloadInfo info : entities) {
                    for (DownloadItem item : courseItems) {
                        if (info.cwid.equals(item.getCwId())) {
                            if (downloadDao.remove(info)) {
                                DownloadManager.getInstance(mContext).abortDownload(info);
                                deleteFiles(info);
                                // Called once per record that was actually removed. A record that
                                // DownloadDao fails to remove is kept, and its download and files
                                // are left alone.
                                statusListener.onFlagChanged(false);
                            }
                        }
                    }
                }
            }
        }
        // Rebinds every row so bindLevel draws the new mode. In mode 101 with editMode true, every
        // level row shows "(0M)" with the delete icon hidden.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case 10:
                bindParent(holder, item);
                break;
            case 20:
                bindChapterItem(holder, item);
                break;
            case 30:
                bindVideoItem(holder, item);
                break;
            case 40:
                bindLevel(holder, item);
                break;
        }
    }

    //旋转动画
    private void startSpinAnimation(ImageView iv_status) {
        // One full turn about the view's centre every 500 ms, repeated without end. The linear
        // interpolator keeps the speed constant.
        RotateAnimation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        iv_status.setAnimation(animation);
    }

    /**
     * The layout, progress ring and progress text are hidden first, so each case shows only its
     * own view. The size text is only written in case 5. Statuses 0 and 4 draw the same start
     * icon. A status not listed leaves all three hidden.
     */
    private void bindDownloadStatus(BaseViewHolder holder, DownloadInfo info) {
        LinearLayout statusLayout = (LinearLayout) holder.getView(R.id.ll_download_level);
        statusLayout.setVisibility(View.GONE);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_status_level);
        CircleProgressView ccpb = (CircleProgressView) holder.getView(R.id.ccpb);
        ccpb.setVisibility(View.GONE);
        TextView tv_progress = (TextView) holder.getView(R.id.tv_progress_level);
        tv_progress.setVisibility(View.GONE);
        TextView cacheSize = (TextView) holder.getView(R.id.tv_cache_level);
        // Only case 3 starts the spin. Cases 0, 2 and 4 clear it, and cases 1 and 5 leave the
        // image's animation as it was.
        switch (info.downloadStatus) {
            case 0:
                statusLayout.setVisibility(View.VISIBLE);
                imageView.clearAnimation();
                imageView.setImageResource(R.drawable.moduledownload_down_start);
                break;
            case 1:
                ccpb.setVisibility(View.VISIBLE);
                ccpb.setProgress(info.progress);
                break;
            case 2:
                statusLayout.setVisibility(View.VISIBLE);
                imageView.clearAnimation();
                imageView.setImageResource(R.drawable.moduledownload_down_pause);
                break;
            case 5:
                tv_progress.setVisibility(View.VISIBLE);
                cacheSize.setText(SizeFormatter.formatSize(info.cwsize));
                statusListener.onFlagChanged(true);
                break;
            case 4:
                statusLayout.setVisibility(View.VISIBLE);
                imageView.clearAnimation();
                imageView.setImageResource(R.drawable.moduledownload_down_start);
                break;
            case 3:
                statusLayout.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.moduledownload_down_wait);
                startSpinAnimation(imageView);
                break;
        }
    }

    /*
     * 绑定数据源
     * */
    private void bindParent(final BaseViewHolder holder, final MultiItemEntity item) {
        final DocumentItem parent = (DocumentItem) item;
        holder.setText(R.id.tv_parent_title, parent.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, because the row may have
                // moved since it was bound.
                int pos = holder.getAdapterPosition();
                if (parent.isExpanded()) {
                    collapse(pos);
                } else {
                    expand(pos);
                }
            }
        });

        // A collapsed parent with no sub-items gets no arrow set, so it keeps whatever image its
        // recycled view last showed.
        if (parent.isExpanded()) {
            holder.setImageResource(R.id.iv_parent_arrow, R.drawable.moduledownload_arrow_up);
        } else if (parent.getSubItems() != null && parent.getSubItems().size() > 0) {
            holder.setImageResource(R.id.iv_parent_arrow, R.drawable.moduledownload_arrow_down);
        }
    }

    private void bindChapterItem(final BaseViewHolder holder, final MultiItemEntity item) {
        final ChapterItem item1 = (ChapterItem) item;
        holder.setText(R.id.tv_title_item1, item1.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (item1.isExpanded()) {
                    collapse(pos);
                } else {
                    expand(pos);
                }
            }
        });
        // The expanded icons need non-null sub-items. An expanded row with null sub-items falls
        // through both branches and keeps its previous images.
        if (item1.isExpanded() && item1.getSubItems() != null) {
            holder.setImageResource(R.id.iv_open_item1, R.drawable.moduledownload_expand);
            holder.setImageResource(R.id.iv_arrow_item1, R.drawable.moduledownload_arrow_up);
        } else if (item1.getSubItems() != null && item1.getSubItems().size() > 0) {
            holder.setImageResource(R.id.iv_open_item1, R.drawable.moduledownload_collapse);
            holder.setImageResource(R.id.iv_arrow_item1, R.drawable.moduledownload_arrow_down);
        }
    }

    private void bindVideoItem(final BaseViewHolder holder, final MultiItemEntity item) {
        final VideoItem item2 = (VideoItem) item;
        holder.setText(R.id.tv_title_item2, item2.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (item2.isExpanded()) {
                    collapse(pos);
                } else {
                    expand(pos);
                }
            }
        });
        // Works like bindChapterItem but with the video row's view ids.
        if (item2.isExpanded() && item2.getSubItems() != null) {
            holder.setImageResource(R.id.iv_open_item2, R.drawable.moduledownload_expand);
            holder.setImageResource(R.id.iv_arrow_item2, R.drawable.moduledownload_arrow_up);
        } else if (item2.getSubItems() != null && item2.getSubItems().size() > 0) {
            holder.setImageResource(R.id.iv_open_item2, R.drawable.moduledownload_collapse);
            holder.setImageResource(R.id.iv_arrow_item2, R.drawable.moduledownload_arrow_down);
        }
    }

    /**
     * 跳转课程
     */
    private void bindLevel(final BaseViewHolder holder, final MultiItemEntity item) {
        if (paddingIndent) {
            ((RelativeLayout) holder.getView(R.id.rl_level_item)).setPadding(ScreenUtils.dpToPx(26.0F), 0, ScreenUtils.dpToPx(15.0F), 0);
        }

        final DownloadItem item3 = (DownloadItem) item;
        LinearLayout ll_course_item = (LinearLayout) holder.getView(R.id.ll_course_item);
        ll_course_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseClickListener != null) {
                    courseClickListener.onCourseClick(item3);
                }
            }
        });
        // The progress area and the status layout below both pass this row's cwid to
        // itemClickListener.
        RelativeLayout rl_level = (RelativeLayout) holder.getView(R.id.rl_progress_level);
        rl_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder, item3.getCwId());
                }
            }
        });

        final LinearLayout statusLayout = (LinearLayout) holder.getView(R.id.ll_download_level);
        statusLayout.setVisibility(View.VISIBLE);
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder, item3.getCwId());
                }
            }
        });

        // StatusListener compares against this tag. Rebinding the holder to another item replaces
        // the tag, which stops older listeners from drawing on it.
        holder.itemView.setTag(R.id.ll_course_item, item3.getCwId());
        // A new listener is registered on every bind of a level row.
        DownloadManager.getInstance(mContext).addListener(new StatusListener(item3.getCwId(), holder));

        /*标题*/
        holder.setText(R.id.tv_title_level, item3.getLabel());

        /*图标*/
        String cwType = item3.getCwType();
        // A cwType that is not listed leaves the icon unchanged. The switch throws
        // NullPointerException if getCwType returns null.
        switch (cwType) {
            // Types "16" and "0" share the video icon.
            case "16":
            case "0":
                holder.setImageResource(R.id.iv_icon_level, R.drawable.moduledownload_video_icon1);
                break;
            case "7":
                holder.setImageResource(R.id.iv_icon_level, R.drawable.moduledownload_pdf_icon);
                break;
            case "15":
                holder.setImageResource(R.id.iv_icon_level, R.drawable.moduledownload_audio_icon1);
                break;
        }

        // In mode 101 the progress area is hidden and the delete column is shown.
        if (mode == 101) {
            holder.getView(R.id.rl_progress_level).setVisibility(View.GONE);
            holder.getView(R.id.ll_del_level).setVisibility(View.VISIBLE);
            final TextView cacheSize = (TextView) holder.getView(R.id.tv_cache_level);
            final ImageView del_icon = (ImageView) holder.getView(R.id.iv_del_level);
            if (!editMode) {
                // Outside edit mode, the size shown comes from the matching record's position
                // value, formatted by SizeFormatter.
                List<DownloadInfo> entities = downloadDao.queryAll();
                if (entities != null && entities.size() > 0) {
                    for (final DownloadInfo info : entities) {
                        if (info.cwid.equals(item3.getCwId())) {
                            cacheSize.setText(SizeFormatter.formatSize(info.position));
                            del_icon.setVisibility(View.VISIBLE);
                            del_icon.setImageResource(R.drawable.moduledownload_del_icon);
                            // When the formatted size reads "0B", the delete icon stays visible
                            // but has no click handler.
                            if (cacheSize.getText().toString().equals("0B")) {
                                del_icon.setOnClickListener(null);
                                return;
                            }
                            // Clicking delete asks for confirmation. Only the right button removes
                            // the record.
                            del_icon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final DialogBuilder dialog = new DialogBuilder();
                                    dialog.setMessage("确认要清除该缓存么？");
                                    // build(mContext) is called again in the callbacks. Whether it
                                    // returns the same dialog depends on DialogBuilder.
                                    dialog.build(mContext).show();
                                    dialog.setButtonListener(new DialogCallbacks.ButtonListener() {
                                        @Override
                                        public void onLeft() {
                                            dialog.build(mContext).dismiss();
                                        }

                                        @Override
                                        public void onRight() {
                                            dialog.build(mContext).dismiss();
                                            // The view is updated only when DownloadDao reports
                                            // the removal succeeded.
                                            if (downloadDao.remove(info)) {
                                                DownloadManager.getInstance(mContext).abortDownload(info);
                                                deleteFiles(info);
                                                cacheSize.setText("(0M)");
                                                del_icon.setVisibility(View.INVISIBLE);
                                                statusListener.onFlagChanged(false);
                                            }
                                        }
                                    });
                                }
                            });
                            // The scan stops at the first record whose cwid matches.
                            return;
                        }
                        // Each record that does not match, if it comes before a match, resets the
                        // row to "(0M)". A later match overwrites it.
                        cacheSize.setText("(0M)");
                        del_icon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    cacheSize.setText("(0M)");
                    del_icon.setVisibility(View.INVISIBLE);
                }
            } else {
                cacheSize.setText("(0M)");
                del_icon.setVisibility(View.INVISIBLE);
            }
        } else if (mode == 100) {
            // Mode 100 hides the delete column and shows the progress and status views before
            // drawing the status.
            holder.getView(R.id.ll_del_level).setVisibility(View.GONE);
            holder.getView(R.id.rl_progress_level).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_download_level).setVisibility(View.VISIBLE);
            List<DownloadInfo> entities = downloadDao.queryAll();
            if (entities != null && entities.size() > 0) {
                for (DownloadInfo info : entities) {
                    if (info.cwid.equals(item3.getCwId())) {
                        bindDownloadStatus(holder, info);
                        return;
                    }
                }
            }
            // With no stored record for this cwid, the status is drawn from the info that
            // DownloadManager creates from the item.
            bindDownloadStatus(holder, DownloadManager.getInstance(mContext).createDownloadInfo(item3));
            return;
        }
        // In the default mode, a stored record with status 1 is passed to startDownload again
        // during the bind, before its status is drawn.
        List<DownloadInfo> entities = downloadDao.queryAll();
        if (entities != null && entities.size() > 0) {
            for (DownloadInfo info : entities) {
                if (info.cwid.equals(item3.getCwId())) {
                    if (info.downloadStatus == 1) {
                        DownloadManager.getInstance(mContext).startDownload(info, info.cwid);
                    }
                    bindDownloadStatus(holder, info);
                    return;
                }
            }
        }
        bindDownloadStatus(holder, DownloadManager.getInstance(mContext).createDownloadInfo(item3));
    }

    /*删除文件*/
    public void deleteFiles(DownloadInfo info) {
        // The directory name is FileUtils.getExtension of the record's URL, under
        // lr_res_downloader in the root dir.
        String path = PathUtils.getRootDir(mContext) + "/lr_res_downloader/" + FileUtils.getExtension(info.cwurl);
        File file = new File(path);
        // A missing directory only shows a toast, and nothing is deleted.
        if (!file.exists()) {
            Toast.makeText(mContext, "删除文件夹失败!" + file + "不存在", Toast.LENGTH_SHORT).show();
        } else {
            if (file.isFile()) {
                Toast.makeText(mContext, "删除文件夹失败!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Each entry that is not a file shows a failure toast, and the scan continues.
            for (File f : file.listFiles()) {
                if (f.isFile() && f.exists()) {
                    if (!f.getName().endsWith(".temp")) {
                        // The cwid is the name before its last dot. For example, "abc.mp4" gives
                        // index 3 and cwid "abc".
                        int index = f.getName().lastIndexOf(".");
                        String cwid = f.getName().substring(0, index);
                        if (cwid.equals(info.cwid)) {
                            // One toast per matched file, so a matching finished file and a
                            // matching .temp file give two toasts.
                            boolean deleteFile = f.delete();
                            if (!deleteFile) {
                                Toast.makeText(mContext, "删除文件失败", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "删除文件成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Drops the ".temp" suffix before finding the last dot. For example,
                        // "abc.mp4.temp" becomes "abc.mp4", giving index 3, and the full name cut
                        // at 3 gives "abc".
                        String substring = f.getName().substring(0, f.getName().length() - 5);
                        int index = substring.lastIndexOf(".");
                        String cwid = f.getName().substring(0, index);
                        if (cwid.equals(info.cwid)) {
                            boolean deleteFile = f.delete();
                            if (!deleteFile) {
                                Toast.makeText(mContext, "删除文件失败", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "删除文件成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else
                    Toast.makeText(mContext, "删除文件失败!不存在", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setCourseClickListener(CourseClickListener listener) {
        courseClickListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The holder is captured when the listener is created; updates are drawn only while it is
     * still bound to this cwid, not after it has been recycled for another item.
     */
    public class StatusListener implements DownloadObserver {
        /**
         * Compared with equals against both the record's cwid and the holder's tag.
         */
        public Object cwid;
        private BaseViewHolder holder;

        public StatusListener(Object cwid, BaseViewHolder holder) {
            this.cwid = cwid;
            this.holder = holder;
        }

        @Override
        public void onDownloadChanged(BaseViewHolder holder, DownloadInfo info) {
            // The holder passed to the callback is ignored. The captured holder is redrawn only
            // when the record matches and the holder's tag still equals this cwid.
            if (cwid.equals(info.cwid) && cwid.equals(this.holder.itemView.getTag(R.id.ll_course_item))) {
                bindDownloadStatus(this.holder, info);
            }
        }
    }

    public interface CourseClickListener {
        void onCourseClick(DownloadItem item);
    }

    public interface ItemClickListener {
        void onItemClick(BaseViewHolder holder, String cwid);
    }

    /*更新UI*/
    public void updateData(List<MultiItemEntity> mlevels, List<DownloadItem> courseItems, boolean isReplace, boolean isPadding) {
        // Clearing first means allItems never carries rows from an earlier call.
        allItems.clear();
        allItems.addAll(mlevels);
        // The flag tested here is this call's isReplace.
        replaceData = isReplace;
        if (replaceData) {
            // Replacing swaps in the new rows. Otherwise they are appended after the adapter's
            // existing data.
            setNewData(allItems);
        } else {
            addData((Collection) allItems);
        }
        // The caller's list is kept by reference (the screen passes the same list on each reload).
        this.courseItems = courseItems;
        // createDownloadInfo is called for every course item, and its return value is not used
        // here.
        for (DownloadItem item : courseItems) {
            DownloadManager.getInstance(mContext).createDownloadInfo(item);
        }
        // Set after the data call, so the new padding choice applies to rows bound after this
        // point.
        paddingIndent = isPadding;
    }
}
