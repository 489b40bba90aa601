/*
 * Creates the lazily held connection status service from the application context.
 */
package core.services

import adn.util.AppContextHolder.getAppContext

internal object ConnectionStatusServiceInitializer : () -> ConnectionStatusServiceImpl {
    override operator fun invoke() = ConnectionStatusServiceImpl(getAppContext())
}
