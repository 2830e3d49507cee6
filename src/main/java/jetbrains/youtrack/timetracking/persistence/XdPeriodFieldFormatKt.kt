/*
 * Adds three persisted extension properties to XdUserProfile, and JvmName fixes the Java class
 * name that holds their accessors.
 */
@file:JvmName("XdPeriodFieldFormatKt")

package jetbrains.youtrack.timetracking.persistence

import jetbrains.youtrack.persistent.XdUserProfile
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.link.OnDeletePolicy

var XdUserProfile.periodFieldFormat: XdPeriodFieldFormat? by xdLink0_1(XdPeriodFieldFormat)
/**
 * With CLEAR, deleting the referenced work item leaves this link null.
 */
var XdUserProfile.lastCreatedWorkItem: XdIssueWorkItem? by xdLink0_1(XdIssueWorkItem, onTargetDelete = OnDeletePolicy.CLEAR)
var XdUserProfile.ownTimesheets: Boolean by xdBooleanProp()
