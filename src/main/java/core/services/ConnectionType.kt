/*
 * Network kinds, each with a fixed string in apiName; Unknown covers unmatched network types and
 * failed queries.
 */
package core.services

enum class ConnectionType(val apiName: String) {
    // Mobile
    Mobile2g("2g"),
    Mobile3g("3g"),
    Mobile4g("4g"),
    Mobile5g("5g"),
    MobileUnknown("cellularUnknown"),

    // WIFI
    WIFI("wifi"),

    // Ethernet
    Ethernet("ethernet"),

    // Undetermined
    Unknown("unknown")
}
