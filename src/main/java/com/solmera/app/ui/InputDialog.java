/*
 * Builds a modal text-entry dialog in code. It stacks a rounded white panel holding a centred
 * title, a grey rule, an editable field prefilled with the message, and an optional row of
 * buttons. Each button's tag holds its position in the varargs array. A click reads that tag,
 * passes it with the field's current text to the listener set through setInputListener, and then
 * dismisses the dialog. The listener may be attached any time after construction, because the
 * click handler reads both the listener and the text at click time.
 */
package com.solmera.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quarador.android.FrameworkConfig;
import com.quarador.android.util.FileUtils;
import com.quarador.android.widget.LLinearLayoutView;
import com.quarador.longriseweexlibrary.R;

public class InputDialog extends Dialog {
    private LTextViewBg titleView;
    private EditText inputField;
    private View divider;
    private LLinearLayoutView buttonRow;
    private InputConfirmListener listener;

    /**
     * The content is built during construction, so every view exists before a caller can reach
     * setInputListener or show. Every vButtons entry must be a String or null, since each one is
     * cast.
     */
    public InputDialog(Context context, String vTitle, String vMessage, String vHint, Object... vButtons){
        super(context, R.style.framework_quarador_alertdialog);
        buildContent(context, vTitle, vMessage, vHint, vButtons);
    }

    public void buildContent(Context context, String vTitle, String vMessage, String vHint, Object... vButtons){
        // One corner radius is shared by the container, the first four radius entries of the title
        // and the last four of the button row, so their curves match the panel's outline.
        float vConnerRadius = FileUtils.dip2px(context, 10.0F);
        int vTransType = Color.parseColor("#ffffff");

        LLinearLayoutView vContainer = new LLinearLayoutView(context);

        vContainer.setStateBackground(vTransType, vTransType, vTransType, vTransType, vTransType, vConnerRadius, 0, vTransType);
        vContainer.setOrientation(LinearLayout.VERTICAL);

        int vPadding = FileUtils.dip2px(context, 12.0F);

        titleView = new LTextViewBg(context);
        titleView.setPadding(0, vPadding, 0, vPadding);
        titleView.setText(vTitle);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFF000000);
        titleView.setTextSize(FrameworkConfig.getInstance().titleTextSize);
        titleView.setStateBackgroundRadii(vTransType, vTransType, vTransType, vTransType, vTransType,
                new float[]{vConnerRadius, vConnerRadius, vConnerRadius, vConnerRadius, 0, 0, 0, 0}, 0, vTransType);
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vContainer.addView(titleView, vParams);


        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#DADADA"));
        vContainer.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, FileUtils.dip2px(context, 1.0F));

        inputField = new EditText(context);
        inputField.setText(vMessage);
        inputField.setHint(vHint);
        inputField.setHintTextColor(0xFF000000);
        inputField.setTextSize(FrameworkConfig.getInstance().contentTextSize);
        inputField.setTextColor(Color.BLACK);
        inputField.setMinHeight(FileUtils.dip2px(context, 105.0F));
        inputField.setPadding(vPadding, vPadding, vPadding, vPadding);
        inputField.setBackgroundColor(Color.parseColor("#00000000"));
        vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vContainer.addView(inputField, vParams);

        // With null or zero buttons no row is added, and nothing in this class calls dismiss, so
        // closing depends on the dialog's own cancel handling.
        if(null != vButtons && 0 < vButtons.length) {
            buttonRow = new LLinearLayoutView(context);
            int vLightGrey = Color.parseColor("#DADADA");
            buttonRow.setStateBackgroundRadii(vLightGrey, vLightGrey, vLightGrey, vLightGrey, vLightGrey,
                    new float[]{0, 0, 0, 0, vConnerRadius, vConnerRadius, vConnerRadius, vConnerRadius}, 0, vLightGrey);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow.setPadding(0, FileUtils.dip2px(context, 1.0F), 0, 0);
            vContainer.addView(buttonRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            int vWhite = Color.parseColor("#ffffff");

            for(int i=0; i<vButtons.length; i++){
                // A non-String entry throws ClassCastException here. A null or empty entry skips
                // its slot without shifting the indices of later buttons.
                String vButtonText = (String)vButtons[i];
                if(null == vButtonText || vButtonText.isEmpty()){
                    continue;
                }

                LTextViewBg vButton = new LTextViewBg(context);
                // The tag keeps the raw array index, so for {"OK", null, "Cancel"} the Cancel
                // button reports 2, not 1.
                vButton.setTag(i);

                vButton.setText(vButtonText);
                vButton.setGravity(Gravity.CENTER);
                vButton.setTextColor(0xFF000000);
                vButton.setTextSize(FrameworkConfig.getInstance().contentTextSize);

                vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, FileUtils.dip2px(context, 40.0F));
                // Weight 1 on every button shares the row's spare width among them. The 1-unit
                // left margin on later buttons and the row's 1-unit top padding leave thin gaps
                // where the row, not the white buttons, is drawn.
                vParams.weight = 1.0f;
                if(0 != i){
                    vParams.leftMargin = FileUtils.dip2px(context, 1.0F);
                }

                // Radii follow the position in vButtons, not the count of buttons actually shown.
                // A lone button takes all four last entries, the first of several takes the final
                // pair, the last takes the pair before it, and middle buttons get zeros.
                float[] vRadiis = null;
                if(1 == vButtons.length){
                    if(0 == i){
                        vRadiis = new float[]{0, 0, 0, 0, vConnerRadius, vConnerRadius, vConnerRadius, vConnerRadius};
                    }
                }else{
                    if(0 == i){
                        vRadiis = new float[]{0, 0, 0, 0, 0, 0, vConnerRadius, vConnerRadius};
                    }else if((vButtons.length-1) == i){
                        vRadiis = new float[]{0, 0, 0, 0, vConnerRadius, vConnerRadius, 0, 0};
                    }else{
                        vRadiis = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
                    }
                }

                vButton.setStateBackgroundRadii(vWhite, vWhite, vWhite, vWhite, vWhite, vRadiis, 0, vWhite);
                buttonRow.addView(vButton, vParams);
                vButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null == v){
                            return;
                        }

                        // A missing tag skips the callback but the dialog is still dismissed.
                        Integer vIndex = (Integer)v.getTag();
                        if(null != vIndex){
                            int vIndexE = vIndex;
                            if(null != listener){
                                listener.onInputConfirmed(InputDialog.this, vIndexE, InputDialog.this.inputField.getText().toString());
                            }
                        }

                        InputDialog.this.dismiss();
                    }
                });
            }
        }


        // The panel width is 70% of the screen width, truncated to an int: 1080 gives 756.
        LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams((int)((FileUtils.getScreenWidth(context)*0.7)), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(vContainer, vLayoutParams);
    }

    /**
     * Passing null stops callbacks, while the buttons still dismiss the dialog.
     */
    public void setInputListener(InputConfirmListener listener){
        this.listener = listener;
    }

    public static interface InputConfirmListener{
        public void onInputConfirmed(Dialog dialog, int index, String message);
    }
}
