/*
 * RecyclerView adapter over a list of image file paths. Each row is a PhotoView loaded with Glide,
 * tagged with its path and position, and shown selected when its path is in the selected set. The
 * adapter is the click listener of every row: a click toggles the path within maxCount and then
 * tells the context, if it implements ImageSelectListener. setImages replaces the list but keeps
 * the selection, since the selection is keyed by path.
 */
package com.quarador.android.photowall.album;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.quarador.android.photowall.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Album grid: one PhotoView a picture, shown selected while picked (at most maxCount). Taps go to
 * the context when it is an ImageSelectListener.
 */
final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> implements View.OnClickListener {

    private final Context context;
    private final int maxCount;
    private final List<String> images = new ArrayList<>();
    private final Set<String> selected = new HashSet<>();

    PhotoAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    void setImages(List<String> paths) {
        images.clear();
        images.addAll(paths);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lib_album_item_photo, parent, false);
        view.setOnClickListener(this);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        PhotoView photo = (PhotoView) holder.itemView;
        String path = images.get(position);
        // Flag and position are stored on the view because onClick receives only the view, and it
        // needs the path and the row to refresh.
        photo.setFlag(path);
        photo.setPosition(position);
        photo.setSelected(selected.contains(path));
        Glide.with(context).load(new File(path)).centerCrop().into(photo);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onClick(View view) {
        PhotoView photo = (PhotoView) view;
        String path = photo.getFlag();
        // A tap on a picked path unselects it; otherwise the path is added only while fewer than
        // maxCount are picked. For example, with maxCount 1 and one picture picked, tapping
        // another changes nothing, yet the listener still hears of it.
        if (selected.remove(path) || (selected.size() < maxCount && selected.add(path))) {
            notifyItemChanged(photo.getPosition());
        }
        if (context instanceof ImageSelectListener) {
            ((ImageSelectListener) context).onImageSelected(path);
        }
    }

    static final class PhotoHolder extends RecyclerView.ViewHolder {
        PhotoHolder(View itemView) {
            super(itemView);
        }
    }

    interface ImageSelectListener {
        void onImageSelected(String path);
    }
}
