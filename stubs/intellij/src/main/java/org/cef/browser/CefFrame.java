// Stand-in for the IDE's built-in browser: a frame of a page (only main frames are loaded here).
package org.cef.browser;

public interface CefFrame {
    boolean isMain();
}
