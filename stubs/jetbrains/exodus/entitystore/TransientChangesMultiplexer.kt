// Stand-in for Xodus-DNQ's change multiplexer: keeps the entity listeners that the store calls at flush.
package jetbrains.exodus.entitystore

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.listener.XdEntityListener
import org.springframework.stereotype.Component

@Component("transientChangesMultiplexer")
class TransientChangesMultiplexer {
    class Registration(val type: XdEntityType<*>, val listener: XdEntityListener<XdEntity>)

    val listeners = java.util.concurrent.CopyOnWriteArrayList<Registration>()

    companion object {
        /** The one multiplexer of the running host; the store reads it at flush. */
        @Volatile
        var current: TransientChangesMultiplexer = TransientChangesMultiplexer()
    }

    init {
        current = this
    }
}
