/*
 * Decides where clock-in checkpoints fall in a video and runs a clock-in when playback reaches
 * one. The constructor reads type, face-compare flag, checkpoint count and minimum gap in minutes
 * from the data bean. setVideoDuration must then build the checkpoint array before the
 * TimeNodeChecker is polled with playback positions. Reaching a checkpoint shows a verify dialog
 * for type 1 or an exercise dialog for type 2, notifying the callback first. An exercise success
 * uploads a sign record built from the params provider.
 */
package com.quarador.android.bbt.modulemedia.video.control;

import android.app.Activity;
import android.content.Intent;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogCallbacks.CancelListener;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogCallbacks.ConfirmListener;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.clockin.ClockInDialogs;
import com.quarador.android.clockin.exercise.ExerciseDialog.ExerciseListener;
import com.quarador.android.face.verify.FaceVerifyManager;

/**
 * <pre>
 *  功能：打卡控制器
 * </pre>
 */
public final class ClockInController {
    private final Activity activity;
    private ClockInParamsProvider paramsProvider;
    private ClockInCallback callback;

    private TimeNodeChecker timeNodeChecker;
    private ExerciseListener clockInListener;
    private CancelListener dialogListener;
    private ConfirmListener dialogDismissListener;

    private int minTime;
    private int count;
    /**
     * Checkpoint positions in milliseconds, ascending; after setVideoDuration its length equals
     * count, and nodeIndex points at the first node not yet reached.
     */
    private int[] timeNodes;
    private int nodeIndex = 0;
    private int clockInType;
    private int faceCompare;

    public ClockInController(Activity activity, EntityBean data) {
        this.activity = activity;

        // Count and mintime are forced to at least 1 below, because count + 1 and minTime are
        // divisors in calcTimeNodes and a value of -1 or 0 would divide by zero.
        clockInType = data.getInt("type", -1);
        faceCompare = data.getInt("facecompare", -1);
        count = data.getInt("count", -1);
        minTime = data.getInt("mintime");
        Logger.error("ClockIn", "type: " + clockInType + " facecompare: " + faceCompare + " count: " + count);
        if (count <= 0) {
            count = 1;
        }
        if (minTime <= 0) {
            minTime = 1;
        }
    }

    /**
     * Consumes no result: returns false for every request.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Durations over five minutes (300000 ms) get count nodes from calcTimeNodes; shorter ones get
     * one node at the midpoint. The return value tells whether clockInType asks for a clock-in (1
     * or 2).
     */
    public boolean setVideoDuration(int duration) {
        //计算打卡点
        if (duration > 5 * 60 * 1000) {
            calcTimeNodes(duration, count);
        } else {
            setSingleTimeNode(duration);
        }

        Logger.error("ClockIn", "last calc count: " + count);
        //是否需要打卡
        return clockInType == 1 || clockInType == 2;
    }

    public void release() {
        FaceVerifyManager.release();
    }

    /**
     * Created once and reused; each poll goes to handleTimeNode.
     */
    public TimeNodeChecker getTimeNodeChecker() {
        if (timeNodeChecker == null) {
            timeNodeChecker = new TimeNodeChecker() {
                @Override
                public boolean hasPendingNodes(int position) {
                    return handleTimeNode(position);
                }
            };
        }
        return timeNodeChecker;
    }

    // region private method ==========================================================================

    /**
     * 处理播放时间点
     */
    private boolean handleTimeNode(int position) {
        // Once every node has been passed the checker reports false, telling the caller no
        // checkpoints remain.
        if (nodeIndex >= count) {
            return false;
        }

        // With any other type a matched node is still consumed, since checkTimeNode has already
        // advanced nodeIndex; true is returned whether or not a node matched.
        if (checkTimeNode(position)) {
            switch (clockInType) {
                case 1:
                    startClockInWithDialog();
                    break;

                case 2:
                    startFaceClockIn();
                    break;

                default:
                    return true;
            }
        }

        return true;
    }

    /**
     * 弹出对话框
     */
    private void startClockInWithDialog() {
        notifyPrepare();
        // Cancelling the verify dialog ends the clock-in through notifyFinish.
        ClockInDialogs.showVerifyDialog(activity, getDialogListener(), getDialogDismissListener());
    }

