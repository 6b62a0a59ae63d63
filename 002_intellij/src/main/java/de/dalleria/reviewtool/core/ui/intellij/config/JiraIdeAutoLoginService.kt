/*
 * Signs in to Jira inside the IDE's embedded Chromium browser (JCEF) and saves the session cookies
 * it gets to a cookie file. Settings come from the CoRT template's first jiraTicketStore and oAuth
 * elements, where each ${name} placeholder is filled from the credential manager. For automatic
 * login, an off-screen browser opens the Jira URL and a fill-in script is injected on every page
 * load. Cookies are polled until Jira's REST "myself" endpoint accepts them, and the cookie file
 * is rewritten on every try. A manual dialog hosts a visible browser where the user logs in,
 * captures cookies or resets the session. The loginInProgress flag keeps login runs from
 * overlapping, Swing and JCEF objects are created and disposed on the EDT through invokeAndWait or
 * invokeLater, and the blocking waits run on the calling thread.
 */
package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.jcef.JBCefApp
import com.intellij.ui.jcef.JBCefBrowser
import com.intellij.ui.jcef.JBCefCookie
import de.dalleria.reviewtool.config.ConfigurationInterpreter
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.datatransfer.StringSelection
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.Action
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.Timer
import org.cef.CefApp
import org.cef.handler.CefLoadHandlerAdapter
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * Automatically logs in to Jira in the integrated IDE browser and stores
 * session cookies in the CoRT Jira cookie file.
 */
