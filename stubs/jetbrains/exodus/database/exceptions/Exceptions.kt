// Stand-in for Xodus-DNQ's constraint errors, thrown at flush.
package jetbrains.exodus.database.exceptions

import jetbrains.exodus.database.TransientEntity

open class DataIntegrityViolationException(message: String, val entity: TransientEntity? = null) : RuntimeException(message)

class UserConstraintValidationException(message: String, entity: TransientEntity? = null) :
    DataIntegrityViolationException(message, entity)

class ConstraintsValidationException(vararg val causes: DataIntegrityViolationException) :
    RuntimeException(causes.joinToString("\n") { it.message ?: "" })
