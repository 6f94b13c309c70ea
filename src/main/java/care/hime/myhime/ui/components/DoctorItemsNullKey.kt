/*
 * A key function that ignores its argument and always returns null.
 */
package care.hime.myhime.ui.components

object DoctorItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
