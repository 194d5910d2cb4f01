/*
 * Shows a prompt after a video or course finishes, offering to go to the exercises now or leave
 * them for later. The caller sets an ExerciseListener and the course flag. initView then looks up
 * the four text views and fills them, and initData wires both buttons to onClick. Either button
 * closes the dialog and records a tracking event, but only the confirm button reaches the
 * listener.
 */
package com.quarador.android.bbt.modulemedia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.base.BaseDialog;
import com.quarador.android.bbt.modulebase.util.EventTracker;
import com.quarador.android.bbt.modulemedia.R;

/**
 * 名称：CourseFinishDialog.class
 * 描述：视频课件播放完成后的对话框
 *
 */

public class CourseFinishDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleText;
    private TextView contentText;
    private TextView confirmText;
    private TextView cancelText;
    private ExerciseListener listener;
    /**
     * Read only inside initTexts, so it must be set before initView runs; changing it afterwards
     * leaves the texts already shown unchanged.
     */
    private boolean isCourse;

    public CourseFinishDialog(Context context) {
        super(context, R.style.ModuleBase_Dialog_VideoList_Style);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.dialog_clearcache;
    }

    @Override
    public void initView() {
        titleText = findViewById(R.id.text_course_title);
        contentText = findViewById(R.id.text_);
        confirmText = findViewById(R.id.text_confirm);
        cancelText = findViewById(R.id.text_cancle);
        initTexts();
    }

    public void setListener(ExerciseListener listener) {
        this.listener = listener;
    }

    public void setCourse(boolean course) {
        isCourse = course;
    }

    @Override
    public void initData() {
        if (confirmText != null) {
            confirmText.setOnClickListener(this);
        }
        if (cancelText != null) {
            cancelText.setOnClickListener(this);
        }
    }

    // 根据是否为课程设置各文本
    private void initTexts() {
        if (null != titleText) {
            titleText.setText("提示");
        }
        if (null != contentText) {
            // A course shows the finish-exercises message and a video shows the finish-next one;
            // the confirm label switches between show-exercises and do-exercises in the same way.
            contentText.setText(isCourse
                    ? getContext().getString(R.string.modulestudy_string_course_finish_exercises)
                    : getContext().getString(R.string.modulestudy_string_video_finish_next));
        }
        if (null != cancelText) {
            cancelText.setText(getContext().getString(R.string.modulestudy_string_next));
        }
        if (null != confirmText) {
            confirmText.setText(isCourse
                    ? getContext().getString(R.string.modulestudy_string_show_exercises)
                    : getContext().getString(R.string.modulestudy_string_do_exercises));
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The dialog closes before either branch is checked, so a click on any other view that
        // reaches here also dismisses it without calling the listener or tracking an event.
        dismiss();
        if (i == R.id.text_confirm) {
            if (listener != null) {
                listener.onDoExercise();
            }
            EventTracker.getInstance().trackEvent("Excercise-after", "do-now", "立即做题");
        } else if (i == R.id.text_cancle) {
            EventTracker.getInstance().trackEvent("Excercise-after", "Next-time", "下次再说");
        }
    }

    public interface ExerciseListener {
        void onDoExercise();
    }
}
