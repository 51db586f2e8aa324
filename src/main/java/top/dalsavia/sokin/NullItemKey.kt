/*
 * Key function that ignores its item and always returns null.
 */
package top.dalsavia.sokin

// Default item key: every item gets a null key
object NullItemKey : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}
