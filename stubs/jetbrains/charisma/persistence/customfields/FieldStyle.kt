// Stand-in for YouTrack's field colours: a colour index stored on the entity.
package jetbrains.charisma.persistence.customfields

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KProperty

/** A colour, by its index in the host's palette. */
class FieldStyle(var id: String? = null) {
    fun save() = this
}

class FieldColorDelegate<T : DatabaseEntity>(private val dbName: String) : PropertyDelegate<T, FieldStyle>() {
    override fun getValue(thisRef: T, property: KProperty<*>) = FieldStyle((thisRef.xdEntity.entity.getProperty(dbName) ?: 0).toString())

    override fun setValue(thisRef: T, property: KProperty<*>, value: FieldStyle) {
        thisRef.xdEntity.entity.setProperty(dbName, value.id?.toIntOrNull() ?: 0)
    }
}
