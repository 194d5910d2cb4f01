/*
 * Shows a full-screen dialog with a dimmed backdrop. At its foot sit a bar with cancel,
 * current-value and confirm controls, and below the bar a StandardWheelView padded with two blank
 * rows at each end. Each settled wheel choice arrives through WheelSelectionListener, which
 * updates the bar text and selectedValue. Confirm hands selectedValue to the ConfirmListener and
 * cancels the dialog. The wheel shows nothing until setItems is given a non-empty list.
 */
package com.solmera.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FrameworkConfig;
import com.quarador.longriseweexlibrary.R;

import java.util.List;

public class WheelPickerDialog extends Dialog {
    private TextView selectedText;
    private StandardWheelView wheelView;
    /**
     * Index into the list given to setItems. It starts at 0, matching the first item that setItems
     * puts in the bar.
     */
    private int selectedValue = 0;
    private ConfirmListener confirmListener;

    public WheelPickerDialog(Context context){
        super(context, R.style.framework_quarador_alertdialog);
        this.buildLayout(context);
    }

    private int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    private void buildLayout(Context context){
        LinearLayout vContainer = new LinearLayout(context);
        vContainer.setGravity(Gravity.BOTTOM);
        // Tapping the dimmed area cancels the dialog; the wheel and both buttons handle their own
        // touches.
        vContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WheelPickerDialog.this.cancel();
            }
        });
        vContainer.setBackgroundColor(Color.parseColor("#88000000"));
        vContainer.setOrientation(LinearLayout.VERTICAL);

        // One 47 dp size serves as the bar height and as both square buttons' width and height.
        int buttonWidth = this.dipToPx(context, 47);

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setBackgroundColor(Color.WHITE);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        vContainer.addView(buttonBar, LinearLayout.LayoutParams.MATCH_PARENT, buttonWidth);

        TextView cancelButton = new TextView(context);
        cancelButton.setText("取消");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextSize(FrameworkConfig.getInstance().contentTextSize);
        cancelButton.setTextColor(Color.parseColor("#444444"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WheelPickerDialog.this.cancel();
            }
        });
        buttonBar.addView(cancelButton, buttonWidth, buttonWidth);

        selectedText = new TextView(context);
        selectedText.setText("");
        selectedText.setGravity(Gravity.CENTER);
        selectedText.setTextSize(FrameworkConfig.getInstance().titleTextSize);
        selectedText.setTextColor(Color.parseColor("#333333"));

        LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        // Weight 1 gives the title whatever width remains between the two fixed buttons.
        vLayoutParams.weight = 1;
        buttonBar.addView(selectedText, vLayoutParams);

        TextView confirmButton = new TextView(context);
        confirmButton.setText("确定");
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(FrameworkConfig.getInstance().contentTextSize);

        int blue = Color.parseColor("#2296E7");
        confirmButton.setTextColor(blue);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != confirmListener){
                    // selectedValue is reported even if the wheel never moved. The dialog then
                    // cancels, so any cancel listener also runs after a confirm.
                    confirmListener.onConfirm(selectedValue);
                }

                WheelPickerDialog.this.cancel();
            }
        });
        buttonBar.addView(confirmButton, buttonWidth, buttonWidth);

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#DADADA"));
        vContainer.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, this.dipToPx(context, 1));

        this.wheelView = new StandardWheelView(context);
        // Offset 2 means five visible rows. WheelSelectionListener subtracts the same 2, so the
        // two values must change together.
        this.wheelView.setOffset(2);
        this.wheelView.setOnWheelViewListener(new WheelSelectionListener());
        // The 210 dp height lasts only until the wheel's first setItems, which replaces it with
        // row height times five.
        LinearLayout.LayoutParams vLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.dipToPx(context, 210));
        vContainer.addView(this.wheelView, vLayoutParams2);
        this.wheelView.setBackgroundColor(Color.WHITE);

        // The content fills the screen so bottom gravity can place the bar and wheel at its foot.
        // A null context gives -1, the value of MATCH_PARENT.
        LinearLayout.LayoutParams vLayoutParams3 = new LinearLayout.LayoutParams(this.getScreenWidth(context), this.getScreenHeight(context));
        this.setContentView(vContainer, vLayoutParams3);
    }

    private int getScreenWidth(Context context){
        if(null == context){
            return -1;
        }
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight(Context context){
        if(null == context){
            return -1;
        }
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    public void setConfirmListener(ConfirmListener confirmListener){
        this.confirmListener = confirmListener;
    }

    public void setItems(List<String> items){
        // Null or empty input hides the wheel while keeping its space, and leaves the bar text and
        // the earlier items as they were.
        if(null == items || 0 >= items.size()){
            if(null != this.wheelView){
                this.wheelView.setVisibility(View.INVISIBLE);
            }

            return;
        }

        if(null != this.selectedText){
            // The bar shows the first item up front, because the wheel reports nothing until a
            // scroll settles.
            String firstItem = items.get(0);
            if(null != firstItem){
                this.selectedText.setText(firstItem);
            }
        }

        if(null != this.wheelView){
            this.wheelView.setItems(items);
            this.wheelView.setVisibility(View.VISIBLE);
        }
    }

    public static interface ConfirmListener{
        public void onConfirm(int index);
    }

    /**
     * Receives padded indices from the wheel. sItem is already the visible string, so it goes
     * straight to the bar.
     */
    private class WheelSelectionListener  extends StandardWheelView.WheelViewListener{
        @Override
        public void onItemSelected(StandardWheelView stdwheelview, int i, String sItem){
            if(null != selectedText){
                selectedText.setText(sItem);
            }
            // the wheel's offset of 2 padding entries sits before the real items
            selectedValue = i - 2;
        }
    }
}
