/*
 * Registers REST documentation for five time-tracking activity classes by adding one entity
 * descriptor per class to a shared container. The object is itself a function from container to
 * Unit, so callers apply it directly to a GapDocContainer. Each entity descriptor is built fully
 * inside apply and given its own doc text. It is then filled with property descriptors one block
 * at a time. Every property block first checks that its property reference is not already in that
 * entity's list, then appends a descriptor carrying doc text, a return type, or doc text plus a
 * read-only setting.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertyDocRef
import jetbrains.youtrack.timetracking.event.WorkItemActivityItem
import jetbrains.youtrack.timetracking.event.WorkItemAuthorActivityItem
import jetbrains.youtrack.timetracking.event.WorkItemDurationActivityItem
import jetbrains.youtrack.timetracking.event.WorkItemTypeActivityItem
import jetbrains.youtrack.timetracking.periodField.DurationValue

// ---------------------------------------------------------------------------------------------------------------------
// Entity declarations
// ---------------------------------------------------------------------------------------------------------------------

internal object TimeTrackingActivityRestDocClosure : (GapDocContainer) -> Unit {

  /**
   * Makes five add calls on container.entities, in the order written, with 19 property descriptors
   * in total: four each for the three work-item activity classes and the type activity class, and
   * three for DurationValue. If any duplicate check fails, check throws IllegalStateException, and
   * the entities added before that point stay in the container.
   */
  override fun invoke(container: GapDocContainer) {
    // The apply block runs to completion before add is called, so an entity whose duplicate check
    // fails is never added to the container.
    container.entities.add(GapEntityDocRef(WorkItemActivityItem::class).apply {
      doc(TimeTrackingActivityRestDocClosure1x1x1)
      // The plain run keeps the entity descriptor as the receiver, so properties and type here
      // refer to the descriptor being built; the block only scopes propRef.
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x1x2
        // The scan is linear over the properties gathered so far for this entity only, so the same
        // reference on a different entity passes. The message lambda is evaluated only when the
        // check fails.
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        // The new descriptor pairs the entity's type with the property reference. It is appended
        // after the check so that later blocks on this entity compare against it.
        properties.add(GapPropertyDocRef(type, propRef).apply {
          doc(TimeTrackingActivityRestDocClosure1x1x3x1)
        })
      }
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x1x4
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          // This second block of each activity entity sets a return type and no doc text.
          returnType(TimeTrackingActivityRestDocClosure1x1x5x1)
        })
      }
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x1x6
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          // The third and fourth blocks of each activity entity share this shape: doc text plus a
          // readOnly setting on the same descriptor.
          doc(TimeTrackingActivityRestDocClosure1x1x7x1)
          readOnly(TimeTrackingActivityRestDocClosure1x1x7x2)
        })
      }
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x1x8
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          doc(TimeTrackingActivityRestDocClosure1x1x9x1)
          readOnly(TimeTrackingActivityRestDocClosure1x1x9x2)
        })
      }
    })

    // This entity uses the same four-block layout as the previous one: doc only, return type, then
    // two doc-plus-readOnly properties. Its duplicate checks see only this descriptor's own
    // properties list.
    container.entities.add(GapEntityDocRef(WorkItemAuthorActivityItem::class).apply {
      doc(TimeTrackingActivityRestDocClosure1x2x1)
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x2x2
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          doc(TimeTrackingActivityRestDocClosure1x2x3x1)
        })
      }
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x2x4
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          returnType(TimeTrackingActivityRestDocClosure1x2x5x1)
        })
      }
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x2x6
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          doc(TimeTrackingActivityRestDocClosure1x2x7x1)
          readOnly(TimeTrackingActivityRestDocClosure1x2x7x2)
        })
      }
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x2x8
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          doc(TimeTrackingActivityRestDocClosure1x2x9x1)
          readOnly(TimeTrackingActivityRestDocClosure1x2x9x2)
        })
      }
    })

    // This is the third entity with the four-block layout. Swapping blocks between entities would
    // not trip any check, since checks never look across entities.
    container.entities.add(GapEntityDocRef(WorkItemDurationActivityItem::class).apply {
      doc(TimeTrackingActivityRestDocClosure1x3x1)
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x3x2
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          doc(TimeTrackingActivityRestDocClosure1x3x3x1)
        })
      }
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x3x4
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          returnType(TimeTrackingActivityRestDocClosure1x3x5x1)
        })
      }
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x3x6
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          doc(TimeTrackingActivityRestDocClosure1x3x7x1)
          readOnly(TimeTrackingActivityRestDocClosure1x3x7x2)
        })
      }
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x3x8
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          doc(TimeTrackingActivityRestDocClosure1x3x9x1)
          readOnly(TimeTrackingActivityRestDocClosure1x3x9x2)
        })
      }
    })

    // DurationValue has three property blocks rather than four and no return-type-only block: one
    // doc-only property, followed by two doc-plus-readOnly properties.
    container.entities.add(GapEntityDocRef(DurationValue::class).apply {
      doc(TimeTrackingActivityRestDocClosure1x4x1)
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x4x2
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          doc(TimeTrackingActivityRestDocClosure1x4x3x1)
        })
      }
      // The second and third blocks here carry doc text together with readOnly, unlike the second
      // block of the activity entities.
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x4x4
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          doc(TimeTrackingActivityRestDocClosure1x4x5x1)
          readOnly(TimeTrackingActivityRestDocClosure1x4x5x2)
        })
      }
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x4x6
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          doc(TimeTrackingActivityRestDocClosure1x4x7x1)
          readOnly(TimeTrackingActivityRestDocClosure1x4x7x2)
        })
      }
    })

    // This is the last entity, with the four-block layout again. Once it is added, invoke returns
    // after five add calls on the container.
    container.entities.add(GapEntityDocRef(WorkItemTypeActivityItem::class).apply {
      doc(TimeTrackingActivityRestDocClosure1x5x1)
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x5x2
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          doc(TimeTrackingActivityRestDocClosure1x5x3x1)
        })
      }
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x5x4
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          returnType(TimeTrackingActivityRestDocClosure1x5x5x1)
        })
      }
      run {
        val propRef = TimeTrackingActivityRestDocClosure1x5x6
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          doc(TimeTrackingActivityRestDocClosure1x5x7x1)
          readOnly(TimeTrackingActivityRestDocClosure1x5x7x2)
        })
      }
      run {
        // This is the final duplicate check of invoke. A clash here aborts only this entity,
        // because the four earlier entities have already been added.
        val propRef = TimeTrackingActivityRestDocClosure1x5x8
        check(properties.none { it.property == propRef }) {
          "Property $propRef has already been declared."
        }

        properties.add(GapPropertyDocRef(type, propRef).apply {
          doc(TimeTrackingActivityRestDocClosure1x5x9x1)
          readOnly(TimeTrackingActivityRestDocClosure1x5x9x2)
        })
      }
    })
  }
}
