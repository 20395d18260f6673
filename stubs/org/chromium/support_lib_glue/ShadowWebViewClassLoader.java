/*
 * Stand-in for the host's part of the system WebView under Robolectric: a shadow of WebView,
 * named in robolectric.properties, that keeps ShadowWebView's behaviour and answers
 * getWebViewClassLoader() with the loader of the glue stand-in beside it, where Robolectric
 * answers null.
 */
package org.chromium.support_lib_glue;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowWebViewClassLoader extends ShadowWebView {
    @Implementation
    protected static ClassLoader getWebViewClassLoader() {
        return SupportLibReflectionUtil.class.getClassLoader();
    }
}
