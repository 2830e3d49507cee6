// Stand-in for YouTrack's search-query installers: puts entities' names into a prefix tree and, as an entity listener,
// keeps the tree current when entities are added, renamed or removed.
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.XdEntity
import kotlinx.dnq.listener.XdEntityListener

abstract class XdEntityKeywordInstaller<E : XdEntity, V : Any>(key: PrefixIterableKey<*>) : PrefixTreeInstaller<E, V>(key), XdEntityListener<E> {
    // Whether a change of the entity changes its words.
    abstract fun requiresUpdate(old: E, current: E): Boolean

    // Which values of the tree stand for [expected]; null: those whose entity it is.
    abstract fun createParamPredicate(expected: E): IPredicate?

    // The words the entity is found by, with where each starts.
    abstract fun getKey(entity: E): Iterable<Pair<String, Int>>

    fun add(entity: E) {
        getKey(entity).forEach { (word, start) -> add(treeKey, word, createFieldValue(entity, start)) }
    }

    fun remove(entity: E, words: Iterable<Pair<String, Int>>) {
        val predicate = createParamPredicate(entity) ?: IPredicate { (it as? IFieldValue<*>)?.fieldValue == entity }
        words.forEach { (word, _) -> remove(treeKey, word, predicate) }
    }

    override fun addedSync(added: E) = add(added)

    override fun updatedSync(old: E, current: E) {
        if (requiresUpdate(old, current)) {
            remove(current, getKey(old))
            add(current)
        }
    }

    override fun removedSync(removed: E) = remove(removed, getKey(removed))
}
