/*
 * A LinearLayout that only holds settings for a switch button: label text, colors, text size and
 * offsets, line width, two id strings, an event code and several flags. Every member here is a
 * plain getter or setter, and no drawing, measuring or click handling in this class reads them.
 * Whatever effect these values have is decided by the code that reads them through the getters.
 */
package com.quarador.android;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SwitchButtonLayout extends LinearLayout
{
    /**
     * Separate from switchBtnId: each has its own getter and setter pair, so setting one leaves
     * the other unchanged.
     */
    private String switchButtonId = null;
    private int textColor = 0;
    private int selectedTextColor = 0;
    /**
     * Text size used until setTextSize is called; this class attaches no unit to it and resizes
     * nothing.
     */
    private float textSize = 22;
    private int textX = 0;
    private int textY = 0;
    private int textTop = 0;
    private int lineWidth = 0;
    private String switchBtnId = null;
    private boolean xZ = false;
    /**
     * Returned by getSwitchEvent until setSwitchEvent stores another value.
     */
    private int switchEvent = -99;
    private boolean mutilClick = false;
    private boolean canSelected = true;
    
    private String text;
    /**
     * Both view references stay null until their setters are called, and their getters return null
     * before that.
     */
    private View selectViewByTitleDoc = null;
    private View selectTextViewByTitleDoc = null;
    
    /**
     * Only a Context constructor exists, so every property starts at its field default and must be
     * set through the setters.
     */
    public SwitchButtonLayout(Context context)
    {
        super(context);
    }
    
    public int getLineWidth()
    {
        return lineWidth;
    }
    
    public boolean getMutilClick()
    {
        return mutilClick;
    }
    
    public View getSelectTextViewByTitleDoc()
    {
        return selectTextViewByTitleDoc;
    }
    
    public View getSelectViewByTitleDoc()
    {
        return selectViewByTitleDoc;
    }
    
    public int getSelectedTextColor()
    {
        return selectedTextColor;
    }
    
    public String getSwitchBtnID()
    {
        return switchBtnId;
    }
    
    public String getSwitchButtonId()
    {
        return switchButtonId;
    }
    
    public int getSwitchEvent()
    {
        return switchEvent;
    }
    
    public String getText()
    {
        return text;
    }
    
    public int getTextColor()
    {
        return textColor;
    }
    
    public float getTextSize()
    {
        return textSize;
    }
    
    public int getTextTop()
    {
        return textTop;
    }
    
    public int getTextX()
    {
        return textX;
    }
    
    public int getTextY()
    {
        return textY;
    }
    
    public boolean getXZ()
    {
        return xZ;
    }
    
    public void setCanSelected(boolean canSelected)
    {
        this.canSelected = canSelected;
    }
    
    public void setLineWidth(int lineWidth)
    {
        this.lineWidth = lineWidth;
    }
    
    public void setMutilClick(boolean mutilClick)
    {
        this.mutilClick = mutilClick;
    }
    
    public void setSelectTextViewByTitleDoc(View selectTextViewByTitleDoc)
    {
        this.selectTextViewByTitleDoc = selectTextViewByTitleDoc;
    }
    
    public void setSelectViewByTitleDoc(View selectViewByTitleDoc)
    {
        this.selectViewByTitleDoc = selectViewByTitleDoc;
    }
    
    public void setSelectedTextColor(int selectedTextColor)
    {
        this.selectedTextColor = selectedTextColor;
    }
    
    /**
     * Writes switchBtnId, not switchButtonId, despite the similar name.
     */
    public void setSwitchBtnID(String switchBtnId)
    {
        this.switchBtnId = switchBtnId;
    }
    
    public void setSwitchButtonId(String switchButtonId)
    {
        this.switchButtonId = switchButtonId;
    }
    
    public void setSwitchEvent(int switchEvent)
    {
        this.switchEvent = switchEvent;
    }
    
    public void setText(String text)
    {
        this.text = text;
    }
    
    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }
    
    /**
     * Stores the value only; no child view is resized by this call.
     */
    public void setTextSize(float textSize)
    {
        this.textSize = textSize;
    }
    
    public void setTextTop(int textTop)
    {
        this.textTop = textTop;
    }
    
    public void setTextX(int textX)
    {
        this.textX = textX;
    }
    
    public void setTextY(int textY)
    {
        this.textY = textY;
    }
    
    public void setXZ(boolean xZ)
    {
        this.xZ = xZ;
    }
}
