/*
 * Shows the arithmetic exercise dialog and solves the question it displays. It first submits a
 * wrong answer, which must keep the dialog open and clear the field. Then it submits the right
 * one, which must close the dialog and call onSuccess once and onCancel never.
 */
package com.quarador.android.clockin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.quarador.android.clockin.exercise.ExerciseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClockInDialogsTest {

    @Test
    public void exerciseDialogAcceptsOnlyTheRightAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] calls = new int[2];
        ClockInDialogs.showExerciseDialog(activity, new ExerciseDialog.ExerciseListener() {
            @Override public void onSuccess() { calls[0]++; }
            @Override public void onCancel() { calls[1]++; }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The question reads "a op b" with single spaces: "7 - 3" splits into [7, -, 3], and any
        // operator other than "+" is treated as a minus.
        String[] q = ((TextView) dialog.findViewById(R.id.tv_exercises)).getText().toString().split(" ");
        int a = Integer.parseInt(q[0]), b = Integer.parseInt(q[2]);
        int answer = "+".equals(q[1]) ? a + b : a - b;
        // A question never asks for a negative result.
        assertTrue(answer >= 0);
        EditText input = dialog.findViewById(R.id.et_answer);

        // One more than the answer is always wrong.
        input.setText(String.valueOf(answer + 1));
        dialog.findViewById(R.id.tv_commit).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("", input.getText().toString());

        input.setText(String.valueOf(answer));
        dialog.findViewById(R.id.tv_commit).performClick();
        // The right answer closes the dialog, calls onSuccess once and does not count as a cancel.
        assertFalse(dialog.isShowing());
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
    }
}
