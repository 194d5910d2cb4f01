/*
 * Runs JavaScript in a WebView by calling a named function. callFunctionWithCallback builds a
 * "javascript:" call string with an optional escaped string argument, and runScript executes it.
 */
package com.quarador.android.bbt.modulebase.base.web.script;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class WebScripts {

    public interface ScriptCallback extends ValueCallback<String> {
    }

    private static void runScript(WebView view, String scriptCode, ScriptCallback scriptCallback) {
        if(TextUtils.isEmpty(scriptCode)) return;
        // From KitKat on, evaluateJavascript runs the script and passes the result to the
        // callback; on older versions loadUrl runs it and the callback is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (view != null) {
                view.evaluateJavascript(scriptCode, scriptCallback);
            }
        } else {
            if (view != null) {
                view.loadUrl(scriptCode);
            }
        }


    }

    /**
     * The argument is used as a function name called with no arguments: "init" becomes
     * javascript:init().
     */
    public static void evaluate(WebView view, String scriptCode) {
        callFunction(view,scriptCode,null);
    }


    public static void callFunction(WebView view ,String functionName, String params){
        callFunctionWithCallback(view,functionName,params,null);
    }

    public static void callFunctionWithCallback(WebView view ,String functionName, String params,ScriptCallback scriptCallback){
        if(view == null || TextUtils.isEmpty(functionName)) return;

        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(functionName);
        // Null or empty params give fn(). Otherwise backslashes are escaped first, then single
        // quotes, and line breaks become </br>: a'b gives javascript:fn('a\'b').
        if(TextUtils.isEmpty(params))
        sb.append("()");
        else
        sb.append("('").append(params.replace("\\", "\\\\").replace("'", "\\'").replaceAll("(\r\n|\r|\n|\n\r)" , "</br>")).append("')");


        runScript(view,sb.toString(),scriptCallback);



    }

}
