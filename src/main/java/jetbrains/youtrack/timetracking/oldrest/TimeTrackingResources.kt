/*
 * Provides the media type constants and the shared checks and URI builder used by the older time
 * tracking REST resources.
 */
package jetbrains.youtrack.timetracking.oldrest

import java.net.URI

import jetbrains.mps.webr.rpc.rest.provider.exception.BadRequestException
import jetbrains.mps.webr.rpc.rest.provider.exception.ForbiddenException
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.persistent.XdProject
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings

import webr.framework.url.UrlUtil

const val JSON = "application/json;charset=UTF-8"
const val XML = "application/xml;charset=UTF-8"

/**
 * Fails with 400 instead of 403, because a disabled setting is a property of the project, not of
 * the caller.
 */
fun XdProject.assertTimeTrackingEnabled() {
    if (!this.timeTrackingSettings.enabled) {
        throw BadRequestException("Time tracking for project ${name} is disabled.")
    }
}

/**
 * Raises a 403 when the caller lacks update access to the item.
 */
fun XdIssueWorkItem.assertUpdatable() {
    if (!isAccessible(Operation.UPDATE)) {
        throw ForbiddenException("You do not have permission to edit work item.")
    }
}

/**
 * Builds the REST path issue/<readable issue id>/timetracking/workitem/<entity id string> with no
 * query parameters. This is the path newWorkItem returns in its Created response.
 */
val XdIssueWorkItem.oldRestURL: URI
    get() = UrlUtil.getRestPathUri("issue",
            issue.idReadable,
            "timetracking",
            "workitem")
            .addPathElements(entity.toIdString())
            .addQueryParameters()
            .toURI()
