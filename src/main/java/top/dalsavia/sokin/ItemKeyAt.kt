/*
 * Looks up an item by index and returns its key; out-of-range indices throw.
 */
package top.dalsavia.sokin

class ItemKeyAt(private val key: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any?{
  override fun invoke(index: Int): Any? {
    return key(items[index])
  }
}
