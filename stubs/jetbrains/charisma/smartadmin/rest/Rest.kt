// Stand-in for YouTrack's old REST helpers: asserting that a looked-up entity exists, answering a deletion, and the user reference pojo.
package jetbrains.charisma.smartadmin.rest

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd
import javax.ws.rs.NotFoundException
import javax.ws.rs.core.Response
import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement

object ResponseUtil {
    /** 404 unless [value] is there: the [kind] looked up by name (or by id) [key] does not exist. */
    fun assertExist(kind: String, value: Any?, key: String, byName: Boolean) {
        if (value == null) throw NotFoundException("$kind with ${if (byName) "name" else "id"} '$key' not found")
    }

    /** Deletes [entity] and answers 200. */
    fun deleted(entity: Entity): Response {
        XdEntityType.wrapAny(entity).delete()
        return Response.ok().build()
    }
}

/** A user as the old REST API names one: by login. */
@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
class UserRef(user: Entity? = null) {
    @XmlAttribute(name = "login")
    var login: String? = user?.toXd<XdUser>()?.login
}
