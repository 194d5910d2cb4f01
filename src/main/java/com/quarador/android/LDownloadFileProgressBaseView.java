/*
 * Abstract LinearLayout for showing one file download: subclasses supply its name, URL and file
 * path, and accept a status flag and speed text from the caller.
 */
package com.quarador.android;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class LDownloadFileProgressBaseView extends LinearLayout
{
	private Context context = null;
	
	public LDownloadFileProgressBaseView(Context context) {
		super(context);
		this.context = context;
	}
	
	public abstract String getName();
	public abstract String getUrl();
	public abstract String getFilePath();
	public abstract void setStatus(int downLoadFlag);
	public abstract void setSpeed(String speed);
}
