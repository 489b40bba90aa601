package ad.display

/**
 * Settable StringHolder whose value starts as null until assigned.
 */
class MutableStringHolder : StringHolder {
    override var value: String? = null
}
