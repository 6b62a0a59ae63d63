// Stand-in for the IDE's built-in browser: the browser engine, initialized as soon as it exists.
package org.cef;

import java.util.function.Consumer;

public final class CefApp {
    private static CefApp instance;

    public enum CefAppState { INITIALIZED }

    private CefApp() {
    }

    public static synchronized CefApp getInstance() {
        if (instance == null) {
            instance = new CefApp();
        }
        return instance;
    }

    public static synchronized CefApp getInstanceIfAny() {
        return instance;
    }

    /** The engine is initialized once it exists, so the callback is told at once; the flag changes nothing here. */
    public void onInitialization(Consumer<CefAppState> callback, boolean flag) {
        callback.accept(CefAppState.INITIALIZED);
    }
}
