// Stand-in for codbking's date picker: told each date the user turns to.
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {

    void onChanged(Date date);
}
