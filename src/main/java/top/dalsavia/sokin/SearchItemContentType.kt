/*
 * Returns null for every index; the discarded lookup still requires the index to lie within items.
 */
package top.dalsavia.sokin

// contentType for the item at the given index: every item has none.
private class SearchItemContentType(private val items: List<Song>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { items[index]; return null }
}
