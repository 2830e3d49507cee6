// Stand-in for the old (webr) REST runtime: the resource marker and @Transformer path parameters resolved by named converters.
package jetbrains.mps.webr.rpc.rest.runtime

import java.util.concurrent.ConcurrentHashMap

/** Marks an old REST resource: the host serves the Spring beans that carry it and @Path under /rest. */
interface Resource

/** The path parameter is given to the resource method as what the converter named [value] makes of it. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Transformer(val value: String)

/** The named converters of path parameters. A converter that returns null means "not found" (404). */
object Transformers {
    private val converters = ConcurrentHashMap<String, (String) -> Any?>()

    fun register(name: String, f: (String) -> Any?) {
        converters[name] = f
    }

    fun convert(name: String, value: String): Any? {
        val f = converters[name] ?: throw NoSuchElementException("No path parameter transformer named '$name'")
        return f(value)
    }
}
