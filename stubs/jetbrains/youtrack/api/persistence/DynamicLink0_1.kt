// Stand-in for YouTrack's dynamic links: a plugin's 0..1 link between two host entity types, added to the model at start.
package jetbrains.youtrack.api.persistence

import jetbrains.exodus.query.metadata.AssociationEndCardinality
import jetbrains.exodus.query.metadata.AssociationType
import jetbrains.exodus.query.metadata.ModelMetaDataImpl

interface DynamicLink0_1 {
    /** The source and target entity types. */
    val betweenTypes: Pair<String, String>
    val dbPropertyName: String
    val cascadeOnDelete: Boolean
    val clearOnDelete: Boolean

    /** Adds the link to [modelMetaData] unless it is there. */
    fun register(modelMetaData: ModelMetaDataImpl) {
        val (source, target) = betweenTypes
        if (modelMetaData.hasAssociation(source, target, dbPropertyName)) return
        modelMetaData.addAssociation(source, target, AssociationType.Directed, dbPropertyName, AssociationEndCardinality._0_1,
            cascadeOnDelete, clearOnDelete, false, false, null, null, false, false, false, false)
    }
}
