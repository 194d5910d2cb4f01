/*
 * Binds a list of course beans into rows that show each course's title, formatted duration,
 * rounded cover image and totals of its locally stored courseware records. The row list is the
 * local items list: setData fills it page by page and hands it to the base adapter, so getData and
 * the bound rows share one list. For each row it binds, convert reads every record from the
 * download DAO and sums the ones whose course id matches the bean's groupid. setEditState shows or
 * hides a check mark on every row and rebinds all rows, and clicks go to an optional listener.
 */
package com.quarador.android.splat.download.view.download;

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
import com.quarador.android.splat.download.view.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已缓存课程的列表适配器
 */
public class AlreadyCacheAdapter extends BaseQuickAdapter<EntityBean, BaseViewHolder> {

    private List<EntityBean> items = new ArrayList<>();
    /**
     * editState starts at 0, so check marks stay hidden until setEditState passes 1, the value
     * held in editStateOn.
     */
    private int editState, editStateOn = 1;
    private OnItemClickListener listener;
    private final DownloadDao downloadInfoManager;

    public AlreadyCacheAdapter() {
        super(R.layout.item_already_cache_layout);
        downloadInfoManager = DownloadDao.getInstance(mContext);
    }

    @Override
    protected void convert(BaseViewHolder helper, EntityBean item) {
        int position = helper.getAdapterPosition();
        helper.setText(R.id.tv_course_title, item.getString("groupname"));
        String time = item.getString("grouptime");
        helper.setText(R.id.tv_time, DurationFormatter.formatMinutes(time.substring(0, time.lastIndexOf("."))));
        ImageView courseCover = helper.getView(R.id.iv_course_cover);
        // The cover is center-cropped first, then its corners are rounded with a 3 dp radius.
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
        int cSizeTotal = 0, cwCountTotal = 0;
        // The whole table is read and scanned for each bound row, so the cost grows with rows
        // times records.
        List<DownloadInfo> list = downloadInfoManager.queryAll();
        if (list != null && list.size() > 0) {
            // 汇总该课程已缓存课件的数量和大小
            for (DownloadInfo info : list) {
                if (info.courseid.equals(item.getString("groupid"))) {

                    cSizeTotal += info.cwsize;
                    cwCountTotal += 1;
                }
            }
        }
        helper.setText(R.id.tv_cache, SizeFormatter.formatSize(cSizeTotal));
        // Both sides of the count are the same matched-record total, so four matching records show
        // "已缓存 4/4".
        helper.setText(R.id.tv_course_count, "已缓存 " + cwCountTotal + "/" + cwCountTotal);
        final ImageView ivChecked = helper.getView(R.id.iv_checked);
        if (editState == editStateOn) {
            ivChecked.setVisibility(View.VISIBLE);
            // In edit mode each bean must hold a Boolean under its own groupid key; the cast
            // unboxes it, so a missing value throws NullPointerException.
            ivChecked.setImageResource(((boolean) item.get(item.getString("groupid"))) ? R.drawable.moduledownload_checked : R.drawable.moduledownload_unchecked);
        } else {
            ivChecked.setVisibility(View.GONE);
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the adapter position read when the row was bound.
                if (listener != null)
                    listener.onCachedItemClick(position, item);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the new page into items, after the earlier rows unless this is a refresh, and makes
     * items the base adapter's list.
     */
    public void setData(List<EntityBean> data, boolean isRefresh) {
        if (isRefresh) {
            items.clear();
        }
        items.addAll(data);
        setNewData(items);
    }

    /**
     * Returns the local items list, which setData makes the base adapter's list, so rows removed
     * from it leave the list once it is notified.
     */
    @Override
    public List<EntityBean> getData() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setEditState(int state) {
        this.editState = state;
        // Rebinding every row also reruns the DAO scan for each row.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onCachedItemClick(int position, EntityBean bean);
    }
}
