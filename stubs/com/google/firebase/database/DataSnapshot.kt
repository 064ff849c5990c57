// Stand-in for the Firebase Realtime Database (firebase-database), which no registry here serves: the value of one
// node as it was when it was read.
package com.google.firebase.database

class DataSnapshot internal constructor(val key: String?, val value: Any?) {

    fun child(path: String): DataSnapshot {
        val keys = path.split("/").filter { it.isNotEmpty() }
        return DataSnapshot(keys.lastOrNull(), keys.fold(value) { node, k -> (node as? Map<*, *>)?.get(k) })
    }

    fun hasChild(path: String) = child(path).value != null

    /** Children in key order, as the server sends them. */
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>).orEmpty().entries.sortedBy { it.key as String }.map { DataSnapshot(it.key as String, it.value) }

    val childrenCount: Long get() = (value as? Map<*, *>)?.size?.toLong() ?: 0L
}
