/*
 * Builds a modal message dialog in code. It holds a rounded white panel with a centred title, a
 * grey rule, a read-only text block and an optional row of buttons. Each button carries its index
 * in the varargs array as a tag. A click forwards that index to the listener from
 * setButtonListener, then dismisses the dialog. centerMessage can restyle the text block after
 * construction, because buildContent runs inside the constructor.
 */
package com.solmera.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FrameworkConfig;
import com.quarador.android.util.FileUtils;
import com.quarador.android.widget.LLinearLayoutView;
import com.quarador.longriseweexlibrary.R;

public class MessageDialog extends Dialog {
    private LTextViewBg titleView;
    private TextView messageView;
    private View divider;
    private LLinearLayoutView buttonRow;
    private ButtonClickListener listener;
    /**
     * Every vButtons entry must be a String or null, since each one is cast when its button is
     * built.
     */
    public MessageDialog(Context context, String vTitle, String vMessage, Object... vButtons){
        super(context, R.style.framework_quarador_alertdialog);
        buildContent(context, vTitle, vMessage, vButtons);
    }

    /**
     * Acts on whichever messageView the latest buildContent created; the constructor guarantees
     * there is one.
     */
    public void centerMessage(){
        if(null != this.messageView){
            this.messageView.setGravity(Gravity.CENTER);
        }
    }

    public void buildContent(Context context, String vTitle, String vMessage, Object... vButtons){
        // The same radius shapes the container, the title's first four radius entries and the
        // button row's last four, so their curves line up.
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

        messageView = new TextView(context);
        messageView.setText(vMessage);
        messageView.setTextSize(FrameworkConfig.getInstance().contentTextSize);
        messageView.setTextColor(0xFF000000);
        // The minimum height keeps a short message from shrinking the panel; longer text grows it,
        // because its params wrap content.
        messageView.setMinHeight(FileUtils.dip2px(context, 105.0F));
        messageView.setPadding(vPadding, vPadding, vPadding, vPadding);
        vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vContainer.addView(messageView, vParams);

        // Without buttons no row is added, and no code here dismisses the dialog.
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
                String vButtonText = (String)vButtons[i];
                // A null or empty label skips its slot; later buttons keep their original array
                // index.
                if(null == vButtonText || vButtonText.isEmpty()){
                    continue;
                }

                LTextViewBg vButton = new LTextViewBg(context);
                // The raw array index is stored, so {"Yes", "", "No"} makes No report 2.
                vButton.setTag(i);

                vButton.setText(vButtonText);
                vButton.setGravity(Gravity.CENTER);
                vButton.setTextColor(0xFF000000);
                vButton.setTextSize(FrameworkConfig.getInstance().contentTextSize);

                vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, FileUtils.dip2px(context, 40.0F));
                // Weight 1 splits the spare width among the buttons. The 1-unit left margin on
                // later buttons leaves a thin gap where the row itself shows.
                vParams.weight = 1.0f;
                if(0 != i){
                    vParams.leftMargin = FileUtils.dip2px(context, 1.0F);
                }

                // Radii depend on position in vButtons. A single button gets all four last
                // entries, the first of several gets the final pair, the last gets the pair before
                // it, and middle ones get zeros.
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

                        // Without a tag the listener is skipped, but the dialog still closes.
                        Integer vIndex = (Integer)v.getTag();
                        if(null != vIndex){
                            int vIndexE = vIndex;
                            if(null != listener){
                                listener.onButtonClick(MessageDialog.this, vIndexE);
                            }
                        }

                        MessageDialog.this.dismiss();
                    }
                });
            }
        }


        // 70% of the screen width, truncated: 720 gives 504.
        LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams((int)((FileUtils.getScreenWidth(context)*0.7)), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(vContainer, vLayoutParams);
    }

    public void setButtonListener(ButtonClickListener listener){
        this.listener = listener;
    }

    public static interface ButtonClickListener{
        /**
         * index is the button's position in the constructor's vButtons array, counting skipped
         * entries.
         */
        public void onButtonClick(Dialog dialog, int index);
    }
}
