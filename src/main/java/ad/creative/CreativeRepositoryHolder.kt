/*
 * Lazily creates one CreativeRepositoryImpl on first request and returns that same instance to
 * every caller.
 */
package ad.creative

import adn.util.AppContextHolder.getAppContext
import core.services.getHttpClient

object CreativeRepositoryHolder {

    private val cacheInstance by lazy {
        CreativeRepositoryImpl(getAppContext(), getHttpClient())
    }

    fun getInstance(): CreativeRepository {
        return cacheInstance
    }
}
