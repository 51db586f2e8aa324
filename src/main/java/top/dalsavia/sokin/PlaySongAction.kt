/*
 * Plays one chosen song, passing the chart list's full song list along with it.
 */
package top.dalsavia.sokin

internal class PlaySongAction(
    private val controller: PlayerController,
    private val song: Song,
    private val list: ChartList
) : () -> Unit {
    override fun invoke() {
        controller.play(song, list.songs)
    }
}
