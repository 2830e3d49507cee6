/*
 * A Spring component registered as workTypesTreeKey that identifies the prefix collection holding
 * work-type values.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import org.springframework.stereotype.Component

@Component("workTypesTreeKey")
class WorkTypesTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdWorkItemType>>