internal class JiraIdeAutoLoginService private constructor(
    private val project: Project
) {
    private val configManager = PluginConfigurationManager.getInstance(project)
    private val credentialManager = CortCredentialManager.getInstance(project)
    /**
     * Single-run guard shared by startLogin and retryAutomaticLoginAfterCookieReset, both of which
     * claim it with compareAndSet; startLogin sets it but never clears it itself, while the retry
     * path clears it in its finally block.
     */
    internal val loginInProgress = AtomicBoolean(false)

    /**
     * Fully resolved settings: placeholders are already replaced and values trimmed, jiraHost and
     * oauthHost are lowercase, and each OAuth field is null when its element or attribute is
     * absent or blank.
     */
    internal data class ResolvedLoginConfig(
        val jiraUrl: String,
        val jiraHost: String,
        val jiraUser: String,
        val jiraPassword: String,
        val oauthUser: String?,
        val oauthPassword: String?,
        val oauthHost: String?,
        val cookieFile: Path
    )

    /**
     * TEST ignores the auto-login setting and reports a busy service through its callback, while
     * AUTOMATIC simply returns in both cases.
     */
    internal enum class LoginTrigger {
        AUTOMATIC,
        TEST
    }

    /**
     * Does nothing unless enableIdeBrowserAutoLogin is set, and passes no callback, so the outcome
     * is not reported back to the caller.
     */
    fun startAutomaticLoginIfEnabled() {
        startLogin(LoginTrigger.AUTOMATIC, force = false, callback = null)
    }

    /**
     * force = true skips the setting check; if another login is running, the callback gets an
     * immediate Failed result instead of a new run.
     */
    fun startTestConnection(callback: (LoginResult) -> Unit) {
        startLogin(LoginTrigger.TEST, force = true, callback = callback)
    }

    /**
     * Resets Jira session state and retries automatic login using the currently
     * configured credentials and CoRT Jira cookie file.
     *
     * Blocks until the retry finished.
     */
    fun retryAutomaticLoginAfterCookieReset(): LoginResult {
        // When another run holds the flag, this waits for it rather than opening a second browser
        // session; the Success returned from that wait only means the other run ended, not that it
        // logged in.
        if (!this.loginInProgress.compareAndSet(false, true)) {
            return this.waitForRunningLoginToFinish()
        }

        // A standalone indicator with no visible progress UI, so the ensureNotCanceled checks
        // further down only fire if this object itself is canceled.
        val indicator = EmptyProgressIndicator().apply {
            isIndeterminate = true
            text = "Resetting Jira session"
        }

        return try {
            this.resultAfterResetAndLogin(indicator)
        } catch (error: ProcessCanceledException) {
            throw error
        } catch (error: Throwable) {
            LoginResult.Failed(error.message ?: "Jira login retry failed.", error)
        } finally {
            // Runs on success, failure and cancellation alike, so the flag can never stay set
            // after this method.
            this.loginInProgress.set(false)
        }
    }

    /**
     * Polls every 200 ms for at most MAX_LOGIN_DURATION (30 s). For example, if the other run
     * clears the flag after 1.3 s, this returns after about seven polls. An interrupt restores the
     * thread's interrupt status and returns Canceled.
     */
    private fun waitForRunningLoginToFinish(): LoginResult {
        val timeoutAt = Instant.now().plus(MAX_LOGIN_DURATION)
        while (this.loginInProgress.get()) {
            if (Instant.now().isAfter(timeoutAt)) {
                return LoginResult.Failed("Timed out while waiting for the running Jira login to finish.", null)
            }
            try {
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                return LoginResult.Canceled
            }
        }
        return LoginResult.Success("A running Jira login finished. Retrying Jira operation.")
    }

    /**
     * Unlike automatic login, this does not require Jira credentials, because the user types them
     * in the browser. Configuration errors are shown as error dialogs instead of being thrown.
     */
    fun openManualLoginDialog() {
        if (!JBCefApp.isSupported()) {
            Messages.showErrorDialog(
                this.project,
                "The integrated IDE browser (JCEF) is not available.",
                "CoRT Manual Jira Login"
            )
            return
        }

        val config = try {
            this.resolveLoginConfig(requireJiraCredentials = false)
        } catch (error: Throwable) {
            Messages.showErrorDialog(
                this.project,
                error.message ?: "Failed to read CoRT Jira configuration.",
                "CoRT Manual Jira Login"
            )
            return
        }

        // The dialog creates Swing components and a JCEF browser in its constructor, so it is
        // built and shown later on the EDT.
        ApplicationManager.getApplication().invokeLater {
            ManualLoginDialog(config).show()
        }
    }

    private fun startLogin(
        trigger: LoginTrigger,
        force: Boolean,
        callback: ((LoginResult) -> Unit)?
    ) {
        if (!force && !this.configManager.current.enableIdeBrowserAutoLogin) {
            return
        }

        // Claims the guard atomically, so two concurrent calls cannot both start a task.
        if (!this.loginInProgress.compareAndSet(false, true)) {
            if (trigger == LoginTrigger.TEST) {
                callback?.invoke(LoginResult.Failed("A login task is already running.", null))
            }
            return
        }

        val taskTitle = if (trigger == LoginTrigger.TEST) {
            "CoRT Jira Connection Test"
        } else {
            "CoRT Jira Auto Login"
        }

        // The task gets this service, the trigger and the callback, and ProgressManager runs it as
        // a background task.
        val task = StartLoginTask(taskTitle, this, trigger, callback, this.project)
        ProgressManager.getInstance().run(task)
    }

    /**
     * Throws on every failure instead of returning Failed: unsupported JCEF, bad configuration,
     * CEF startup timeout, a cookie read timeout, a network error while verifying, or the 30 s
     * login deadline. The browser session is disposed in every case.
     */
    internal fun performLogin(indicator: ProgressIndicator): LoginResult {
        if (!JBCefApp.isSupported()) {
            throw IllegalStateException("The integrated IDE browser (JCEF) is not available.")
        }

        val loginConfig = this.resolveLoginConfig(requireJiraCredentials = true)
        val loadEvents = LinkedBlockingQueue<String>()

        var browserSession: BrowserSession? = null
        try {
            this.waitForCefSession(indicator)
            browserSession = this.createBrowserSession(loadEvents, loginConfig)

            indicator.text = "Logging in using IDE browser"
            indicator.text2 = loginConfig.jiraUrl

            val timeoutAt = Instant.now().plus(MAX_LOGIN_DURATION)
            // Starts as the Jira URL, so cookies are checked even before the first load event
            // arrives.
            var lastLoadedUrl = loginConfig.jiraUrl
            var lastVerificationError: String? = null

            while (Instant.now().isBefore(timeoutAt)) {
                this.ensureNotCanceled(indicator)

                // Waits up to 500 ms for a load event, which also paces the loop when no page is
                // loading.
                val loadedUrl = loadEvents.poll(500, TimeUnit.MILLISECONDS)
                if (loadedUrl != null) {
                    lastLoadedUrl = loadedUrl
                    indicator.text2 = loadedUrl
                    // Injects the script again after every navigation, because each login step,
                    // such as a redirect to an OAuth host, loads a new page with its own form.
                    this.injectCredentials(browserSession.browser, loadedUrl, loginConfig)
                }

                // Cookies are only read while the last page is on the Jira host or a subdomain.
                // For example, while the browser sits on the OAuth provider's host, the loop just
                // keeps waiting for events.
                if (!this.isJiraUrl(lastLoadedUrl, loginConfig.jiraHost)) {
                    continue
                }

                val cookies = this.readJiraCookies(browserSession.browser, loginConfig)
                if (cookies.isEmpty()) {
                    continue
                }

                // The file is written before verification, so it always holds the latest captured
                // cookies even if verification fails.
                this.writeCookiesFile(loginConfig.cookieFile, cookies)
                if (this.verifyJiraAccess(loginConfig, cookies)) {
                    return LoginResult.Success(
                        "Jira connection successful. ${cookies.size} cookies captured in ${loginConfig.cookieFile}."
                    )
                }

                // Kept so that a later timeout reports that Jira was reached instead of the
                // generic timeout message.
                lastVerificationError = "Jira was reached but session cookies are not valid yet."
            }

            throw IllegalStateException(
                lastVerificationError ?: "Timed out while waiting for Jira session cookies."
            )
        } finally {
            this.disposeBrowserSession(browserSession)
        }
    }

    /**
     * Opens a throwaway browser if JCEF has not started yet, registers an initialization listener,
     * and then polls every 200 ms for up to 30 s. It returns once the latch is released and
     * JBCefApp reports started, and both conditions are required. The bootstrap browser is
     * disposed on every exit path.
     */
    internal fun waitForCefSession(indicator: ProgressIndicator) {
        indicator.text = "Waiting for IDE browser session"

        val bootstrapBrowser = this.triggerCefSessionStartupIfNeeded()

        try {
            val initialized = CountDownLatch(1)
            val cefApp = try {
                CefApp.getInstanceIfAny() ?: CefApp.getInstance()
            } catch (error: Throwable) {
                throw IllegalStateException("The IDE browser session could not be initialized.", error)
            }

            cefApp.onInitialization({ state ->
                if (state == CefApp.CefAppState.INITIALIZED) {
                    initialized.countDown()
                }
            }, true)

            val timeoutAt = Instant.now().plus(MAX_CEF_SESSION_WAIT)
            while (Instant.now().isBefore(timeoutAt)) {
                this.ensureNotCanceled(indicator)
                initialized.await(200, TimeUnit.MILLISECONDS)
                if (initialized.count == 0L && JBCefApp.isStarted()) {
                    return
                }
            }

            throw IllegalStateException("Timed out while waiting for the IDE browser session to initialize.")
        } finally {
            this.disposeBootstrapBrowser(bootstrapBrowser)
        }
    }

    /**
     * Returns null when JCEF is already running, so the caller has nothing to dispose. The browser
     * is built on the EDT and is never added to any UI; its only purpose is to get the CEF runtime
     * started.
     */
    private fun triggerCefSessionStartupIfNeeded(): JBCefBrowser? {
        if (JBCefApp.isStarted()) {
            return null
        }

        var browser: JBCefBrowser? = null
        ApplicationManager.getApplication().invokeAndWait {
            val created = JBCefBrowser("about:blank")
            created.createImmediately()
            created.loadURL("about:blank")
            browser = created
        }
        return browser
    }

    /**
     * Disposal runs on the EDT and ignores errors, so cleanup cannot hide the exception that
     * triggered the finally block.
     */
    private fun disposeBootstrapBrowser(browser: JBCefBrowser?) {
        if (browser == null) {
            return
        }

        ApplicationManager.getApplication().invokeAndWait {
            runCatching { browser.dispose() }
        }
    }

    /**
     * Builds the login browser on the EDT and attaches a load handler that gets the loadEvents
     * queue, which performLogin drains. The result is carried out of the EDT lambda through a
     * local variable.
     */
    private fun createBrowserSession(
        loadEvents: LinkedBlockingQueue<String>,
        config: ResolvedLoginConfig
    ): BrowserSession {
        var created: BrowserSession? = null

        ApplicationManager.getApplication().invokeAndWait {
            val browser = JBCefBrowser("about:blank")
            browser.createImmediately()

            // The handler is created before loadURL, so the first Jira page load is not missed.
            val loadHandler = CreateBrowserSessionLoadHandler(loadEvents)

            browser.jbCefClient.addLoadHandler(loadHandler, browser.cefBrowser)
            browser.loadURL(config.jiraUrl)

            created = BrowserSession(browser, loadHandler)
        }

        return created ?: throw IllegalStateException("Failed to initialize IDE browser for Jira login.")
    }

    /**
     * Removing the handler and disposing the browser each run in their own runCatching, so a
     * failed removal still lets the browser be disposed.
     */
    private fun disposeBrowserSession(session: BrowserSession?) {
        if (session == null) {
            return
        }

        ApplicationManager.getApplication().invokeAndWait {
            runCatching {
                session.browser.jbCefClient.removeLoadHandler(session.loadHandler, session.browser.cefBrowser)
            }
            runCatching { session.browser.dispose() }
        }
    }

    /**
     * Builds the script on the calling thread and runs it later on the EDT without waiting for it.
     * A failure is only logged at debug level, so the polling loop continues and the next load
     * event tries again.
     */
    private fun injectCredentials(
        browser: JBCefBrowser,
        currentUrl: String,
        config: ResolvedLoginConfig
    ) {
        val script = JiraAutoLoginScriptHelper.createAutoLoginScript(
            config.jiraHost,
            config.jiraUser,
            config.jiraPassword,
            config.oauthUser,
            config.oauthPassword,
            config.oauthHost
        )

        ApplicationManager.getApplication().invokeLater {
            try {
                browser.cefBrowser.executeJavaScript(script, currentUrl, 0)
            } catch (t: Throwable) {
                LOG.debug("Failed to inject login script for $currentUrl", t)
            }
        }
    }

    /**
     * Blocks for up to 3 s, and a timeout exception propagates to the caller. Only cookies with a
     * non-blank name and value whose domain matches the Jira host are kept.
     */
    private fun readJiraCookies(browser: JBCefBrowser, config: ResolvedLoginConfig): List<JBCefCookie> {
        val cookieFuture = browser.jbCefCookieManager.getCookies(config.jiraUrl, true)
        return cookieFuture.get(3, TimeUnit.SECONDS).filter { cookie ->
            cookie.name.isNotBlank() &&
                cookie.value.isNotBlank() &&
                this.domainMatches(cookie.domain, config.jiraHost)
        }
    }

    /**
     * Overwrites the file with one name=value pair per line plus a trailing newline. For example,
     * cookies a=1 and b=2 give "a=1\nb=2\n". CR and LF are removed from values so a value cannot
     * break into a new line. When a name appears twice, associate keeps the last value. An empty
     * list leaves the file untouched.
     */
    private fun writeCookiesFile(path: Path, cookies: List<JBCefCookie>) {
        val cookieMap = cookies.associate { cookie ->
            cookie.name to cookie.value.replace("\r", "").replace("\n", "")
        }
        if (cookieMap.isEmpty()) {
            return
        }

        path.parent?.let { parent ->
            Files.createDirectories(parent)
        }

        val content = cookieMap.entries.joinToString(separator = "\n", postfix = "\n") { (name, value) ->
            "$name=$value"
        }
        Files.writeString(path, content, StandardCharsets.UTF_8)
    }

    private fun verifyJiraAccess(config: ResolvedLoginConfig, cookies: List<JBCefCookie>): Boolean {
        val url = URI.create("${config.jiraUrl.trimEnd('/')}/rest/api/latest/myself").toURL()
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 8000
            readTimeout = 8000
            if (config.jiraUser.isNotBlank() || config.jiraPassword.isNotBlank()) {
                val basicCredentials = Base64.getEncoder().encodeToString(
                    "${config.jiraUser}:${config.jiraPassword}".toByteArray(StandardCharsets.UTF_8)
                )
                setRequestProperty("Authorization", "Basic $basicCredentials")
            }
            val cookieHeader = cookies.joinToString("; ") { cookie ->
                "${cookie.name}=${cookie.value}"
            }
            if (cookieHeader.isNotBlank()) {
                setRequestProperty("Cookie", cookieHeader)
            }
        }

        // Any 2xx code counts as access; other codes return false. Connection errors are thrown,
        // not turned into false, which is why useSessionCookies wraps this call in runCatching.
        return try {
            val code = connection.responseCode
            if (code in 200..299) {
                // The matching stream is closed before disconnecting, so the response is not left
                // open.
                connection.inputStream?.close()
                true
            } else {
                connection.errorStream?.close()
                false
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, so a missing url fails in
     * normalizeUrl and a missing cookieFile fails the blank check below. The host is parsed before
     * the credential check, so an invalid URL is reported first.
     */
    private fun resolveLoginConfig(requireJiraCredentials: Boolean): ResolvedLoginConfig {
        val configFileLocation = this.configManager.resolveConfigFileLocationOrCreateDefault()
            ?: throw IllegalStateException("The CoRT template path could not be resolved.")
        val document = ConfigurationInterpreter.load(configFileLocation)!!

        val jiraElement = this.firstElement(document, "jiraTicketStore")
            ?: throw IllegalStateException("The CoRT template does not contain a <jiraTicketStore> element.")

        val jiraUrl = this.normalizeUrl(this.resolveTemplateValue(jiraElement.getAttribute("url")))
        val jiraUser = this.resolveTemplateValue(jiraElement.getAttribute("user"))
        val jiraPassword = this.resolveTemplateValue(jiraElement.getAttribute("password"))
        val cookieFileRaw = this.resolveTemplateValue(jiraElement.getAttribute("cookieFile"))
        val jiraHost = this.parseHost(jiraUrl)
            ?: throw IllegalStateException("Jira URL '$jiraUrl' has no valid host.")

        if (requireJiraCredentials && (jiraUser.isBlank() || jiraPassword.isBlank())) {
            throw IllegalStateException("Jira username/password are missing in CoRT settings.")
        }

        if (cookieFileRaw.isBlank()) {
            throw IllegalStateException("The CoRT jiraTicketStore is missing the cookieFile attribute.")
        }

        // The OAuth settings are all optional. Each one becomes null when the oAuth element or its
        // attribute is missing, or when it resolves to blank text.
        val oauthElement = this.firstElement(document, "oAuth")
        val oauthUser = oauthElement
            ?.getAttribute("user")
            ?.let(::resolveTemplateValue)
            ?.takeIf { it.isNotBlank() }
        val oauthPassword = oauthElement
            ?.getAttribute("password")
            ?.let(::resolveTemplateValue)
            ?.takeIf { it.isNotBlank() }
        val oauthUrlRaw = oauthElement
            ?.getAttribute("url")
            ?.let(::resolveTemplateValue)
            ?.takeIf { it.isNotBlank() }

        val oauthUrl = oauthUrlRaw?.let(::normalizeUrl)
        val oauthHost = oauthUrl
            ?.let(::parseHost)
            ?.lowercase()

        // Only logs a warning. The OAuth values still go into the config, and oauthHost stays
        // null.
        if ((oauthUser != null || oauthPassword != null) && oauthUrl == null) {
            LOG.warn("OAuth credentials are configured without a valid url. OAuth credential autofill will be skipped.")
        } else if ((oauthUser != null || oauthPassword != null) && oauthUrl != null && oauthHost == null) {
            LOG.warn("OAuth URL '$oauthUrl' is invalid. OAuth credential autofill will be skipped.")
        }

        return ResolvedLoginConfig(
            jiraUrl = jiraUrl,
            jiraHost = jiraHost.lowercase(),
            jiraUser = jiraUser,
            jiraPassword = jiraPassword,
            oauthUser = oauthUser,
            oauthPassword = oauthPassword,
            oauthHost = oauthHost,
            cookieFile = Path.of(cookieFileRaw)
        )
    }

    /**
     * Replaces each ${key} with the stored credential, and with an empty string when none is
     * stored, then trims the result. For example, " ${jiraPw} " with nothing stored resolves to
     * blank, which the caller then treats as missing.
     */
    private fun resolveTemplateValue(raw: String): String {
        return PLACEHOLDER_REGEX.replace(raw) { match ->
            this.credentialManager.retrieveCredential(match.groupValues[1]).orEmpty()
        }.trim()
    }

    /**
     * Only the first element with this tag counts; a first node that is not an Element gives null.
     */
    private fun firstElement(document: Document, tagName: String): Element? {
        val nodes = document.getElementsByTagName(tagName)
        if (nodes.length == 0) {
            return null
        }
        return nodes.item(0) as? Element
    }

    private fun normalizeUrl(value: String): String {
        val trimmed = value.trim()
        if (trimmed.isBlank()) {
            throw IllegalStateException("Jira URL is missing in CoRT settings.")
        }
        return if (trimmed.contains("://")) trimmed else "https://$trimmed"
    }

    /**
     * Returns null when URI parsing throws or when the URI has no host component.
     */
    private fun parseHost(url: String): String? {
        return runCatching { URI(url).host }.getOrNull()
    }

    /**
     * The leading dot is dropped, and the host must equal the domain or be a subdomain of it. For
     * example, cookie domain ".example.com" matches host "jira.example.com", but domain
     * "jira.example.com" does not match host "example.com".
     */
    private fun domainMatches(cookieDomain: String?, host: String): Boolean {
        if (cookieDomain.isNullOrBlank()) {
            return false
        }

        val normalizedDomain = cookieDomain.trim().trimStart('.').lowercase()
        val normalizedHost = host.lowercase()
        return normalizedHost == normalizedDomain || normalizedHost.endsWith(".$normalizedDomain")
    }

    /**
     * Checks the opposite direction from domainMatches: the page's host must be the Jira host or a
     * subdomain of it. jiraHost arrives lowercase from resolveLoginConfig.
     */
    private fun isJiraUrl(url: String, jiraHost: String): Boolean {
        val host = runCatching { URI(url).host }.getOrNull()?.lowercase() ?: return false
        return host == jiraHost || host.endsWith(".$jiraHost")
    }

    /**
     * Turns a cancel on the indicator into the exception that IntelliJ's progress API uses to
     * unwind a task.
     */
    private fun ensureNotCanceled(indicator: ProgressIndicator) {
        if (indicator.isCanceled) {
            throw ProcessCanceledException()
        }
    }

    /**
     * More lenient than performLogin: once cookies exist, they are always stored and the result is
     * Success, and a failed or throwing verification only changes the message suffix.
     */
    internal fun useSessionCookies(browser: JBCefBrowser, config: ResolvedLoginConfig): LoginResult {
        val cookies = this.readJiraCookies(browser, config)
        if (cookies.isEmpty()) {
            return LoginResult.Failed("No Jira session cookies were found. Complete the login in the browser and try again.", null)
        }

        this.writeCookiesFile(config.cookieFile, cookies)
        val verified = runCatching { this.verifyJiraAccess(config, cookies) }.getOrDefault(false)
        val suffix = if (verified) {
            " Jira session verified."
        } else {
            " Jira session verification failed, but the cookies were stored."
        }
        return LoginResult.Success("Captured ${cookies.size} cookies in ${config.cookieFile}.$suffix")
    }

    /**
     * Returns false if the delete call reports false, throws, or takes longer than 5 s. Deleting
     * the cookie file is best effort and never affects the result.
     */
    internal fun resetBrowserSession(browser: JBCefBrowser, config: ResolvedLoginConfig): Boolean {
        val cookieManager = browser.jbCefCookieManager
        val deletedAll = runCatching {
            cookieManager.deleteCookies(null, null).get(5, TimeUnit.SECONDS)
        }.getOrElse { false }

        runCatching { Files.deleteIfExists(config.cookieFile) }

        return deletedAll
    }

    /**
     * Waits for IDE CEF to be ready, clears IDE browser cookies and retries
     * automatic login.
     */
    private fun resultAfterResetAndLogin(indicator: ProgressIndicator): LoginResult {
        val config = this.resolveLoginConfig(requireJiraCredentials = true)
        this.waitForCefSession(indicator)

        indicator.text = "Clearing browser session cookies"
        // The run block yields the value of the try expression, which is the result of
        // resetBrowserSession.
        val resetOk = run {
            var resetBrowser: JBCefBrowser? = null
            try {
                ApplicationManager.getApplication().invokeAndWait {
                    val created = JBCefBrowser("about:blank")
                    created.createImmediately()
                    resetBrowser = created
                }
                val browser = resetBrowser ?: throw IllegalStateException(
                    "Failed to initialize IDE browser for Jira session reset."
                )
                this.resetBrowserSession(browser, config)
            } finally {
                this.disposeBootstrapBrowser(resetBrowser)
            }
        }

        if (!resetOk) {
            LOG.warn("Some Jira session cookies could not be deleted before automatic login retry.")
        }

        indicator.text = "Retrying Jira login"
        indicator.text2 = config.jiraUrl
        return this.performLogin(indicator)
    }

    /**
     * Shows a warning balloon whose action removes the balloon first and then opens the manual
     * login dialog.
     */
    internal fun showAutoLoginFailedNotification(message: String) {
        NotificationGroupManager.getInstance()
            .getNotificationGroup("CoRT Notification Group")
            .createNotification(
                "CoRT Jira Auto Login Failed",
                "$message<br/>You can continue with manual login.",
                NotificationType.WARNING
            )
            .addAction(object : NotificationAction("Manual Login") {
                override fun actionPerformed(e: AnActionEvent, notification: Notification) {
                    notification.expire()
                    this@JiraIdeAutoLoginService.openManualLoginDialog()
                }
            })
            .notify(this.project)
    }

    /**
     * The browser is created in the constructor and sent to the Jira URL. The load handler is
     * registered before loadURL so the first load is seen, and DialogWrapper's init() is called
     * last, after all fields are ready.
     */
    internal inner class ManualLoginDialog constructor(
        val config: ResolvedLoginConfig
    ) : DialogWrapper(this@JiraIdeAutoLoginService.project) {

        val browser = JBCefBrowser("about:blank")
        private val currentUrlValue = JBTextField(config.jiraUrl).apply {
            isEditable = false
            caretPosition = 0
        }
        val resetSessionButton = JButton("Reset session")
        /**
         * javax.swing.Timer fires on the EDT, so updating the text field here needs no extra
         * hand-off; reading the URL is wrapped because the browser may not be ready yet or may
         * already be disposed.
         */
        private val urlPollingTimer = Timer(1000) {
            val url = runCatching { browser.cefBrowser.url }.getOrNull()
            this.updateCurrentUrlLabel(url)
        }.apply {
            isRepeats = true
        }
        val useSessionCookieAction = UseSessionCookieAction(this)

        private val loadHandler = ManualLoginDialogLoadHandler(this)

        init {
            title = "CoRT Manual Jira Login"
            setCancelButtonText("Cancel")
            isResizable = true
            browser.createImmediately()
            browser.jbCefClient.addLoadHandler(this.loadHandler, browser.cefBrowser)
            browser.loadURL(config.jiraUrl)
            this.urlPollingTimer.start()
            init()
        }

        /**
         * A fixed key, so the platform keeps the dialog's size and position between openings.
         */
        override fun getDimensionServiceKey(): String {
            return "de.dalleria.reviewtool.core.ui.intellij.config.JiraManualLoginDialog"
        }

        override fun createActions(): Array<Action> {
            // Only two footer buttons: capture cookies and cancel.
            return arrayOf(this.useSessionCookieAction, cancelAction)
        }

        override fun createCenterPanel(): JComponent {
            val copyJiraUserButton = JButton("Copy Jira User").apply {
                addActionListener { this@ManualLoginDialog.copyToClipboard(config.jiraUser, "Jira username") }
            }
            val copyJiraPasswordButton = JButton("Copy Jira Password").apply {
                addActionListener { this@ManualLoginDialog.copyToClipboard(config.jiraPassword, "Jira password") }
            }
            val copyOAuthUserButton = JButton("Copy OAuth User").apply {
                addActionListener { this@ManualLoginDialog.copyToClipboard(config.oauthUser, "OAuth username") }
            }
            val copyOAuthPasswordButton = JButton("Copy OAuth Password").apply {
                addActionListener { this@ManualLoginDialog.copyToClipboard(config.oauthPassword, "OAuth password") }
            }
            this.resetSessionButton.addActionListener {
                this@ManualLoginDialog.resetSessionInBackground()
            }

            val controlsPanel = JPanel(FlowLayout(FlowLayout.LEFT, 6, 0)).apply {
                add(copyOAuthUserButton)
                add(copyOAuthPasswordButton)
                add(copyJiraUserButton)
                add(copyJiraPasswordButton)
                add(this@ManualLoginDialog.resetSessionButton)
            }

            val urlPanel = JPanel(BorderLayout(8, 0)).apply {
                add(JBLabel("Current URL:"), BorderLayout.WEST)
                add(this@ManualLoginDialog.currentUrlValue, BorderLayout.CENTER)
            }

            val topPanel = JPanel(BorderLayout(0, 6)).apply {
                add(urlPanel, BorderLayout.NORTH)
                add(controlsPanel, BorderLayout.SOUTH)
            }

            return JPanel(BorderLayout(0, 8)).apply {
                add(topPanel, BorderLayout.NORTH)
                add(this@ManualLoginDialog.browser.component, BorderLayout.CENTER)
            }
        }

        /**
         * Disables both controls so a capture and a reset cannot overlap; they are not enabled
         * again here.
         */
        fun captureSessionCookiesInBackground() {
            this.useSessionCookieAction.isEnabled = false
            this.resetSessionButton.isEnabled = false
            ProgressManager.getInstance().run(CaptureSessionCookiesTask(this@JiraIdeAutoLoginService, this, this@JiraIdeAutoLoginService.project))
        }

        private fun resetSessionInBackground() {
            this.resetSessionButton.isEnabled = false
            this.useSessionCookieAction.isEnabled = false
            ProgressManager.getInstance().run(ResetSessionTask(this@JiraIdeAutoLoginService, this, this@JiraIdeAutoLoginService.project))
        }

        /**
         * Loads about:blank and then, in a later EDT turn, the Jira URL, so the page is freshly
         * reloaded even if the browser is already on it.
         */
        fun loadJiraLoginStartPage() {
            ApplicationManager.getApplication().invokeLater {
                runCatching { this.browser.loadURL("about:blank") }
                ApplicationManager.getApplication().invokeLater {
                    this.browser.loadURL(config.jiraUrl)
                }
            }
        }

        private fun copyToClipboard(value: String?, displayName: String) {
            if (value.isNullOrBlank()) {
                Messages.showWarningDialog(
                    this@JiraIdeAutoLoginService.project,
                    "$displayName is not configured in CoRT settings.",
                    "CoRT Manual Jira Login"
                )
                return
            }

            CopyPasteManager.getInstance().setContents(StringSelection(value))
        }

        /**
         * Ignores blank URLs and writes only on change. The caret is reset to 0 so the start of
         * the URL stays visible, and unchanged URLs do not reset the caret on every timer tick.
         */
        fun updateCurrentUrlLabel(url: String?) {
            if (url.isNullOrBlank()) {
                return
            }

            if (this.currentUrlValue.text != url) {
                this.currentUrlValue.text = url
                this.currentUrlValue.caretPosition = 0
            }
        }

        /**
         * The timer is stopped first so it does not poll a disposed browser; removing the handler
         * and disposing the browser are best effort before DialogWrapper's own disposal.
         */
        override fun dispose() {
            this.urlPollingTimer.stop()
            runCatching { this.browser.jbCefClient.removeLoadHandler(this.loadHandler, this.browser.cefBrowser) }
            runCatching { this.browser.dispose() }
            super.dispose()
        }
    }

    sealed class LoginResult {
        data class Success(val message: String) : LoginResult()
        data class Failed(val message: String, val cause: Throwable?) : LoginResult()
        data object Canceled : LoginResult()
    }

    /**
     * Keeps the load handler next to its browser so disposeBrowserSession can remove it.
     */
    private data class BrowserSession(
        val browser: JBCefBrowser,
        val loadHandler: CefLoadHandlerAdapter
    )

    companion object {
        internal val LOG = Logger.getInstance(JiraIdeAutoLoginService::class.java)
        /**
         * Captures everything between "${" and the first "}", so "${jiraPw}" yields the key
         * "jiraPw".
         */
        private val PLACEHOLDER_REGEX = Regex("\\$\\{([^}]+)}")
        /**
         * The same 30 s limit bounds the login polling loop and the wait for another running
         * login.
         */
        private val MAX_LOGIN_DURATION: Duration = Duration.ofSeconds(30)
        private val MAX_CEF_SESSION_WAIT: Duration = Duration.ofSeconds(30)

        /**
         * One instance per project, obtained from the project's service container.
         */
        fun getInstance(project: Project): JiraIdeAutoLoginService {
            return project.getService(JiraIdeAutoLoginService::class.java)
        }
    }
}
