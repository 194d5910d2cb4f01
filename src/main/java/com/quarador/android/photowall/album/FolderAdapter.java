/*
 * Feeds the folder list inside the popup, where each row shows a folder's cover loaded with Glide,
 * its display name and its image count. Folders are only appended, through addFolders, which
 * redraws the whole list. A row click reads the row's position from the item view's tag, looks up
 * that FolderInfo and forwards it to the registered OnFolderClickListener.
 */
package com.quarador.android.photowall.album;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarador.android.photowall.R;

import java.util.ArrayList;
import java.util.List;

final class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<FolderInfo> folders;
    private OnFolderClickListener clickListener;

    public FolderAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        folders = new ArrayList<>(8);
    }

    @NonNull
    public FolderViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.item_view_window_folder, parent, false);
        return new FolderViewHolder(root);
    }

    public void bindHolder(@NonNull FolderViewHolder holder, int position) {
        FolderInfo info = folders.get(position);

        Glide.with(context)
                .load(info.getCoverPath())
                .into(holder.preview);

        holder.nameView.setText(info.getName());
        // Formats the int as text, since setText with a bare int would be read as a string
        // resource id.
        holder.countView.setText(String.format("%s", info.getImageCount()));
        // The tag is rewritten on every bind, so the shared click listener resolves the position
        // this recycled view shows now.
        holder.setPosition(position);
        // The listener is attached once per holder, and recycled holders keep it and rely on the
        // refreshed tag.
        if (!holder.hasClickListener()) {
            holder.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    // Does nothing until setOnFolderClickListener is called, and FolderPopup
                    // registers itself right after creating the adapter.
                    if (clickListener != null) {
                        //回调所点击的文件夹
                        clickListener.onFolderClick(folders.get(pos));
                    }
                }
            });
        }
    }

    public void setOnFolderClickListener(OnFolderClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 添加文件夹数据
     */
    public void addFolders(List<FolderInfo> fs) {
        folders.addAll(fs);
        // Redraws every row rather than signalling only the inserted range.
        notifyDataSetChanged();
    }

    @Override public int getItemCount() {
        return folders != null ? folders.size() : 0;
    }

    @Override public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    @NonNull
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnFolderClickListener {
        void onFolderClick(FolderInfo info);
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {

        private final View itemView;
        final ImageView preview;
        final TextView nameView;
        final TextView countView;

        FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            preview = itemView.findViewById(R.id.tv_item_preview);
            nameView = itemView.findViewById(R.id.tv_item_name);
            countView = itemView.findViewById(R.id.tv_item_count);
        }

        void setPosition(int position) {
            itemView.setTag(position);
        }

        void setClickListener(View.OnClickListener clickListener) {
            itemView.setOnClickListener(clickListener);
        }

        boolean hasClickListener() {
            return itemView.hasOnClickListeners();
        }
    }
}
