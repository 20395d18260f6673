/*
 * Stand-in for the host's part of the system WebView under Robolectric: a shadow of WebView,
 * named in robolectric.properties, that keeps ShadowWebView's behaviour, answers
 * getWebViewClassLoader() with the loader of the glue stand-in beside it (Robolectric answers
 * null), and keeps every script given to the page with the callback last given for it, where
 * ShadowWebView keeps the last script alone.
 */
package org.chromium.support_lib_glue;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowSystemWebView extends ShadowWebView {
    private final Map<String, ValueCallback<String>> evaluatedScripts = new LinkedHashMap<>();

    @Implementation
    protected static ClassLoader getWebViewClassLoader() {
        return SupportLibReflectionUtil.class.getClassLoader();
    }

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        evaluatedScripts.put(script, callback);
        super.evaluateJavascript(script, callback);
    }

    public Map<String, ValueCallback<String>> getEvaluatedScripts() {
        return evaluatedScripts;
    }
}
