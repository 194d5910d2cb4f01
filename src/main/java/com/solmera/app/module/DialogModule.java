/*
 * Lets Weex scripts open native modal dialogs: a message dialog, a text-input dialog and a wheel
 * picker over a list of strings. The shorter overloads fill the missing button labels and type
 * with null and delegate to the fullest version. The button the user presses reaches JS as a
 * decimal string under "index". The input dialog's reply also carries the entered text, and the
 * picker's reply carries a "code".
 */
package com.solmera.app.module;

import android.app.Dialog;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.ui.InputDialog;
import com.solmera.app.ui.MessageDialog;
import com.solmera.app.ui.WheelPickerDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogModule extends WXModule {

    /**
     * Shows a message dialog with only the default confirm button, since ok and no are both passed
     * as null.
     */
    @JSMethod(uiThread = true)
    public void showDialogWithTitle(String title, String type, String content, JSCallback callback) {
        showDialogWithTitle(title, type, content, null, null, callback);
    }

    @JSMethod(uiThread = true)
    public void showDialogWithTitle(String title, String type, String content, String ok, JSCallback callback) {
        showDialogWithTitle(title, type, content, ok, null, callback);
    }

    @JSMethod(uiThread = true)
    public void showDialogWithTitle(String title, String type, String content, String ok, String no, final JSCallback callback) {
        // With no content nothing is shown and the callback is never invoked, so the script gets
        // no reply.
        if (content == null || content.isEmpty())
            return;

        MessageDialog dialog;

        // A non-empty no label wins and gives a two-button dialog. Otherwise a non-empty ok gives
        // one button with that label, and with neither, a single button carries the fixed default
        // label. The type argument plays no part in the choice.
        if (no != null && !no.isEmpty()) {
            dialog = new MessageDialog(mWXSDKInstance.getContext(), title, content, ok, no);
        } else if (ok != null && !ok.isEmpty()) {
            dialog = new MessageDialog(mWXSDKInstance.getContext(), title, content, ok);
        } else {
            dialog = new MessageDialog(mWXSDKInstance.getContext(), title, content, "确定");
        }
        // Centering the message is the only difference from showDialogWithTitleNoCenter.
        dialog.centerMessage();
        dialog.setButtonListener(new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(Dialog dialog, int index) {
                if (callback != null) {
                    Map<String, String> map = new HashMap<>();
                    // The index comes from MessageDialog and is sent as a string, so index 1
                    // arrives as "1".
                    map.put("index", index + "");

                    callback.invoke(map);
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the same dialogs as showDialogWithTitle, with the same button rules and reply, but
     * leaves the message at its default alignment.
     */
    @JSMethod(uiThread = true)
    public void showDialogWithTitleNoCenter(String title, String type, String content, String ok, String no, final JSCallback callback) {
        if (content == null || content.isEmpty())
            return;

        MessageDialog dialog;

        if (no != null && !no.isEmpty()) {
            dialog = new MessageDialog(mWXSDKInstance.getContext(), title, content, ok, no);
        } else if (ok != null && !ok.isEmpty()) {
            dialog = new MessageDialog(mWXSDKInstance.getContext(), title, content, ok);
        } else {
            dialog = new MessageDialog(mWXSDKInstance.getContext(), title, content, "确定");
        }

        dialog.setButtonListener(new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(Dialog dialog, int index) {
                if (callback != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("index", index + "");

                    callback.invoke(map);
                }
            }
        });
        dialog.show();
    }

    @JSMethod(uiThread = true)
    public void showEditTextDialogWithTitle(String title, String hint, String content, JSCallback callback) {
        showEditTextDialogWithTitle(title, hint, content, null, null, callback);
    }

    /**
     * The content argument moves into the content slot of the seven-argument overload, and type
     * and no become null.
     */
    @JSMethod(uiThread = true)
    public void showEditTextDialogWithTitle(String title, String hint, String content, String ok, JSCallback callback) {
        showEditTextDialogWithTitle(title, hint, null, content, ok, null, callback);
    }

    @JSMethod(uiThread = true)
    public void showEditTextDialogWithTitle(String title, String hint, String content, String ok, String no, JSCallback callback) {
        showEditTextDialogWithTitle(title, hint, null, content, ok, no, callback);
    }

    @JSMethod(uiThread = true)
    public void showEditTextDialogWithTitle(String title, String hint, String type, String content, String ok, String no, final JSCallback callback) {
        // An empty or null content again means no dialog and no reply.
        if (content == null || content.isEmpty())
            return;

        InputDialog dialog;

        if (no != null && !no.isEmpty()) {
            // InputDialog takes content before hint, the reverse of this method's parameter order.
            dialog = new InputDialog(mWXSDKInstance.getContext(), title, content, hint, ok, no);
        } else if (ok != null && !ok.isEmpty()) {
            dialog = new InputDialog(mWXSDKInstance.getContext(), title, content, hint, ok);
        } else {
            dialog = new InputDialog(mWXSDKInstance.getContext(), title, content, hint, "确定");
        }
        dialog.setInputListener(new InputDialog.InputConfirmListener() {
            @Override
            public void onInputConfirmed(Dialog dialog, int index, String str) {
                if (callback != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("index", index + "");
                    // The reply pairs the pressed button index with the text the dialog hands
                    // back.
                    map.put("message", str);

                    callback.invoke(map);
                }
            }
        });
        dialog.show();
    }

    /**
     * One result map is created up front and captured by the listener, so a confirmation and the
     * exception path both fill and send the same object.
     */
    @JSMethod(uiThread = true)
    public void showPullDownDialog(final List<String> items, final JSCallback callback) {
        final Map<String, String> result = new HashMap<>();
        try {
            WheelPickerDialog dialog = new WheelPickerDialog(mWXSDKInstance.getContext());
            dialog.setConfirmListener(new WheelPickerDialog.ConfirmListener() {
                @Override
                public void onConfirm(int paramInt) {
                    // A confirmed position outside the list is dropped without any reply. With
                    // items ["a","b"], position 1 sends {"code":"0","index":"1"}, while position 2
                    // sends nothing.
                    if (paramInt < 0 || paramInt >= items.size()) return;

                    result.put("code", "0");
                    result.put("index", String.valueOf(paramInt));
                    callback.invoke(result);
                }
            });

            dialog.setItems(items);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            result.put("code", "-1");
            callback.invoke(result);
        }
    }
}
