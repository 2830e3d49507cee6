<#-- A work item in a notification: its author, date, duration, type, text and attributes (workItem: WorkItemAdapter). -->
Work item by ${workItem.author.login}
Date: ${workItem.date}
Duration: ${workItem.duration}
Type: ${workItem.type.value}
<#if workItem.description?has_content>
Text: ${workItem.description}
</#if>
<#list workItem.attributes as attribute>
${attribute.name}: ${attribute.value}
</#list>
