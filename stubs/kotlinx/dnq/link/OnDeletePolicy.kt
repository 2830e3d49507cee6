// Stand-in for Xodus-DNQ's on-delete policies of links, applied by the in-memory store.
package kotlinx.dnq.link

enum class OnDeletePolicy { CLEAR, CASCADE, FAIL }
