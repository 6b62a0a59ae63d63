// Stand-in for the IDE's built-in browser: the engine side of a browser.
package org.cef.browser;

public interface CefBrowser {
    /** The URL of the last page loaded, or null before the first load. */
    String getURL();

    void executeJavaScript(String code, String url, int line);
}
