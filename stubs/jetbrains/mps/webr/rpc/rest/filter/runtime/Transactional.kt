// Stand-in for the old (webr) REST runtime's transaction filter annotation.
package jetbrains.mps.webr.rpc.rest.filter.runtime

/** Each request to the resource runs in one transaction, flushed at its end; an error there becomes the response. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Transactional
