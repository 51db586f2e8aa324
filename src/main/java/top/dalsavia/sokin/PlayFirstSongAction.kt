/*
 * Plays a chart list's first song with the whole list as queue; an empty list plays nothing.
 */
package top.dalsavia.sokin

internal class PlayFirstSongAction(
    private val list: ChartList,
    private val controller: PlayerController
) : () -> Unit {
    override fun invoke() {
        val firstSong = list.songs.firstOrNull()
        if (firstSong != null) {
            controller.play(firstSong, list.songs)
        }
    }
}
