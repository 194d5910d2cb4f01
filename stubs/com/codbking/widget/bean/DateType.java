// Stand-in for codbking's date picker (not served by any registry): which fields the picker shows.
package com.codbking.widget.bean;

public enum DateType {
    TYPE_YMD, TYPE_HM, TYPE_YMDHM
}
