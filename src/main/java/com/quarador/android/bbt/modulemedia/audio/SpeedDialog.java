/*
 * Dialog offering five fixed playback speeds. A tap closes the dialog and passes the chosen speed
 * string to the SpeedListener. It also stores that speed in the static currentSpeed, which show
 * uses to colour the matching option.
 */
package com.quarador.android.bbt.modulemedia.audio;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.base.BaseDialog;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulemedia.R;

public final class SpeedDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Static, so it is shared by all dialog instances: the last choice is highlighted the next
     * time any SpeedDialog is shown. It holds one of the five strings used in onClick.
     */
    public static String currentSpeed = "1.0";
    private SpeedListener listener;
    private TextView speed075Text, speed1Text, speed125Text, speed15Text, speed2Text;

    public interface SpeedListener {

        void onSpeedSelected(String speed);
    }

    public SpeedDialog(Context context) {
        super(context, R.style.ModuleBase_Dialog_VideoList_Style);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.modulemedia_dialog_audio_speed;
    }

    @Override
    public void initView() {
        speed075Text = findViewById(R.id.tv_speed_0_75);
        speed1Text = findViewById(R.id.tv_speed_1);
        speed125Text = findViewById(R.id.tv_speed_1_25);
        speed15Text = findViewById(R.id.tv_speed_1_50);
        speed2Text = findViewById(R.id.tv_speed_2);
    }

    @Override
    public void initData() {
        speed075Text.setOnClickListener(this);
        speed1Text.setOnClickListener(this);
        speed125Text.setOnClickListener(this);
        speed15Text.setOnClickListener(this);
        speed2Text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on any tap, even when no listener is set or the view id is unknown.
        dismiss();

        // Without a listener the selection is dropped and currentSpeed keeps its old value.
        if (listener == null) return;

        String speed;
        int id = v.getId();
        if (id == R.id.tv_speed_0_75) {
            speed = "0.75";
            listener.onSpeedSelected(speed);
        } else if (id == R.id.tv_speed_1) {
            speed = "1.0";
            listener.onSpeedSelected(speed);
        } else if (id == R.id.tv_speed_1_25) {
            speed = "1.25";
            listener.onSpeedSelected(speed);
        } else if (id == R.id.tv_speed_1_50) {
            speed = "1.5";
            listener.onSpeedSelected(speed);
        } else if (id == R.id.tv_speed_2) {
            speed = "2.0";
            listener.onSpeedSelected(speed);
        } else {
            // Unknown view ids also leave currentSpeed unchanged.
            return;
        }
        // Stored only after the listener has been told; for example, tapping the 1.25 option sends
        // "1.25" and then makes it the highlighted speed.
        currentSpeed = speed;
    }

    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    /**
     * Maps currentSpeed back to its option view; a value outside the five strings highlights
     * nothing. The colour is only set here, never cleared.
     */
    private void highlightCurrentSpeed() {
        TextView textView;
        switch (currentSpeed) {
            case "0.75":
                textView = speed075Text;
                break;
            case "1.0":
                textView = speed1Text;
                break;
            case "1.25":
                textView = speed125Text;
                break;
            case "1.5":
                textView = speed15Text;
                break;
            case "2.0":
                textView = speed2Text;
                break;
            default:
                textView = null;
                break;
        }

        if (textView == null) return;

        textView.setTextColor(ResourceUtils.getColor(R.color.modulebase_color_yellow_ff9600));

    }

    @Override
    public void show() {
        // Each show reapplies the highlight from the static currentSpeed, so a choice made in
        // another dialog instance is reflected.
        super.show();
        highlightCurrentSpeed();
    }
}
