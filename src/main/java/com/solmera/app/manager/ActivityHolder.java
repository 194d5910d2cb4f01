/*
 * Pages add themselves on create and remove themselves on destroy; nothing here synchronizes
 * access.
 */
package com.solmera.app.manager;

import com.solmera.app.QuaradorWeexFatherActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open Weex pages, the newest at index 0.
 */
public final class ActivityHolder {

    public static final List<QuaradorWeexFatherActivity> activities = new ArrayList<>();

    private ActivityHolder() {
    }
}
