/*
 * Stand-in for the system WebView's support-library glue, which Robolectric's host lacks.
 * androidx.webkit looks this class up through WebView.getWebViewClassLoader() (answered by
 * ShadowSystemWebView beside it) and asks it for the features it supports and for a
 * converter from WebSettings to their support-library settings. It supports algorithmic
 * darkening alone and keeps, per WebSettings, what is set.
 */
package org.chromium.support_lib_glue;

import android.webkit.WebSettings;
import java.lang.reflect.InvocationHandler;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class SupportLibReflectionUtil {
    private static final Map<WebSettings, InvocationHandler> SETTINGS = new WeakHashMap<>();

    private SupportLibReflectionUtil() {}

    public static InvocationHandler createWebViewProviderFactory() {
        InvocationHandler converter = (proxy, method, args) -> {
            if (!method.getName().equals("convertSettings")) {
                throw new UnsupportedOperationException(method.getName());
            }
            return SETTINGS.computeIfAbsent((WebSettings) args[0], settings -> settingsHandler());
        };
        return (proxy, method, args) -> {
            switch (method.getName()) {
                case "getSupportedFeatures":
                    return new String[] {"ALGORITHMIC_DARKENING"};
                case "getWebkitToCompatConverter":
                    return converter;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        };
    }

    /** Keeps each setX(value) and answers it to getX() or isX(). */
    private static InvocationHandler settingsHandler() {
        Map<String, Object> values = new HashMap<>();
        return (proxy, method, args) -> {
            String name = method.getName();
            if (name.startsWith("set")) {
                values.put(name.substring(3), args[0]);
                return null;
            }
            return values.get(name.substring(name.startsWith("is") ? 2 : 3));
        };
    }
}
