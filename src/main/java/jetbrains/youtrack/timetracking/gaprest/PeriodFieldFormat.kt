/*
 * Exposes the XdPeriodFieldFormat enum entity over REST, with all enum handling inherited from
 * EnumXdEntity.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity
import jetbrains.youtrack.timetracking.persistence.XdPeriodFieldFormat

@RestPublic
open class PeriodFieldFormat : EnumXdEntity<XdPeriodFieldFormat>() {
    override val xdEntity: XdPeriodFieldFormat by entityDelegate<XdPeriodFieldFormat>()
}
