/*
 * Returns the current connection type's API name, or null when the status service has no
 * connection info or type.
 */
package service

import core.services.ConnectionStatusService

internal class NetworkServiceImpl(
    private val connectionStatusService: ConnectionStatusService
) : NetworkService {
    override fun getConnectivity(): String? = connectionStatusService.connectionInfo?.type?.apiName
}
