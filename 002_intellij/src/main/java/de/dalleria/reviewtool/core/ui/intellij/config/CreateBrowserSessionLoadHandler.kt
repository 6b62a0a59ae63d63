/*
 * Puts the URL of each finished main-frame load in the embedded Chromium browser into a shared
 * blocking queue. Another thread can then wait on or poll that queue to follow navigation;
 * subframe loads and null browsers, frames or URLs are dropped.
 */
package de.dalleria.reviewtool.core.ui.intellij.config

import java.util.concurrent.LinkedBlockingQueue

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandlerAdapter

/**
 * Queues the URL of every completed main-frame load.
 */
internal class CreateBrowserSessionLoadHandler(
    private val loadEvents: LinkedBlockingQueue<String>,
) : CefLoadHandlerAdapter() {
    override fun onLoadEnd(browser: CefBrowser?, frame: CefFrame?, httpStatusCode: Int) {
        if (browser == null || frame == null || !frame.isMain) {
            return
        }

        val loadedUrl = browser.url ?: return
        this.loadEvents.offer(loadedUrl)
    }
}
