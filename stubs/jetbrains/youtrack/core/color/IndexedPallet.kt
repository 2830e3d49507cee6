// Stand-in for YouTrack's palette of field value colours, chosen by index.
package jetbrains.youtrack.core.color

/** A colour of the palette: background [bg] and foreground [fg]. */
class IndexedPallet(val bg: String, val fg: String) {
    companion object {
        private val colors = listOf(
            IndexedPallet("#fff", "#444"), IndexedPallet("#8d5100", "#fff"), IndexedPallet("#ce6700", "#fff"),
            IndexedPallet("#409600", "#fff"), IndexedPallet("#0070e4", "#fff"), IndexedPallet("#900052", "#fff"),
            IndexedPallet("#0050a1", "#fff"), IndexedPallet("#2f9890", "#fff"), IndexedPallet("#8e1600", "#fff")
        )

        /** The colour at [index], counted round the palette. */
        fun getByIndex(index: Int): IndexedPallet = colors[Math.floorMod(index, colors.size)]
    }
}
