/*
 * Describes the REST API for global time tracking settings by filling a GapDocContainer. When
 * invoked, it builds three entity doc references, then one root resource and two property
 * sub-resources, and adds each to the container's entities, resources or subResources. Each
 * reference is set up inside apply with builder blocks such as doc, since, property, primary and
 * readOnly. It is handed to the container's add through also only after that block has run, so
 * every reference enters the container already configured. The object keeps no state: each call
 * builds and adds new reference objects.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertySubResourceDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef
import jetbrains.youtrack.timetracking.gaprest.GlobalTimeTrackingResource
import jetbrains.youtrack.timetracking.gaprest.GlobalTimeTrackingSettings
import jetbrains.youtrack.timetracking.gaprest.WorkItemType
import jetbrains.youtrack.timetracking.gaprest.WorkTimeSettings

/**
 * Because the object is itself a (GapDocContainer) -> Unit, it can be passed anywhere such a
 * callback is taken, or called directly with a container.
 */
internal object GlobalTimeTrackingSettingsRestDocClosure : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        ///////////////////////////////////////////////////////////////////////////////////
        // Class.
        ///////////////////////////////////////////////////////////////////////////////////

        GapEntityDocRef(GlobalTimeTrackingSettings::class).apply {
            doc {
                """
                The entity that contains global settings of work items.
                """
            }

            // All three entities documented here use the same since value.
            since { "0.10.0" }

            // This property gets only a doc block, with no primary block, unlike workItemTypes and
            // workTimeSettings below.
            property(GlobalTimeTrackingSettings::restDefaultPreSet) {
                doc {
                    """
                    `true` if there are following default work item types:
                    
                    - **Development**.
                    - **Testing**
                    - **Meetings**.
                    - **Analysis**.
                    - **Management**.
                    - **Support**.
                    - **Communications**
                    - **Training**.
                    - **Overhead**.
                    """
                }
            }

            // The primary block holds the main description and the doc block holds a separate
            // sentence about purpose; most properties in this object follow that pairing.
            property(GlobalTimeTrackingSettings::workItemTypes) {
                primary {
                    """
                    Work item types that are available in YouTrack.
                    """
                }

                doc { "To choose the type of the logged time." }
            }

            property(GlobalTimeTrackingSettings::workTimeSettings) {
                primary {
                    """
                    Work time settings that are used in YouTrack.
                    """
                }

                doc { "To calculate the spent time." }
            }

            property(GlobalTimeTrackingSettings::id) {
                doc {
                    """
                    Database ID of the global time tracking settings.
                    """
                }
            }
        }.also(container.entities::add)

        // WorkTimeSettings is documented with five properties: daysPerWeek, minutesPerWeek,
        // workDays, minutesPerDay and hoursPerDay.
        GapEntityDocRef(WorkTimeSettings::class).apply {
            doc {
                """
                The entity that contains information about the days that are included in the work week and a number of hours in a workday.
                Today, YouTrack accounts for working time created for issues and the progress of spent time for the current week.
                """
            }

            since { "0.10.0" }

            property(WorkTimeSettings::daysPerWeek) {
                doc {
                    """
                    Number of days in a work week.
                    """
                }
            }

            property(WorkTimeSettings::minutesPerWeek) {
                primary {
                    """
                    Number of minutes in a work week.
                    """
                }

                doc { "To perform such operations as create and edit of the time spent" }
            }

            property(WorkTimeSettings::workDays) {
                primary {
                    """
                    Days that are included in the work week.
                    """
                }

                doc { "To define which days count as working days." }
            }

            property(WorkTimeSettings::minutesPerDay) {
                primary {
                    """
                    Number of minutes in a workday.
                    """
                }

                // minutesPerDay and hoursPerDay are the only WorkTimeSettings properties given a
                // readOnly block; the other three have none.
                readOnly { "The number of minutes a day in the work week. This field is read-only." }

                doc { "To convert the spent time between days and minutes when users create issues." }
            }

            property(WorkTimeSettings::hoursPerDay) {
                primary {
                    """
                    Number of hours in a workday.
                    """
                }

                readOnly { "The number of hours a day in the work week. This field is read-only." }

                doc { "To calculate the progress of spent time for the current day." }
            }
        }.also(container.entities::add)

        // WorkItemType is documented with three properties: restName, autoAttached and default.
        GapEntityDocRef(WorkItemType::class).apply {
            doc {
                """
                The entity that represents a type of work item.
                """
            }

            since { "0.10.0" }

            property(WorkItemType::restName) {
                doc {
                    """
                    Displayed name of the work item type in the user interface
                    """
                }
            }

            property(WorkItemType::autoAttached) {
                primary {
                    """
                    If `true`, the work item type is automatically applied when time is logged.
                    If `false`, the required work item type must be selected manually.
                    """
                }

                doc {
                    """
                    To put restrictions on the worker.
                    To put it simply, there is a requirement that the user must specify the work item type.
                    Otherwise, he won't be able to save the time.
                    """
                }
            }

            property(WorkItemType::default) {
                // For this property a default_ block takes the place that primary holds for
                // autoAttached.
                default_ {
                    """
                    `true` if the work item type is the predefined type of work item for the entire YouTrack
                    """
                }

                doc {
                    """
                    To automate the filling of the field, which is related to the work item type, in the process of time spent logging.
                    """
                }
            }
        }.also(container.entities::add)

        ///////////////////////////////////////////////////////////////////////////////////
        // Resource.
        ///////////////////////////////////////////////////////////////////////////////////

        GapRootResourceDocRef(
            GlobalTimeTrackingSettings::class,
            GlobalTimeTrackingResource::class,
        ).apply {
            // The root resource pairs the settings entity class with the
            // GlobalTimeTrackingResource class, and documents only a get operation.
            doc {
                """
                Get or update global time tracking settings data.
                """
            }

            get {
                // outputType receives the container along with the entity class.
                outputType(container, GlobalTimeTrackingSettings::class) {
                    // The expand names are plain strings and must match the property names
                    // workItemTypes and workTimeSettings. Renaming either property without
                    // changing these strings leaves them pointing at names the entity no longer
                    // has.
                    expand("workItemTypes", "workTimeSettings")
                }
            }
        }.also(container.resources::add)

        // This sub-resource covers the workItemTypes collection property and documents five
        // operations: getAll, create, get, update and delete.
        GapPropertySubResourceDocRef(
            GlobalTimeTrackingSettings::class,
            GlobalTimeTrackingSettings::workItemTypes,
        ).apply {
            doc {
                """
                Get data of all default work time types.
                """
            }

            getAll {
                // getAll uses outputCollectionType, while every single-item operation in this
                // block uses outputType.
                outputCollectionType(container, WorkItemType::class)
            }

            // create takes a WorkItemType as input and returns one, and it declares no path
            // parameter.
            create {
                inputType(container, WorkItemType::class)

                outputType(container, WorkItemType::class)
            }

            // A single description string is shared by get, update and delete, so all three
            // describe their path parameter with the same text.
            val id = "Database ID of the work item type."

            get {
                pathParameter(id)

                outputType(container, WorkItemType::class)
            }

            update {
                pathParameter(id)

                inputType(container, WorkItemType::class)

                outputType(container, WorkItemType::class)
            }

            // delete declares only the path parameter, with no input or output type.
            delete {
                pathParameter(id)
            }
        }.also(container.subResources::add)

        // This sub-resource for workTimeSettings documents only get and update, with no path
        // parameter, and it has no getAll, create or delete, unlike the workItemTypes sub-resource
        // above.
        GapPropertySubResourceDocRef(
            GlobalTimeTrackingSettings::class,
            GlobalTimeTrackingSettings::workTimeSettings,
        ).apply {
            doc {
                """
                Get or update the information about work settings.
                Include the number of days in a work week, 
                the number of hours in a workday, 
                and the number of minutes in a work week and a day.
                """
            }

            get {
                outputType(container, WorkTimeSettings::class)
            }

            // update takes a WorkTimeSettings as input and returns one, and it is the last
            // reference this object adds to the container.
            update {
                inputType(container, WorkTimeSettings::class)

                outputType(container, WorkTimeSettings::class)
            }
        }.also(container.subResources::add)
    }
}
