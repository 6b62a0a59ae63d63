// Stand-in for the IDE's built-in browser: always available, started once a browser or the engine exists.
package com.intellij.ui.jcef;

import org.cef.CefApp;

public final class JBCefApp {
    private JBCefApp() {
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isStarted() {
        return CefApp.getInstanceIfAny() != null;
    }
}
