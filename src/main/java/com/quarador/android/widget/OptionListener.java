package com.quarador.android.widget;

/**
 * What an AbstractOptions reports to; LTreeView is one.
 */
public interface OptionListener {
}
