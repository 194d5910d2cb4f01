/*
 * Shows the speed list as an overlay view added to a host ViewGroup rather than as a window
 * dialog. The overlay is inflated once and reused: show removes any current instance, binds the
 * single adapter with the selected index, adds the view and fades it in. A tap on the overlay
 * background or on an item removes it and detaches the adapter, and an item tap is then forwarded
 * to the SpeedSelectListener.
 */
package com.quarador.android.bbt.modulemedia.video.speed;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;

import com.quarador.android.bbt.modulemedia.R;

/**
 * 播放倍速对话框
 */
public final class SpeedDialog implements View.OnClickListener, SpeedAdapter.ItemSelectListener {
    private final ViewGroup hostView;
    private SpeedAdapter adapter;
    private View contentView;
    private SpeedSelectListener listener;
    private RecyclerView recyclerView;

    private SpeedDialog(ViewGroup hostView) {
        if (hostView == null) throw new NullPointerException("hostView == null");
        this.hostView = hostView;
        initView(LayoutInflater.from(this.hostView.getContext()));
    }

    private AlphaAnimation createFadeAnimation(boolean fadeIn) {
        // Fading in runs alpha from 0 to 1, fading out from 1 to 0, each over 400 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(fadeIn ? 0.0f : 1.0f, fadeIn ? 1.0f : 0.0f);
        alphaAnimation.setDuration(400);
        return alphaAnimation;
    }

    public static SpeedDialog create(ViewGroup hostView) {
        if (hostView == null) throw new NullPointerException("hostView == null");
        return new SpeedDialog(hostView);
    }

    private void dismiss() {
        hideView();
        // Detaching the adapter lets the next show install it again, which rebinds every row with
        // the new selected index.
        if (recyclerView != null) recyclerView.setAdapter(null);
    }

    private void initView(LayoutInflater inflater) {
        // The host is passed only for layout parameters; the view is not attached until showView.
        View view = inflater.inflate(R.layout.modulevideo_dialog_play_speed, hostView, false);
        view.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.modulevideo_rcv_speed);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        contentView = view;
    }

    private Activity getActivity() {
        // Needs a host created with an Activity context; any other context fails this cast.
        return (Activity) hostView.getContext();
    }

    private void showView(int selectedIndex) {
        bindAdapter(selectedIndex);
        hostView.addView(contentView);
        AlphaAnimation alphaAnimation = createFadeAnimation(true);
        contentView.startAnimation(alphaAnimation);
    }

    private void hideView() {
        if (contentView != null) {
            ViewParent parent = contentView.getParent();
            if (parent instanceof ViewGroup) {
                AlphaAnimation alphaAnimation = createFadeAnimation(false);
                contentView.startAnimation(alphaAnimation);
                ((ViewGroup) parent).removeView(contentView);
            }
        }
    }

    private void bindAdapter(int selectedIndex) {
        if (adapter == null) {
            adapter = new SpeedAdapter(getActivity());
            adapter.setListener(this);
        }
        adapter.setSelectedIndex(selectedIndex);
        recyclerView.setAdapter(adapter);
    }

    public SpeedDialog setOnSpeedSelectedListener(SpeedSelectListener listener) {
        if (listener == null) throw new NullPointerException("callback == null");
        this.listener = listener;
        return this;
    }


    public void show(int selectedIndex) {
        // Removing the overlay first keeps addView from receiving a view that already has a
        // parent, which Android rejects with an exception.
        dismiss();
        showView(selectedIndex);
    }

    @Override
    public void onSpeedSelected(String[] speeds, int position) {
        // Dismisses before notifying, so the overlay has already been removed when the listener
        // runs.
        dismiss();
        if (listener != null) listener.onSpeedSelected(speeds, position);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public interface SpeedSelectListener {
        void onSpeedSelected(String[] speed, int position);
    }

}
