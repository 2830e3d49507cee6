// Stand-in for YouTrack's notification JSON export: the values and the serializers of an entity type's values.
package jetbrains.youtrack.api.notifications.export

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.notifications.NamedValue

/** A value of the notification's JSON export, of type [getType]; its other getters are its fields. */
interface Value {
    fun getType(): String
}

/** Writes the values of entities of type [getEntityType] into the notification's JSON export. */
interface ChangeDataSerializer<T : Value> {
    fun getEntityType(): String
    fun asEntityValueJson(namedValue: NamedValue<*>, name: String, entityValue: Entity): T
}
