// Stand-in for Xodus' entity type metadata: an entity type's association ends by name.
package jetbrains.exodus.query.metadata

class AssociationEndMetaData(val name: String)

class EntityMetaData(val type: String) {
    fun getAssociationEndMetaData(name: String) = AssociationEndMetaData(name)
}
