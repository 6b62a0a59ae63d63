/*
 * Subclasses ReviewStateManager so its ticket key can be switched from outside. The private ticket
 * key, persistence and cachedData fields are reached through reflection. The ticket is reloaded
 * through the connector and passed through the superclass's private decorateIfNeeded method before
 * it is cached. These field and method names must match ReviewStateManager exactly, or each
 * setTicketKey call ends in a RuntimeException.
 */
package de.dalleria.reviewtool.model.reflectionExtensions

import de.dalleria.reviewtool.model.IReviewDataCache
import de.dalleria.reviewtool.model.ITicketConnector
import de.dalleria.reviewtool.model.ITicketData
import de.dalleria.reviewtool.model.IUserInteraction
import de.dalleria.reviewtool.model.ReviewStateManager
import java.lang.reflect.InvocationTargetException

@Suppress("RedundantUnitExpression")
class ReviewStateManagerExtension(
    localReviewData: IReviewDataCache?,
    persistence: ITicketConnector?,
    userInteraction: IUserInteraction?
) :
    ReviewStateManager(localReviewData, persistence, userInteraction) {


    @JvmName("overrideTicketKeyGet")
    fun overrideTicketKeyGet(): String? {
        return super.getTicketKey()
    }

    // Writes the private ticket key of ReviewStateManager via reflection and reloads its cached ticket data.
    fun setTicketKey(ticketKey: String?) {
        try {

            val ticketKeyField = ReviewStateManager::class.java.getDeclaredField("ticketKey")
            ticketKeyField.isAccessible = true
            // The key is written before the ticket loads. If loadTicket throws or returns null,
            // the manager keeps the new key alongside the old cached data.
            ticketKeyField.set(this, ticketKey)

            val persistenceField = ReviewStateManager::class.java.getDeclaredField("persistence")
            persistenceField.isAccessible = true
            val persistence = persistenceField.get(this) as ITicketConnector

            val ticketData = persistence.loadTicket(ticketKey)

            val cachedDataField = ReviewStateManager::class.java.getDeclaredField("cachedData")
            cachedDataField.isAccessible = true
            // A null ticket stops here with a NullPointerException, which is not among the caught
            // exceptions and so propagates unwrapped.
            cachedDataField.set(this, decorateIfNeededExtension(ticketData!!))

        } catch (e: NoSuchFieldException) {
            throw RuntimeException(e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException(e)
        } catch (e: NoSuchMethodException) {
            throw RuntimeException(e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException(e)
        }
    }

    @Throws(NoSuchMethodException::class, InvocationTargetException::class, IllegalAccessException::class)
    private fun decorateIfNeededExtension(data: ITicketData): ITicketData {
        val decorateIfNeeded =
            ReviewStateManager::class.java.getDeclaredMethod("decorateIfNeeded", ITicketData::class.java)

        decorateIfNeeded.isAccessible = true
        // Anything decorateIfNeeded throws arrives wrapped in InvocationTargetException, which
        // setTicketKey then rewraps as RuntimeException.
        return decorateIfNeeded.invoke(this, data) as ITicketData
    }

}
