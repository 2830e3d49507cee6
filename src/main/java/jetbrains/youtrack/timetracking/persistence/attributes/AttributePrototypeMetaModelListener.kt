/*
 * Keeps the model metadata in step with work item attribute prototypes. Each prototype's id
 * becomes the name of an undirected association from base work items to attribute values. Adding a
 * prototype registers its association, and removing one drops it. Once the application reaches the
 * backup-and-text-index-initialized state, every existing prototype is registered again.
 */
package jetbrains.youtrack.timetracking.persistence.attributes

import jetbrains.exodus.query.metadata.AssociationEndCardinality
import jetbrains.exodus.query.metadata.AssociationType
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.OnApplicationState
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.timetracking.persistence.XdBaseWorkItem
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

@Component
class AttributePrototypeMetaModelListener : SelfRegisteredXdListener<XdWorkItemAttributePrototype>(),
    AppLifecycleListener {
    val metaData: ModelMetaDataImpl
        get() = transientEntityStore.modelMetaData

    override fun addedSync(added: XdWorkItemAttributePrototype) {
        registerAssociation(added)
    }

    override fun removedSync(removed: XdWorkItemAttributePrototype) {
        unregisterAssociation(removed)
    }

    @OnApplicationState(ApplicationState.BACKUP_AND_TEXT_INDEX_INITIALIZED)
    fun changed() {
        XdWorkItemAttributePrototype.all().asSequence().forEach { prototype ->
            registerAssociation(prototype)
        }
    }

    fun registerAssociation(prototype: XdWorkItemAttributePrototype) {
        val linkName = prototype.id
        // Skipping names already present means the startup pass and add events change nothing for
        // a prototype that is already registered.
        if (!metaData.hasAssociation(XdBaseWorkItem.entityType, XdWorkItemAttributeValue.entityType, linkName)) {
            // From a work item, the link holds at most one attribute value and is cleared on
            // delete. From a value, the reverse link under the same name may point to many work
            // items.
            metaData.addAssociation(
                XdBaseWorkItem.entityType,
                XdWorkItemAttributeValue.entityType,
                AssociationType.Undirected,
                linkName,
                AssociationEndCardinality._0_1, false, true, false,
                true, linkName, AssociationEndCardinality._0_n, false,
                false, false, false
            )

            // Make sure the link name is known to the persistent store
            val store = persistentEntityStore
            val txn = store.andCheckCurrentTransaction
            // With true as the last argument, getLinkId may create an id for a new link name
            // inside the current transaction.
            store.getLinkId(txn, linkName, true)
        }
    }

    fun unregisterAssociation(prototype: XdWorkItemAttributePrototype) {
        // Only the work item end is named here, and the prototype id is the link name.
        metaData.removeAssociation(XdBaseWorkItem.entityType, prototype.id)
    }
}
