/*
 * Adapts a key function taking index and song to the index-only form lazy lists expect.
 */
package top.dalsavia.sokin

// LazyColumn key for the item at the given index, resolved by the supplied key function.
private class SearchItemKey(
    private val key: (Int, Song) -> Any,
    private val items: List<Song>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
