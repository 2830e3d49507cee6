// Stand-in for YouTrack's batch processing of large queries: each batch is flushed.
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.flush
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.toList
import mu.KotlinLogging

private val logger = KotlinLogging.logger("refactoring")

@JvmName("processQueryInBatches")
fun <T : XdEntity> processInBatches(query: XdQuery<T>, message: String, batchSize: Int = 100, action: (T) -> Unit) =
    query.processInBatches(message, batchSize, action)

fun <T : XdEntity> XdQuery<T>.processInBatches(message: String = "%d processed", batchSize: Int = 100, action: (T) -> Unit) =
    toList().processInBatches(message, batchSize, action)

fun <T> List<T>.processInBatches(message: String = "%d processed", batchSize: Int = 100, action: (T) -> Unit) {
    chunked(batchSize).forEachIndexed { i, batch ->
        batch.forEach(action)
        flush()
        logger.info { message.format(i * batchSize + batch.size) }
    }
}

/** Processes the query's entities in batches while [action] takes them out of it. */
fun <T : XdEntity> XdQuery<T>.processInBatchesReducingSequence(batchSize: Int = 100, action: (T) -> Unit) =
    processInBatches("%d processed", batchSize, action)
