// Stand-in for the IDE's built-in browser: its cookie store, one for the whole app like a browser profile.
package com.intellij.ui.jcef;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

public final class JBCefCookieManager {
    private final CookieStore store = new CookieManager().getCookieStore();

    JBCefCookieManager() {
    }

    public CompletableFuture<List<JBCefCookie>> getCookies(String url, boolean includeHttpOnly) {
        return CompletableFuture.completedFuture(this.cookiesFor(URI.create(url)).stream()
                .filter(cookie -> includeHttpOnly || !cookie.isHttpOnly())
                .map(cookie -> new JBCefCookie(cookie.getName(), cookie.getValue(), cookie.getDomain()))
                .collect(Collectors.toList()));
    }

    /** A null URL stands for all URLs, a null name for all names. */
    public Future<Boolean> deleteCookies(String url, String name) {
        boolean deleted = true;
        for (HttpCookie cookie : url == null ? new ArrayList<>(this.store.getCookies()) : this.cookiesFor(URI.create(url))) {
            if (name == null || name.equals(cookie.getName())) {
                deleted &= this.store.remove(null, cookie);
            }
        }
        return CompletableFuture.completedFuture(deleted);
    }

    /** The value of a Cookie request header for the URI, empty when no cookie applies. */
    String cookieHeader(URI uri) {
        return this.cookiesFor(uri).stream().map(cookie -> cookie.getName() + "=" + cookie.getValue())
                .collect(Collectors.joining("; "));
    }

    /** Stores the cookies of Set-Cookie headers; the domain defaults to the host and the path to the page's folder. */
    void store(URI uri, List<String> setCookieHeaders) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        for (String header : setCookieHeaders) {
            for (HttpCookie cookie : HttpCookie.parse(header)) {
                if (cookie.getDomain() == null) {
                    cookie.setDomain(uri.getHost());
                }
                if (cookie.getPath() == null) {
                    cookie.setPath(path.lastIndexOf('/') > 0 ? path.substring(0, path.lastIndexOf('/')) : "/");
                }
                this.store.add(uri, cookie);
            }
        }
    }

    /** The store's cookies for the URI's host and scheme whose path holds the URI's path. */
    private List<HttpCookie> cookiesFor(URI uri) {
        String path = (uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath()) + "/";
        return this.store.get(uri).stream()
                .filter(cookie -> path.startsWith(cookie.getPath().endsWith("/") ? cookie.getPath() : cookie.getPath() + "/"))
                .collect(Collectors.toList());
    }
}
