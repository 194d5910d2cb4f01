/*
 * Shows an addition or subtraction of two random numbers below 20 and checks the typed answer when
 * the commit button is tapped. A correct answer dismisses the dialog and calls onSuccess. A wrong
 * one clears the input and shows a toast. Back dismisses the dialog and calls onCancel, and
 * touching outside is disabled.
 */
package com.quarador.android.clockin.exercise;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.base.BaseDialog;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.clockin.R;

import java.util.Random;

/**
 * <pre>
 *     desc   : 加密题弹框
 * </pre>
 */
public final class ExerciseDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Index 0 is addition and index 1 is subtraction; the same index drives maxOperand, minOperand
     * and computeResult.
     */
    private final String[] OPERATORS = {" + ", " - "};

    private final Random random = new Random();
    private int expectedAnswer;
    private EditText answerInput;
    private TextView questionView;
    private View commitButton;
    private ExerciseListener listener;

    public ExerciseDialog(@NonNull Context context) {
        super(context, R.style.ModuleBase_Dialog_VideoList_Style);
    }

    /**
     * For subtraction the larger operand goes first so the answer is never negative; for addition
     * the order is kept as drawn.
     */
    private int maxOperand(int index, int a, int b) {
        if (index == 1) {
            return a > b ? a : b;
        } else {
            return a;
        }
    }

    private int minOperand(int index, int a, int b) {
        if (index == 1) {
            return a > b ? b : a;
        } else {
            return a;
        }
    }

    private int computeResult(int index, int a, int b) {
        if (index == 1) { // calculate minus
            return a - b;
        } else { // calculate plus
            return a + b;
        }
    }

    /**
     * 校验答案
     */
    private void checkAnswer() {
        // The trimmed input is compared as text with the decimal answer, so " 7 " matches 7 but
        // "07" does not.
        if (TextUtils.equals(answerInput.getText().toString().trim(), "" + expectedAnswer)) {
            dismiss();
            if (null != listener) {
                listener.onSuccess();
            }
        } else {
            // A wrong answer only clears the input; the question stays the same until the dialog
            // is built again.
            answerInput.setText("");
            ToastUtils.showText("呀哦，答错了哟");
        }
    }

    private void generateQuestion() {
        // Operands range from 0 to 19. For example, a=5, b=12 and index 1 give "12 - 5 = " with
        // answer 7, while index 0 gives "5 + 12 = " with answer 17.
        int a = random.nextInt(20);
        int b = random.nextInt(20);
        int index = random.nextInt(2);
        String operator = OPERATORS[index];
        int opA = maxOperand(index, a, b);
        int opB = minOperand(index, a, b);
        String question = opA + operator + opB + " = ";
        questionView.setText(question);
        expectedAnswer = computeResult(index, opA, opB);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.moduleclockin_dialog_do_exercises;
    }

    @Override
    public void initView() {
        questionView = findViewById(R.id.tv_exercises);
        answerInput = findViewById(R.id.et_answer);
        commitButton = findViewById(R.id.tv_commit);
        // The question needs questionView, so it is generated here after the views are looked up.
        generateQuestion();
    }

    /**
     * @param listener 监听
     */
    public void setListener(final ExerciseListener listener) {
        this.listener = listener;
    }

    @Override
    public void initData() {
        commitButton.setOnClickListener(this);
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_commit) {
            checkAnswer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back is consumed by returning true, after the dialog is dismissed and onCancel is
        // reported.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            if (null != listener) {
                listener.onCancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 签到加密题的回调监听接口
     */
    public interface ExerciseListener {
        /**
         * 答题正确
         */
        void onSuccess();

        /**
         * 取消作答
         */
        void onCancel();
    }
}