    /**
     * 人脸识别
     */
    private void startFaceClockIn() {
        notifyPrepare();
        // The exercise dialog's cancel ends the clock-in, while its success uploads a record with
        // sign type 2.
        ClockInDialogs.showExerciseDialog(activity, getFaceClockInListener());
    }

    private ExerciseListener getFaceClockInListener() {
        if (clockInListener == null) {
            clockInListener = new ExerciseListener() {
                @Override
                public void onCancel() {
                    notifyFinish();
                }

                @Override
                public void onSuccess() {
                    uploadSignRecord(2);
                }
            };
        }
        return clockInListener;
    }

    private CancelListener getDialogListener() {
        if (dialogListener == null) {
            dialogListener = new CancelListener() {
                @Override
                public void onCancel() {
                    notifyFinish();
                }
            };
        }
        return dialogListener;
    }

    private ConfirmListener getDialogDismissListener() {
        if (dialogDismissListener == null) {
            dialogDismissListener = new ConfirmListener() {
                @Override
                public void onConfirm() {
                }
            };
        }
        return dialogDismissListener;
    }

    private void notifyPrepare() {
        if (callback != null) {
            callback.onPrepare();
        }

    }

    private void notifyFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * 检查当前时间点
     */
    private boolean checkTimeNode(int position) {
        // A position matches a node within 1000 ms either side. The search starts at nodeIndex and
        // can skip ahead: at 60500 with nodes {30000, 60000}, node 60000 matches and nodeIndex
        // becomes 2, so 30000 is never clocked.
        int thresholdValue = 1000;
        int tempCalcTime;
        boolean checkPass = false;
        int[] tempNode = timeNodes;
        int tempCount = count;
        for (int i = nodeIndex; i < tempCount; i++) {
            tempCalcTime = Math.abs(position - tempNode[i]);
            if (tempCalcTime < thresholdValue) {
                checkPass = true;
                nodeIndex = i + 1;
                break;
            }
        }
        if (!checkPass) {
            Logger.error("ClockIn", "compareTimeNode: " + position);
        }

        return checkPass;
    }

    /**
     * 上传签到记录
     */
    private void uploadSignRecord(int type) {
        // The callback hears of the submission even when no params provider is set and nothing is
        // uploaded.
        if (callback != null) {
            callback.onSignSubmit();
        }

        if (paramsProvider == null) {
            return;
        }

        EntityBean params = paramsProvider.getParams();
        params.set("signtype", type);
        SignRecordUploader.insertSignRecord(params);
    }

    /**
     * Nodes sit every totalTime/(count+1) ms unless that gap is under minTime minutes; then the
     * gap becomes minTime minutes and count is recomputed. Example: 1800000 ms, count 5, minTime
     * 10: step 300000 < 600000, remainder 0 is not above 360000, so count = 3 - 1 = 2 with nodes
     * at 600000 and 1200000.
     */
    private void calcTimeNodes(int totalTime, int count) {
        int lastStep = totalTime / (count + 1);
        int threshold = minTime * 60 * 1000;
        if (lastStep < threshold) {
            // Drops the slot at totalTime/threshold*threshold when it would lie within the last
            // fifth of the video.
            if ((totalTime % threshold) > totalTime * 0.2) {
                this.count = totalTime / threshold;
            } else {
                this.count = totalTime / threshold - 1;
            }
            lastStep = threshold;
        }

        // Count can reach 0 here, e.g. 360000 ms with minTime 10 gives 360000/600000 = 0, and then
        // handleTimeNode returns false at once.
        timeNodes = new int[this.count];
        for (int i = 0; i < this.count; i++) {
            timeNodes[i] = lastStep * (i + 1);
        }
    }

    private void setSingleTimeNode(int duration) {
        count = 1;
        timeNodes = new int[count];
        // One node at half the duration, e.g. 120000 ms for a four-minute video.
        timeNodes[0] = duration / 2;
    }

    // endregion private method =======================================================================

    public void setParamsProvider(ClockInParamsProvider paramsProvider) {
        this.paramsProvider = paramsProvider;
    }

    public void setCallback(ClockInCallback callback) {
        this.callback = callback;
    }
}
