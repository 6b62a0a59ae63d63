// Stand-in for the IDE's built-in browser: a cookie of its cookie store.
package com.intellij.ui.jcef;

public final class JBCefCookie {
    private final String name;
    private final String value;
    private final String domain;

    JBCefCookie(String name, String value, String domain) {
        this.name = name;
        this.value = value;
        this.domain = domain;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public String getDomain() {
        return this.domain;
    }
}
