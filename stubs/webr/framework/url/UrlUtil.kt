// Stand-in for the old web framework's URL helper: absolute URIs under the host's /rest root.
package webr.framework.url

import java.net.URI
import java.net.URLEncoder

object UrlUtil {
    /** The absolute root of the old REST API; the host sets it to http://localhost:PORT/rest when it starts serving. */
    @Volatile
    var restRoot: String = "http://localhost:8080/rest"

    fun getRestPathUri(vararg segments: String?): UrlBuilder = UrlBuilder(restRoot).addPathElements(*segments)
}

class UrlBuilder(private val root: String) {
    private val path = ArrayList<String>()
    private val query = ArrayList<Pair<String, String>>()

    fun addPathElements(vararg segments: String?): UrlBuilder {
        segments.forEach { path.add(it ?: throw IllegalArgumentException("Null path element in a REST URL")) }
        return this
    }

    fun addQueryParameters(vararg parameters: Pair<String, String>): UrlBuilder {
        query.addAll(parameters)
        return this
    }

    fun toURI(): URI {
        val text = StringBuilder(root.trimEnd('/'))
        path.forEach { text.append('/').append(encode(it)) }
        query.forEachIndexed { i, (name, value) ->
            text.append(if (i == 0) '?' else '&').append(encode(name)).append('=').append(encode(value))
        }
        return URI(text.toString())
    }

    private fun encode(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")
}
