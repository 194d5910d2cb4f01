// Stand-in for codbking's DatePickDialog (not served by any registry), on Android's DatePicker and TimePicker:
// the fields of its DateType, the chosen date shown in the message format, and a confirm button.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The fields are chosen with Android's own DatePicker and TimePicker widgets, which are added to a
 * plain vertical layout, unlike the library's dialog, which uses its own scrolling wheel views.
 */
public class DatePickDialog extends Dialog {

    private final Calendar calendar = Calendar.getInstance();
    private int yearLimit = 10;
    private DateType type = DateType.TYPE_YMDHM;
    private String messageFormat = "yyyy-MM-dd HH:mm";
    private OnChangeLisener changeListener;
    private OnSureLisener sureListener;
    private TextView message;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeLisener(OnChangeLisener listener) {
        changeListener = listener;
    }

    public void setOnSureLisener(OnSureLisener listener) {
        sureListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        message = new TextView(getContext());
        content.addView(message);
        if (type != DateType.TYPE_HM) {
            DatePicker date = new DatePicker(getContext());
            Calendar limit = Calendar.getInstance();
            limit.add(Calendar.YEAR, -yearLimit);
            date.setMinDate(limit.getTimeInMillis());
            limit.add(Calendar.YEAR, 2 * yearLimit);
            date.setMaxDate(limit.getTimeInMillis());
            date.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int month, int day) {
                            calendar.set(year, month, day);
                            changed();
                        }
                    });
            content.addView(date);
        }
        if (type != DateType.TYPE_YMD) {
            TimePicker time = new TimePicker(getContext());
            time.setIs24HourView(true);
            time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hour, int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    changed();
                }
            });
            content.addView(time);
        }
        Button sure = new Button(getContext());
        sure.setText("确定");
        sure.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
                if (sureListener != null) {
                    sureListener.onSure(calendar.getTime());
                }
            }
        });
        content.addView(sure);
        setContentView(content);
        message.setText(new SimpleDateFormat(messageFormat, Locale.getDefault()).format(calendar.getTime()));
    }

    private void changed() {
        message.setText(new SimpleDateFormat(messageFormat, Locale.getDefault()).format(calendar.getTime()));
        if (changeListener != null) {
            changeListener.onChanged(calendar.getTime());
        }
    }
}
