package ad.display

/**
 * Read-only view of a single optional string value.
 */
interface StringHolder {
    val value: String?
}
