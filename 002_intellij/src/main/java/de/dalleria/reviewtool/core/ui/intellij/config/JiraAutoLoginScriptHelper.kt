/*
 * Builds a self-invoking JavaScript snippet that fills a login form in a browser page and submits
 * it, either for a Jira host or for a separate OAuth host. The Kotlin side only escapes the
 * credentials and hosts and puts them into a single-quoted JavaScript config object. All other
 * logic runs in the page. There the script picks a credential pair by matching the page hostname,
 * types the values into the first matching username and password inputs, and clicks the first
 * enabled submit button.
 */
package de.dalleria.reviewtool.core.ui.intellij.config

/**
 * The builder keeps no state, so every call produces a fresh script from its arguments alone.
 */
object JiraAutoLoginScriptHelper {
    /**
     * In the script, run() fires once at once and then every 300 ms. The interval clears itself on
     * the 41st tick, which is about 12 seconds, and the global timer handle stops a second
     * injection into the same window from starting another interval. Submit is clicked only when
     * at least one login field was found and every found field ends up holding exactly its value.
     * A field whose value is empty counts as not found. The submitted flag resets whenever origin
     * plus path changes, so each login page gets at most one click.
     */
    @Suppress("LongParameterList")
    fun createAutoLoginScript(
        jiraHost: String,
        jiraUser: String,
        jiraPassword: String,
        oauthUser: String?,
        oauthPassword: String?,
        oauthHost: String?
    ): String {

        // Es wird geprüft ob ein separater OAuth-User übergeben wird, ansonsten wird dasselbe verwendet
        // und der JS-Code wird entsprechend gesetzt
        val oAuthUserJs = escapeJs(oauthUser ?: jiraUser)
        // Only null falls back to the Jira values. An empty oauthUser or oauthPassword is kept as
        // it is, and setField in the script then skips that field.
        val oAuthPasswordJs = escapeJs(oauthPassword ?: jiraPassword)

        // Every value is escaped before it is interpolated, because each one lands inside a
        // single-quoted JavaScript string literal in conf.
        val jiraUserJs = escapeJs(jiraUser)
        val jiraPasswordJs = escapeJs(jiraPassword)

        // The script treats a page as Jira when its lowercased hostname equals jiraHost or ends
        // with "." plus jiraHost. With jiraHost "example.com", both "example.com" and
        // "jira.example.com" match, but "myexample.com" does not. If the Jira host matches, it
        // wins over the OAuth host.
        val jiraHostJs = escapeJs(jiraHost)
        // A null oauthHost becomes an empty string, which makes shouldUseOAuth falsy, so only
        // pages on the Jira host receive credentials.
        val oAuthHostJs = escapeJs(oauthHost ?: "")


        // Dieses Script ist zum jira-oAuth-login fähig.
        // Das Script kann keine TOTP (2FA) durchführen.
        // Funktionen wie z.B.:
        // - setNativeValue
        // - fireInputEvent
        // - fireKeyEvent
        // - typeValue
        // werden benötigt, da reaktive Inputfelder ein direkt gesetztes value nicht übernehmen.
        // Deshalb simulieren wir das Eintippen durch einen Nutzer.
        return """
            (function() {
              const conf = {
                oAuthUser: '$oAuthUserJs',
                oAuthPassword: '$oAuthPasswordJs',
                jiraUser: '$jiraUserJs',
                jiraPassword: '$jiraPasswordJs',
                jiraHost: '$jiraHostJs',
                oAuthHost: '$oAuthHostJs'
              };

              const setNativeValue = (el, value) => {
                const descriptor = Object.getOwnPropertyDescriptor(Object.getPrototypeOf(el), 'value');
                if (descriptor && typeof descriptor.set === 'function') {
                  descriptor.set.call(el, value);
                } else {
                  el.value = value;
                }
              };

              const fireInputEvent = (el, ch) => {
                if (typeof InputEvent === 'function') {
                  el.dispatchEvent(new InputEvent('input', {
                    bubbles: true,
                    cancelable: true,
                    data: ch,
                    inputType: 'insertText'
                  }));
                } else {
                  el.dispatchEvent(new Event('input', { bubbles: true }));
                }
              };

              const fireKeyEvent = (el, type, key) => {
                el.dispatchEvent(new KeyboardEvent(type, {
                  key,
                  bubbles: true,
                  cancelable: true
                }));
              };

              const typeValue = (el, value) => {
                if (el.value === value) {
                  return true;
                }
                el.focus();
                setNativeValue(el, '');
                el.dispatchEvent(new Event('input', { bubbles: true }));
                for (const ch of value) {
                  fireKeyEvent(el, 'keydown', ch);
                  fireKeyEvent(el, 'keypress', ch);
                  setNativeValue(el, (el.value || '') + ch);
                  fireInputEvent(el, ch);
                  fireKeyEvent(el, 'keyup', ch);
                }
                el.dispatchEvent(new Event('change', { bubbles: true }));
                return el.value === value;
              };

              const setField = (selectors, value) => {
                if (!value) return { found: false, filled: false };
                for (const sel of selectors) {
                  const el = document.querySelector(sel);
                  if (!el) continue;
                  const filled = typeValue(el, value);
                  return { found: true, filled };
                }
                return { found: false, filled: false };
              };

              const findFirst = (selectors) => {
                for (const sel of selectors) {
                  const el = document.querySelector(sel);
                  if (!el) continue;
                  return el;
                }
                return null;
              };

              const isSubmitDisabled = (el) => {
                if (!el) return true;
                const ariaDisabled = (el.getAttribute('aria-disabled') || '').toLowerCase();
                return el.disabled || ariaDisabled === 'true' || el.getAttribute('disabled') !== null;
              };

              const clickIfEnabled = (el) => {
                if (!el || isSubmitDisabled(el)) {
                  return false;
                }
                el.click();
                return true;
              };

              const shouldUseJira = () => {
                const host = (window.location.hostname || '').toLowerCase();
                return host === conf.jiraHost || host.endsWith('.' + conf.jiraHost);
              };

              const shouldUseOAuth = () => {
                const host = (window.location.hostname || '').toLowerCase();
                return conf.oAuthHost && (host === conf.oAuthHost || host.endsWith('.' + conf.oAuthHost));
              };

              const run = () => {
                let user = null;
                let pw = null;
                
                // Wir stellen sicher, dass die Login-Informationen nur auf passenden eingefügt werden.
                // Damit verhindern wir, dass ungewünscht Passwörter an unpassende Seiten/Server übermittelt werden.
                if (shouldUseJira()) {
                  user = conf.jiraUser;
                  pw = conf.jiraPassword;
                } else if (shouldUseOAuth()) {
                  user = conf.oAuthUser;
                  pw = conf.oAuthPassword;
                } else {
                  return;
                }

                const userStatus = setField([
                  "input[name='username']",
                  "input[name='email']",
                  "input[name='identifier']",
                  "input[name='os_username']",
                  "input[name='j_username']",
                  "input[id='username']",
                  "input[type='email']",
                  "input[type='text']"
                ], user);

                const passwordStatus = setField([
                  "input[name='password']",
                  "input[name='os_password']",
                  "input[name='j_password']",
                  "input[id='password']",
                  "input[type='password']"
                ], pw);

                const hasLoginField = userStatus.found || passwordStatus.found;
                const readyToSubmit =
                  (!userStatus.found || userStatus.filled) &&
                  (!passwordStatus.found || passwordStatus.filled);
                const submitContext = window.location.origin + window.location.pathname;
                if (window.__cortAutoLoginSubmitContext !== submitContext) {
                  window.__cortAutoLoginSubmitContext = submitContext;
                  window.__cortAutoLoginSubmitted = false;
                }

                if (hasLoginField && readyToSubmit) {
                  if (window.__cortAutoLoginSubmitted) {
                    return;
                  }
                  const submitButton = findFirst([
                    "button[type='submit']",
                    "button[name='action']",
                    "button[data-action-button-primary='true']",
                    "input[type='submit']"
                  ]);
                  if (!submitButton) {
                    return;
                  }

                  if (isSubmitDisabled(submitButton)) {
                    return;
                  }

                  const didSubmit = clickIfEnabled(submitButton);
                  if (didSubmit) {
                    window.__cortAutoLoginSubmitted = true;
                  }
                }
              };

              run();
              if (window.__cortAutoLoginTimer) {
                return;
              }
              let attempts = 0;
              window.__cortAutoLoginTimer = window.setInterval(() => {
                attempts += 1;
                run();
                if (attempts > 40) {
                  clearInterval(window.__cortAutoLoginTimer);
                  window.__cortAutoLoginTimer = null;
                }
              }, 300);
            })();
        """.trimIndent()
    }



    /**
     * Escapes backslashes first, then single quotes and CR/LF, so the result can sit between
     * single quotes without ending the literal. For example, O'Brien becomes O\'Brien. The order
     * matters: if quotes were escaped first, the backslash pass would double the inserted
     * backslash, turning ' into \\' and closing the string early.
     */
    private fun escapeJs(value: String): String {
        return value
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\r", "\\r")
            .replace("\n", "\\n")
    }
}
