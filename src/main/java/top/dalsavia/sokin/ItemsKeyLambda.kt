/*
 * Returns the key of the item at an index; an out-of-range index throws.
 */
package top.dalsavia.sokin

class ItemsKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
