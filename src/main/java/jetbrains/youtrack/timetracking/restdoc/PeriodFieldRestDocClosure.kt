/*
 * Builds REST documentation entries for three period-field types and appends them to a shared
 * GapDocContainer: the project-level field, the issue-level field and its PeriodValue. Each entity
 * reference first gets its own doc text. Its properties are then added one at a time. Before each
 * property is added, a check makes sure no property with the same reference is already on that
 * entity.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertyDocRef
import jetbrains.youtrack.timetracking.periodField.PeriodIssueCustomField
import jetbrains.youtrack.timetracking.periodField.PeriodProjectCustomField
import jetbrains.youtrack.timetracking.periodField.PeriodValue

/**
 * Being an object of function type, it can be passed wherever a (GapDocContainer) -> Unit is
 * expected. Each call appends new entity entries to the container it is given.
 */
internal object PeriodFieldRestDocClosure : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        with(container) {
            /**** PeriodProjectCustomField ****/

            entities += GapEntityDocRef(PeriodProjectCustomField::class).apply {
                // Attaches the entity-level description before any properties are added.
                doc(PeriodFieldRestDocClosure1x1x1)

                // check throws IllegalStateException if this property is already on the entity.
                // The message is built only when the check fails.
                check(properties.none { it.property == PeriodFieldRestDocClosure1x1x2 }) {
                    "Property ${PeriodFieldRestDocClosure1x1x2} has already been declared."
                }
                properties += GapPropertyDocRef(type, PeriodFieldRestDocClosure1x1x2).apply {
                    doc(PeriodFieldRestDocClosure1x1x3x1)
                }
            }

            /**** PeriodIssueCustomField ****/

            entities += GapEntityDocRef(PeriodIssueCustomField::class).apply {
                doc(PeriodFieldRestDocClosure1x2x1)

                check(properties.none { it.property == PeriodFieldRestDocClosure1x2x2 }) {
                    "Property ${PeriodFieldRestDocClosure1x2x2} has already been declared."
                }
                // Each property reference is configured inside its own apply block, so doc here
                // applies to the property, not the entity.
                properties += GapPropertyDocRef(type, PeriodFieldRestDocClosure1x2x2).apply {
                    doc(PeriodFieldRestDocClosure1x2x3x1)
                }

                check(properties.none { it.property == PeriodFieldRestDocClosure1x2x4 }) {
                    "Property ${PeriodFieldRestDocClosure1x2x4} has already been declared."
                }
                properties += GapPropertyDocRef(type, PeriodFieldRestDocClosure1x2x4).apply {
                    // This property is marked with primary before its doc text is set.
                    primary(PeriodFieldRestDocClosure1x2x5x1)
                    doc(PeriodFieldRestDocClosure1x2x5x2)
                    // The return type is given as the plain string "PeriodValue", the name of the
                    // entity documented next. The two must stay in step if that type is renamed.
                    returnTypes(listOf("PeriodValue"))
                }
            }

            /**** PeriodValue ****/

            entities += GapEntityDocRef(PeriodValue::class).apply {
                doc(PeriodFieldRestDocClosure1x3x1)

                check(properties.none { it.property == PeriodFieldRestDocClosure1x3x2 }) {
                    "Property ${PeriodFieldRestDocClosure1x3x2} has already been declared."
                }
                properties += GapPropertyDocRef(type, PeriodFieldRestDocClosure1x3x2).apply {
                    doc(PeriodFieldRestDocClosure1x3x3x1)
                }

                // The same duplicate guard repeats for every property, so two properties sharing
                // one reference fail here instead of being listed twice.
                check(properties.none { it.property == PeriodFieldRestDocClosure1x3x4 }) {
                    "Property ${PeriodFieldRestDocClosure1x3x4} has already been declared."
                }
                properties += GapPropertyDocRef(type, PeriodFieldRestDocClosure1x3x4).apply {
                    doc(PeriodFieldRestDocClosure1x3x5x1)
                }

                check(properties.none { it.property == PeriodFieldRestDocClosure1x3x6 }) {
                    "Property ${PeriodFieldRestDocClosure1x3x6} has already been declared."
                }
                properties += GapPropertyDocRef(type, PeriodFieldRestDocClosure1x3x6).apply {
                    // PeriodValue also declares a primary property, as the issue field's value
                    // property does.
                    primary(PeriodFieldRestDocClosure1x3x7x1)
                    doc(PeriodFieldRestDocClosure1x3x7x2)
                }
            }
        }
    }
}
