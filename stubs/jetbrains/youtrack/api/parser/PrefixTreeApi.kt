// Stand-in for YouTrack's search API: the beans that create and fill the search prefix trees (run by the host at start,
// creators then installers, each in ordinal order) and the tree key of custom search values.
package jetbrains.youtrack.api.parser

import jetbrains.charisma.keyword.PrefixTree
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.api.TreeKeyLocation
import org.springframework.stereotype.Component

interface IPrefixTrees {
    fun putTree(key: PrefixIterableKey<*>, tree: PrefixTree, searchLocation: TreeKeyLocation, suggestLocation: TreeKeyLocation, comparator: Comparator<*>?)
}

interface IPrefixTreeCreator {
    val ordinal: Int
    fun addPrefixTreeTo(trees: IPrefixTrees)
}

interface IPrefixTreeInstaller {
    val ordinal: Int
    fun install()
}

// The tree of values that plugins' own fields keep.
@Component("customTreeKey")
class CustomTreeKey : PrefixIterableKey<Any>
