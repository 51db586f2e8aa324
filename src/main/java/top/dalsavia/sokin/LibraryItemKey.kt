/*
 * Adapts an index-and-song key function to an index-only lookup over items.
 */
package top.dalsavia.sokin

class LibraryItemKey(
    private val keyOf: (index: Int, item: Song) -> Any,
    private val items: List<Song>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return keyOf(index, items[index])
    }
}
