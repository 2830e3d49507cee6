// Stand-in for the REST entity framework's resource marker: a root resource serving entities of type T.
package jetbrains.gap.resource

interface Resource<T : Entity>
