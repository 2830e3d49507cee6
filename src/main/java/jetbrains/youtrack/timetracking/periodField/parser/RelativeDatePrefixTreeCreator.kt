/*
 * Registers the relative-date prefix tree under the injected RelativeDateTreeKey, with a
 * ConcatVariableSuffix and MINOR for both location arguments. The installer fills this tree under
 * the same key.
 */
package jetbrains.youtrack.timetracking.periodField.parser

import jetbrains.charisma.keyword.issue.ConcatVariableSuffix
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.TreeKeyLocation

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class RelativeDatePrefixTreeCreator : IPrefixTreeCreator {
    /**
     * Must be injected before addPrefixTreeTo runs, since a lateinit property throws if it is read
     * before assignment.
     */
    @Autowired
    lateinit var relativeDateTreeKey: RelativeDateTreeKey

    override val ordinal: Int get() = 3000

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        trees.putTree(relativeDateTreeKey, ConcatVariableSuffix(), TreeKeyLocation.MINOR, TreeKeyLocation.MINOR, null)
    }
}
