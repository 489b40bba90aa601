/*
 * Pairs a connection flag with the kind of network it uses.
 */
package core.services

class ConnectionInfo(val connected: Boolean, val type: ConnectionType)
