/*
 * Binds courses that are downloading or waiting into rows that show title, duration, rounded
 * cover, a progress bar and counts taken from that course's download DAO records. convert scans
 * every stored record, counts the ones whose course id equals the bean's groupid, and treats
 * status 5 as completed for the size and completed totals. The progress bar gets the completed
 * count together with an integer stored in preferences under the groupid. When every matched
 * record is complete, the row reports itself to the DataCallback given to the constructor. The
 * items list, filled by setData, is both the base adapter's data and what getData returns.
 */
package com.quarador.android.splat.download.view.download;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.util.format.SizeFormatter;
import com.quarador.android.splat.download.R;
import com.quarador.android.splat.download.b.a.DownloadDao;
import com.quarador.android.splat.download.c.DurationFormatter;
import com.quarador.android.splat.download.c.PrefsUtils;
import com.quarador.android.splat.download.view.DataCallback;
import com.quarador.android.splat.download.view.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在下载和等待下载课程的列表适配器
 */
public class CacheAdapter extends BaseQuickAdapter<EntityBean, BaseViewHolder> {

    private List<EntityBean> items = new ArrayList<>();
    private int editState;
    private OnCacheItemClickListener itemClickListener;
    /**
     * Receives each course whose matched records are all complete, along with both counts.
     */
    private final DataCallback progressListener;
    private final DownloadDao downloadInfoManager;

    public CacheAdapter(DataCallback progressListener) {
        super(R.layout.item_cache_layout);
        this.progressListener = progressListener;
        downloadInfoManager = DownloadDao.getInstance(mContext);
    }

    @Override
    protected void convert(BaseViewHolder helper, EntityBean item) {
        int position = helper.getAdapterPosition();
        helper.setText(R.id.tv_course_title, item.getString("groupname"));
        String time = item.getString("grouptime");
        // grouptime needs a dot: "30.5" passes "30" to the formatter, and a value with no dot
        // makes substring throw.
        helper.setText(R.id.tv_time, DurationFormatter.formatMinutes(time.substring(0, time.lastIndexOf("."))));
        ImageView courseCover = helper.getView(R.id.iv_course_cover);
        Glide.with(mContext)
                .load(item.getString("cdnurl"))
                .transform(
                        new CenterCrop(mContext),
                        new RoundedCornerTransform(mContext, 3)
                )
                .into(courseCover);
        if (position == items.size() - 1) {
            helper.getView(R.id.view_divider).setVisibility(View.INVISIBLE);
        }
        int cSizeTotal = 0, cwCountTotal = 0, cwCountReal = 0;
        MyProgressBar progressBar = helper.getView(R.id.my_progress_bar);
        List<DownloadInfo> list = downloadInfoManager.queryAll();
        if (list != null && list.size() > 0) {
            // 汇总该课程下所有课件的下载情况
            for (DownloadInfo info : list) {
                // cwCountReal counts every matching record, while cwCountTotal and cSizeTotal
                // count only records with status 5.
                if (info.courseid.equals(item.getString("groupid"))) {
                    cwCountReal += 1;
                    if (info.downloadStatus == 5) {
                        cSizeTotal += info.cwsize;
                        cwCountTotal += 1;
                    }
                    // Each matching record overwrites the bar state, so the last record scanned
                    // decides it: status 1 hides the pause label and clears the bar status, and
                    // any other status sets it and greys the fill.
                    if (info.downloadStatus != 1) {
                        progressBar.setStatus(true);
                        progressBar.setFillColor(Color.parseColor("#B9B9B9"));
                    } else {
                        helper.getView(R.id.tv_pause).setVisibility(View.GONE);
                        progressBar.setStatus(false);
                    }
                }
            }
        }
        // When no completed size is found the label is left empty rather than showing a zero size.
        helper.setText(R.id.tv_cache, cSizeTotal > 0 ? SizeFormatter.formatSize(cSizeTotal) : "");
        // The stored value defaults to 0 when nothing is saved under the groupid, and the cast
        // requires an Integer.
        progressBar.setProgress(cwCountTotal, (Integer) PrefsUtils.get(mContext, item.getString("groupid"), 0));
        // This is also true when no record matches, so a course with no records reports 0 and 0.
        // Example: statuses 5, 5, 1 give 2 of 3 and no callback, while statuses 5, 5 give 2 of 2
        // and fire it.
        if (cwCountTotal == cwCountReal) {
            progressListener.onData(item, cwCountTotal, cwCountReal);
        }
        helper.setText(R.id.tv_course_count, "已缓存 " + cwCountTotal + "/" + cwCountReal);
        final ImageView ivChecked = helper.getView(R.id.iv_checked);
        if (editState == 1) {
            ivChecked.setVisibility(View.VISIBLE);
            // Edit mode needs a Boolean stored in the bean under its own groupid; a missing value
            // throws on unboxing.
            ivChecked.setImageResource(((boolean) item.get(item.getString("groupid"))) ? R.drawable.moduledownload_checked : R.drawable.moduledownload_unchecked);
        } else {
            ivChecked.setVisibility(View.GONE);
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, item);
            }
        });
    }

    public void setOnItemClickListener(OnCacheItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * A refresh drops the earlier rows, otherwise the page is appended, and the same list becomes
     * the base adapter's data.
     */
    public void setData(List<EntityBean> data, boolean isRefresh) {
        if (isRefresh) {
            items.clear();
        }
        items.addAll(data);
        setNewData(items);
    }

    @Override
    public List<EntityBean> getData() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setEditState(int state) {
        // Any value other than 1 hides the check marks, and every row is rebound.
        this.editState = state;
        notifyDataSetChanged();
    }

    public interface OnCacheItemClickListener {
        void onItemClick(int position, EntityBean bean);
    }
}
