/*
 * Lists the playback speeds from a string array resource in a RecyclerView, highlights the entry
 * at the selected index and reports taps to an ItemSelectListener.
 */
package com.quarador.android.bbt.modulemedia.video.speed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarador.android.bbt.modulemedia.R;

/**
 * 播放倍速适配器
 */

final class SpeedAdapter extends RecyclerView.Adapter {

    private String[] speeds;
    private ItemSelectListener listener;
    private final Activity activity;
    private int selectedIndex;

    SpeedAdapter(Activity activity) {
        this.activity = activity;
        this.speeds = activity.getResources().getStringArray(R.array.modulevideo_play_speed);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindItem((SpeedViewHolder) holder, position);
    }

    @NonNull
    public SpeedViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater tIntflater = LayoutInflater.from(activity);
        return new SpeedViewHolder(tIntflater.inflate(R.layout.modulevideo_speed_rcv_item, parent, false));
    }

    /**
     * Does not notify the RecyclerView, so the new index shows only after items are bound again,
     * as when SpeedDialog sets the adapter right after this.
     */
    void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void bindItem(@NonNull final SpeedViewHolder viewHolder, final int position) {
        // If an entry were "1.5", the row would read "1.5X".
        String speed = speeds[position];
        viewHolder.speedText.setText(speed + "X");
        // Both branches set colour and line state explicitly because holders are recycled; without
        // the else branch a reused view would keep the highlight of an earlier selected row.
        if (selectedIndex == position) {
            viewHolder.speedText.setTextColor(activity.getResources().getColor(R.color.modulebase_color_yellow_ff9600));
            viewHolder.lineView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.modulevideo_shape_speed_item_line));
            viewHolder.lineView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.speedText.setTextColor(activity.getResources().getColor(android.R.color.white));
            viewHolder.lineView.setVisibility(View.GONE);
        }

        // The listener is attached only once per view, so it reads the holder's current adapter
        // position when clicked rather than a position captured at bind time.
        if (!viewHolder.itemView.hasOnClickListeners()) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int current = viewHolder.getAdapterPosition();
                    // NO_POSITION guards taps on a holder that is being removed or not yet laid
                    // out; the whole array and the index are passed so the receiver can read the
                    // chosen value.
                    if (null != listener && current != RecyclerView.NO_POSITION)
                        listener.onSpeedSelected(speeds, current);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Reports zero items if the resource lookup gave no array.
        return speeds == null ? 0 : speeds.length;
    }

    interface ItemSelectListener {
        void onSpeedSelected(String[] speed, int position);
    }


    static final class SpeedViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder so binding does not search the layout each time.
         */
        private final TextView speedText;
        private final View lineView;

        SpeedViewHolder(@NonNull View itemView) {
            super(itemView);
            speedText = itemView.findViewById(R.id.modulevideo_speed_item_tv);
            lineView = itemView.findViewById(R.id.modulevideo_speed_item_line);
        }
    }
}
