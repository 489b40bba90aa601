/*
 * Supplies a new VastParserImpl on each call, as a function object.
 */
package helpers

internal object VastParserSupplier : () -> VastParserImpl {
    override fun invoke() = VastParserImpl()
}
