/*
 * Builds REST documentation entries for four work item attribute entity classes and appends them
 * to the container handed to invoke. Every entity block follows the same steps: create an entity
 * doc ref and attach its description, then for each property reject a duplicate, create a property
 * doc ref bound to the entity's type, describe it and append it. The entity ref goes into the
 * container only after all of its properties are appended. Because the object implements
 * Function1, it can be passed wherever a function taking a GapDocContainer and returning Unit is
 * expected.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertyDocRef
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttribute
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributePrototype
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributeValue
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemProjectAttribute

// Registers REST documentation for the work item attribute entities and their properties.
internal object WorkItemAttributeRestDocClosure : Function1<GapDocContainer, Unit> {
    /**
     * Appends four entity refs in a fixed order: prototype, attribute, value, project attribute.
     * They carry 4, 5, 5 and 6 property refs, 20 in all. Nothing here checks whether the container
     * already holds these entities before adding them.
     */
    override fun invoke(container: GapDocContainer) {
        // The description is attached first, and the ref stays local to this method until its
        // property list is complete.
        val prototypeRef = GapEntityDocRef(WorkItemAttributePrototype::class); prototypeRef.doc(WorkItemAttributeRestDocClosure1x1x1)
        // Guards against declaring the same property twice on this entity. On a match, error()
        // throws IllegalStateException naming the property, and invoke stops at once. Any entities
        // already added to the container stay there, while this one and all later ones are never
        // added.
        if (prototypeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x1x2 }) error("Property ${WorkItemAttributeRestDocClosure1x1x2} has already been declared.")
        // Passing prototypeRef.type ties the property ref to its owner's type, so every property
        // in this block shares that one type.
        val prototypePropRef1 = GapPropertyDocRef(prototypeRef.type, WorkItemAttributeRestDocClosure1x1x2); prototypePropRef1.doc(WorkItemAttributeRestDocClosure1x1x3x1)
        // Appending straight after creation lets the next guard see this ref. For example, if the
        // next property value equals this one, the check before it finds this ref and throws.
        prototypeRef.properties.add(prototypePropRef1)
        if (prototypeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x1x4 }) error("Property ${WorkItemAttributeRestDocClosure1x1x4} has already been declared.")
        // The second property goes through the same guard, which now also checks against the ref
        // appended just above.
        val prototypePropRef2 = GapPropertyDocRef(prototypeRef.type, WorkItemAttributeRestDocClosure1x1x4); prototypePropRef2.doc(WorkItemAttributeRestDocClosure1x1x5x1)
        prototypeRef.properties.add(prototypePropRef2)
        if (prototypeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x1x6 }) error("Property ${WorkItemAttributeRestDocClosure1x1x6} has already been declared.")
        val prototypePropRef3 = GapPropertyDocRef(prototypeRef.type, WorkItemAttributeRestDocClosure1x1x6); prototypePropRef3.doc(WorkItemAttributeRestDocClosure1x1x7x1)
        prototypeRef.properties.add(prototypePropRef3)
        if (prototypeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x1x8 }) error("Property ${WorkItemAttributeRestDocClosure1x1x8} has already been declared.")
        val prototypePropRef4 = GapPropertyDocRef(prototypeRef.type, WorkItemAttributeRestDocClosure1x1x8); prototypePropRef4.doc(WorkItemAttributeRestDocClosure1x1x9x1)
        prototypeRef.properties.add(prototypePropRef4)
        // The entity is added only after its last property, so this method never puts an entity
        // with a partial property list into the container.
        container.entities.add(prototypeRef)

        // The same pattern runs for WorkItemAttribute, with five properties. Each guard scans only
        // this entity's own list, so a property value repeated across different entities is not
        // rejected.
        val attributeRef = GapEntityDocRef(WorkItemAttribute::class); attributeRef.doc(WorkItemAttributeRestDocClosure1x2x1)
        if (attributeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x2x2 }) error("Property ${WorkItemAttributeRestDocClosure1x2x2} has already been declared.")
        val attributePropRef1 = GapPropertyDocRef(attributeRef.type, WorkItemAttributeRestDocClosure1x2x2); attributePropRef1.doc(WorkItemAttributeRestDocClosure1x2x3x1)
        attributeRef.properties.add(attributePropRef1)
        if (attributeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x2x4 }) error("Property ${WorkItemAttributeRestDocClosure1x2x4} has already been declared.")
        val attributePropRef2 = GapPropertyDocRef(attributeRef.type, WorkItemAttributeRestDocClosure1x2x4); attributePropRef2.doc(WorkItemAttributeRestDocClosure1x2x5x1)
        attributeRef.properties.add(attributePropRef2)
        if (attributeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x2x6 }) error("Property ${WorkItemAttributeRestDocClosure1x2x6} has already been declared.")
        val attributePropRef3 = GapPropertyDocRef(attributeRef.type, WorkItemAttributeRestDocClosure1x2x6); attributePropRef3.doc(WorkItemAttributeRestDocClosure1x2x7x1)
        attributeRef.properties.add(attributePropRef3)
        if (attributeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x2x8 }) error("Property ${WorkItemAttributeRestDocClosure1x2x8} has already been declared.")
        val attributePropRef4 = GapPropertyDocRef(attributeRef.type, WorkItemAttributeRestDocClosure1x2x8); attributePropRef4.doc(WorkItemAttributeRestDocClosure1x2x9x1)
        attributeRef.properties.add(attributePropRef4)
        // The fifth and last property of this entity is also checked against the four refs
        // appended before it.
        if (attributeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x2x10 }) error("Property ${WorkItemAttributeRestDocClosure1x2x10} has already been declared.")
        val attributePropRef5 = GapPropertyDocRef(attributeRef.type, WorkItemAttributeRestDocClosure1x2x10); attributePropRef5.doc(WorkItemAttributeRestDocClosure1x2x11x1)
        attributeRef.properties.add(attributePropRef5)
        // Reaching this point means all five guards passed. The prototype entry is already in the
        // container, so the container now holds two entities.
        container.entities.add(attributeRef)

        // The third entity, WorkItemAttributeValue, is built the same way with five properties. If
        // any guard in this block throws, the prototype and attribute entries remain in the
        // container while this one is dropped.
        val valueRef = GapEntityDocRef(WorkItemAttributeValue::class); valueRef.doc(WorkItemAttributeRestDocClosure1x3x1)
        if (valueRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x3x2 }) error("Property ${WorkItemAttributeRestDocClosure1x3x2} has already been declared.")
        val valuePropRef1 = GapPropertyDocRef(valueRef.type, WorkItemAttributeRestDocClosure1x3x2); valuePropRef1.doc(WorkItemAttributeRestDocClosure1x3x3x1)
        valueRef.properties.add(valuePropRef1)
        if (valueRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x3x4 }) error("Property ${WorkItemAttributeRestDocClosure1x3x4} has already been declared.")
        // The description is attached before the ref is appended, so every ref in the list already
        // carries its documentation.
        val valuePropRef2 = GapPropertyDocRef(valueRef.type, WorkItemAttributeRestDocClosure1x3x4); valuePropRef2.doc(WorkItemAttributeRestDocClosure1x3x5x1)
        valueRef.properties.add(valuePropRef2)
        if (valueRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x3x6 }) error("Property ${WorkItemAttributeRestDocClosure1x3x6} has already been declared.")
        val valuePropRef3 = GapPropertyDocRef(valueRef.type, WorkItemAttributeRestDocClosure1x3x6); valuePropRef3.doc(WorkItemAttributeRestDocClosure1x3x7x1)
        valueRef.properties.add(valuePropRef3)
        if (valueRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x3x8 }) error("Property ${WorkItemAttributeRestDocClosure1x3x8} has already been declared.")
        val valuePropRef4 = GapPropertyDocRef(valueRef.type, WorkItemAttributeRestDocClosure1x3x8); valuePropRef4.doc(WorkItemAttributeRestDocClosure1x3x9x1)
        valueRef.properties.add(valuePropRef4)
        if (valueRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x3x10 }) error("Property ${WorkItemAttributeRestDocClosure1x3x10} has already been declared.")
        val valuePropRef5 = GapPropertyDocRef(valueRef.type, WorkItemAttributeRestDocClosure1x3x10); valuePropRef5.doc(WorkItemAttributeRestDocClosure1x3x11x1)
        valueRef.properties.add(valuePropRef5)
        // Added only after its five properties, keeping the rule that each entity enters the
        // container complete.
        container.entities.add(valueRef)

        // WorkItemProjectAttribute has the longest list, with six properties, and follows the same
        // create, check, describe and append order.
        val projectAttributeRef = GapEntityDocRef(WorkItemProjectAttribute::class); projectAttributeRef.doc(WorkItemAttributeRestDocClosure1x4x1)
        if (projectAttributeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x4x2 }) error("Property ${WorkItemAttributeRestDocClosure1x4x2} has already been declared.")
        val projectAttributePropRef1 = GapPropertyDocRef(projectAttributeRef.type, WorkItemAttributeRestDocClosure1x4x2); projectAttributePropRef1.doc(WorkItemAttributeRestDocClosure1x4x3x1)
        projectAttributeRef.properties.add(projectAttributePropRef1)
        if (projectAttributeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x4x4 }) error("Property ${WorkItemAttributeRestDocClosure1x4x4} has already been declared.")
        val projectAttributePropRef2 = GapPropertyDocRef(projectAttributeRef.type, WorkItemAttributeRestDocClosure1x4x4); projectAttributePropRef2.doc(WorkItemAttributeRestDocClosure1x4x5x1)
        projectAttributeRef.properties.add(projectAttributePropRef2)
        if (projectAttributeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x4x6 }) error("Property ${WorkItemAttributeRestDocClosure1x4x6} has already been declared.")
        val projectAttributePropRef3 = GapPropertyDocRef(projectAttributeRef.type, WorkItemAttributeRestDocClosure1x4x6); projectAttributePropRef3.doc(WorkItemAttributeRestDocClosure1x4x7x1)
        projectAttributeRef.properties.add(projectAttributePropRef3)
        if (projectAttributeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x4x8 }) error("Property ${WorkItemAttributeRestDocClosure1x4x8} has already been declared.")
        val projectAttributePropRef4 = GapPropertyDocRef(projectAttributeRef.type, WorkItemAttributeRestDocClosure1x4x8); projectAttributePropRef4.doc(WorkItemAttributeRestDocClosure1x4x9x1)
        projectAttributeRef.properties.add(projectAttributePropRef4)
        if (projectAttributeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x4x10 }) error("Property ${WorkItemAttributeRestDocClosure1x4x10} has already been declared.")
        val projectAttributePropRef5 = GapPropertyDocRef(projectAttributeRef.type, WorkItemAttributeRestDocClosure1x4x10); projectAttributePropRef5.doc(WorkItemAttributeRestDocClosure1x4x11x1)
        projectAttributeRef.properties.add(projectAttributePropRef5)
        // The sixth guard checks against the five refs appended before it in this block.
        if (projectAttributeRef.properties.any { it.property == WorkItemAttributeRestDocClosure1x4x12 }) error("Property ${WorkItemAttributeRestDocClosure1x4x12} has already been declared.")
        val projectAttributePropRef6 = GapPropertyDocRef(projectAttributeRef.type, WorkItemAttributeRestDocClosure1x4x12); projectAttributePropRef6.doc(WorkItemAttributeRestDocClosure1x4x13x1)
        projectAttributeRef.properties.add(projectAttributePropRef6)
        // Reaching this line means no guard threw, so all 20 property refs were accepted. The
        // fourth entity joins the three already appended.
        container.entities.add(projectAttributeRef)
    }
}
