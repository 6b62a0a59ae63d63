// Stand-in for the IDE's built-in browser: holds the load handlers of one browser.
package com.intellij.ui.jcef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLoadHandlerAdapter;

public final class JBCefClient {
    private final List<CefLoadHandlerAdapter> loadHandlers = new CopyOnWriteArrayList<>();

    JBCefClient() {
    }

    /** Each browser has a client of its own, so the handler is told about that browser's loads. */
    public void addLoadHandler(CefLoadHandlerAdapter handler, CefBrowser browser) {
        this.loadHandlers.add(handler);
    }

    public void removeLoadHandler(CefLoadHandlerAdapter handler, CefBrowser browser) {
        this.loadHandlers.remove(handler);
    }

    void fireLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
        for (CefLoadHandlerAdapter handler : this.loadHandlers) {
            handler.onLoadEnd(browser, frame, httpStatusCode);
        }
    }
}
