/*
 * Returns a null content type for every index, though an out-of-range index still throws.
 */
package top.dalsavia.sokin

class LibraryItemContentType(
    private val songs: List<Song>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is only looked up; no content type is assigned.
        songs[index]
        return null
    }
}
