/*
 * Turns a numeric index into a key computed from both that index and its item.
 */
package care.hime.myhime.ui.components

class WheelIndexedItemKeys(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = invoke((value as Number).toInt())
    operator fun invoke(index: Int): Any? = key(index, items[index])
}
