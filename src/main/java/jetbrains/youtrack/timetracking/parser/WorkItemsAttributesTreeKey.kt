/*
 * Spring bean named workItemsAttributesTreeKey that identifies the prefix collection of work item
 * attribute value keywords.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue
import org.springframework.stereotype.Component

@Component("workItemsAttributesTreeKey")
class WorkItemsAttributesTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdWorkItemAttributeValue>>
