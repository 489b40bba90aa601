package core.services

/** Returns a singleton instance of the ConnectionStatusService */
fun getConnectionStatusService(): ConnectionStatusService = getServiceImpl()

private fun getServiceImpl(): ConnectionStatusServiceImpl = serviceLazy.value

/**
 * Default lazy is synchronized, so concurrent first calls still build one instance.
 */
private val serviceLazy: Lazy<ConnectionStatusServiceImpl> =
    lazy(ConnectionStatusServiceInitializer)
