// Stand-in for the IDE's built-in browser: told when a page has been loaded.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public abstract class CefLoadHandlerAdapter {
    public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
    }
}
