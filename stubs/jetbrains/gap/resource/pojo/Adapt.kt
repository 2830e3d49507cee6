// Stand-in for YouTrack's REST entity adaptation: an entity seen as another REST class.
package jetbrains.gap.resource.pojo

fun adapt(value: Any, type: Class<*>): Any = if (type.isInstance(value)) value else throw IllegalArgumentException("${value.javaClass.simpleName} is no ${type.simpleName}")
