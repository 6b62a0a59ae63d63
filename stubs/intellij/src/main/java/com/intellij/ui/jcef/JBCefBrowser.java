// Stand-in for the IDE's built-in browser: fetches pages over plain HTTP with the app's cookie store, shows them and
// reports each main-frame load to the load handlers. It runs no JavaScript (a renderer is not rebuilt).
package com.intellij.ui.jcef;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.cef.CefApp;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public class JBCefBrowser {
    private static final JBCefCookieManager COOKIE_MANAGER = new JBCefCookieManager();
    private static final CefFrame MAIN_FRAME = () -> true;
    private static final int MAX_REDIRECTS = 20;

    private final String initialUrl;
    private final JBCefClient client = new JBCefClient();
    private final JEditorPane page = new JEditorPane();
    private final JScrollPane component = new JScrollPane(this.page);
    /** One loader thread per browser, so its loads are reported in the order they were asked for. */
    private final ExecutorService loader = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Browser page loader");
        thread.setDaemon(true);
        return thread;
    });
    private volatile String url;
    private final CefBrowser cefBrowser = new CefBrowser() {
        @Override
        public String getURL() {
            return JBCefBrowser.this.url;
        }

        /** Does nothing: the stand-in has no script engine (a renderer is not rebuilt). */
        @Override
        public void executeJavaScript(String code, String scriptUrl, int line) {
        }
    };

    public JBCefBrowser(String url) {
        this.initialUrl = url;
        this.page.setContentType("text/html");
        this.page.setEditable(false);
        CefApp.getInstance();
    }

    /** Creates the browser now, which loads its start page. */
    public void createImmediately() {
        this.loadURL(this.initialUrl);
    }

    public void loadURL(String url) {
        if (!this.loader.isShutdown()) {
            this.loader.execute(() -> this.load(url));
        }
    }

    public CefBrowser getCefBrowser() {
        return this.cefBrowser;
    }

    public JBCefClient getJbCefClient() {
        return this.client;
    }

    public JBCefCookieManager getJbCefCookieManager() {
        return COOKIE_MANAGER;
    }

    public JComponent getComponent() {
        return this.component;
    }

    public void dispose() {
        this.loader.shutdownNow();
    }

    /** "about:blank" fetches nothing but is still reported; a page that cannot be fetched is shown but not reported. */
    private void load(String url) {
        String html = "";
        int status = 200;
        String current = url;
        try {
            for (int redirects = 0; !current.equals("about:blank"); redirects++) {
                URI uri = URI.create(current);
                HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
                // Redirects are followed here, so that each hop's cookies are stored and sent.
                connection.setInstanceFollowRedirects(false);
                String cookies = COOKIE_MANAGER.cookieHeader(uri);
                if (!cookies.isEmpty()) {
                    connection.setRequestProperty("Cookie", cookies);
                }
                status = connection.getResponseCode();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                        COOKIE_MANAGER.store(uri, header.getValue());
                    }
                }
                String location = connection.getHeaderField("Location");
                if (status / 100 == 3 && location != null && redirects < MAX_REDIRECTS) {
                    connection.disconnect();
                    current = uri.resolve(location).toString();
                    continue;
                }
                try (InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                    html = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
                }
                break;
            }
        } catch (IOException | RuntimeException e) {
            this.show("<html><body><p>" + current + " could not be loaded: " + e + "</p></body></html>");
            return;
        }
        this.url = current;
        this.show(html);
        this.client.fireLoadEnd(this.cefBrowser, MAIN_FRAME, status);
    }

    private void show(String html) {
        SwingUtilities.invokeLater(() -> this.page.setText(html));
    }
}
