// Stand-in for Xodus' model metadata: the associations between entity types that the store knows, with their delete rules.
package jetbrains.exodus.query.metadata

import jetbrains.youtrack.core.StoreMetaData
import kotlinx.dnq.link.OnDeletePolicy

enum class AssociationType { Directed, Undirected, Aggregation }

enum class AssociationEndCardinality { _0_1, _1, _0_n, _1_n }

/** The store's model: an association added here gives its source type's link its delete rules in the store. */
class ModelMetaDataImpl {
    private val associations = java.util.concurrent.ConcurrentHashMap.newKeySet<Pair<String, String>>()

    fun hasAssociation(sourceType: String, targetType: String, name: String) = (sourceType to name) in associations

    fun addAssociation(
        sourceType: String, targetType: String, type: AssociationType, sourceName: String,
        sourceCardinality: AssociationEndCardinality, sourceCascadeDelete: Boolean, sourceClearOnDelete: Boolean,
        sourceTargetCascadeDelete: Boolean, sourceTargetClearOnDelete: Boolean, targetName: String?,
        targetCardinality: AssociationEndCardinality?, targetCascadeDelete: Boolean, targetClearOnDelete: Boolean,
        targetTargetCascadeDelete: Boolean, targetTargetClearOnDelete: Boolean
    ) {
        associations.add(sourceType to sourceName)
        StoreMetaData.link(sourceType, StoreMetaData.LinkInfo(sourceName, null,
            if (sourceCascadeDelete) OnDeletePolicy.CASCADE else OnDeletePolicy.CLEAR,
            if (sourceTargetCascadeDelete) OnDeletePolicy.CASCADE else OnDeletePolicy.CLEAR, false))
    }

    fun removeAssociation(sourceType: String, name: String) {
        associations.remove(sourceType to name)
        StoreMetaData.links[sourceType]?.remove(name)
    }

    companion object {
        /** The one model of the running store. */
        val current = ModelMetaDataImpl()
    }
}
