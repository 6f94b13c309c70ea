/*
 * Turns a numeric index into the key computed for the item at that index.
 */
package care.hime.myhime.ui.components

class DoctorItemKeys(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = invoke((value as Number).toInt())
    operator fun invoke(index: Int): Any? = key(items[index])
}
