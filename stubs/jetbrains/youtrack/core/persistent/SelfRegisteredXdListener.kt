// Stand-in for YouTrack's self-registered entity listener: a bean that registers itself for its entity type at start.
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.addListener
import org.springframework.beans.factory.annotation.Autowired
import java.lang.reflect.ParameterizedType
import javax.annotation.PostConstruct
import kotlin.reflect.full.companionObjectInstance

/** An entity listener for the entity type of [T]; as a bean it registers itself with the multiplexer when created. */
abstract class SelfRegisteredXdListener<T : XdEntity> : XdEntityListener<T> {
    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    /** The entity type named by this listener's type argument: the companion of [T]'s class. */
    @Suppress("UNCHECKED_CAST")
    val entityType: XdEntityType<T>
        get() {
            var type: Class<*> = javaClass
            while (type.superclass != SelfRegisteredXdListener::class.java) type = type.superclass
            val argument = (type.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
            return argument.kotlin.companionObjectInstance as XdEntityType<T>
        }

    @PostConstruct
    fun registerListener() {
        transientChangesMultiplexer.addListener(entityType, this)
    }
}
