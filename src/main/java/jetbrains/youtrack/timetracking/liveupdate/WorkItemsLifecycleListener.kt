/*
 * Ties the work-items listener container to the application lifecycle. Spring injects the
 * container and the entity store by qualifier. On stop the container is closed against that store.
 */
package jetbrains.youtrack.timetracking.liveupdate

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Component

@Component
@LocalScoped
class WorkItemsLifecycleListener : AppLifecycleListener {

    @Autowired
    @Qualifier("workItemsListenerContainer")
    private lateinit var workItemsContainer: WorkItemsListenerContainer

    @Autowired
    @Qualifier("transientEntityStore")
    private lateinit var store: TransientEntityStore

    /**
     * Does nothing on start; nothing here opens the container.
     */
    override fun start() {
    }

    override fun stop() {
        // Closes the container for the injected store, so both fields must be injected before stop
        // is called.
        workItemsContainer.close(store)
    }
}
