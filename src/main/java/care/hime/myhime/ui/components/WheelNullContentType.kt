package care.hime.myhime.ui.components

class WheelNullContentType(
    private val items: List<Any?>,
) : (Any?) -> Any? {
    /**
     * The value must be a Number index, or the cast throws.
     */
    override fun invoke(value: Any?): Any? = invoke((value as Number).toInt())

    operator fun invoke(index: Int): Any? {
        // The item is looked up only for its bounds check; the content type is always null.
        items[index]
        return null
    }
}
