/*
 * Plays one chosen song, passing the chart list's full song list, or the whole observable list
 * data, along with it as the queue.
 */
package top.dalsavia.sokin

internal class PlaySongAction(
    private val controller: PlayerController,
    private val song: Song,
    private val queue: List<Song>
) : () -> Unit {
    constructor(controller: PlayerController, song: Song, list: ChartList) : this(controller, song, list.songs)

    override fun invoke() {
        controller.play(song, queue)
    }
}
