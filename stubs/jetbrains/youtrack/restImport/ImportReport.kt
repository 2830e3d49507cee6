// Stand-in for YouTrack's REST import report: what went wrong with the import as a whole and with each item, as JSON or XML.
package jetbrains.youtrack.restImport

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "importReport")
@XmlAccessorType(XmlAccessType.FIELD)
class ImportReport {
    /** Why nothing was imported, if so. */
    @XmlElement(name = "error")
    var generalError: String? = null

    /** One report an item, in the order of the items. */
    @XmlElement(name = "item")
    val items: MutableList<ItemReport> = ArrayList()

    fun add(item: ItemReport) {
        item.index = items.size
        items.add(item)
    }

    /** A general error or an item with an error. */
    val isFailed: Boolean get() = generalError != null || items.any { it.errors.isNotEmpty() }
}

/** The errors of one imported item: a required field it lacks, a value that names nothing known. */
@XmlAccessorType(XmlAccessType.FIELD)
class ItemReport {
    /** The item's position in the imported list, from 0. */
    @XmlAttribute(name = "index")
    var index: Int = 0

    @XmlElement(name = "error")
    val errors: MutableList<String> = ArrayList()

    fun requireField(name: String) {
        errors.add("Field $name is required")
    }

    fun unknownValue(name: String, value: Any?) {
        errors.add("Unknown value of $name: $value")
    }
}
