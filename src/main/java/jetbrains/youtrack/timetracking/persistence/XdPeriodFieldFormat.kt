/*
 * Declares a persistent enum entity type named PeriodFieldFormat, registered with
 * TransientStoreContainer, that has four constants, each declared through enumField under its
 * property name.
 */
package jetbrains.youtrack.timetracking.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

class XdPeriodFieldFormat(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdPeriodFieldFormat>("PeriodFieldFormat", TransientStoreContainer) {
        val FULL by enumField {}
        val DAYS_HOURS_MINUTES by enumField {}
        val HOURS_MINUTES by enumField {}
        val MINUTES by enumField {}
    }
}
