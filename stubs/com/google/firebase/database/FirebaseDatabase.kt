// Stand-in for the Firebase Realtime Database (firebase-database), which no registry here serves and whose server
// cannot be had: one tree in this process, shared by every reference, with value listeners told on the main looper.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

class FirebaseDatabase private constructor() {
    val reference = DatabaseReference(this, emptyList())

    private class Registration(val path: List<String>, val listener: ValueEventListener)

    private var root: Any? = null
    private val registrations = ArrayList<Registration>()
    private val main = Handler(Looper.getMainLooper())

    internal fun read(path: List<String>): Any? = path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    /** Replaces the node at path; a map writes its children, null removes it. Listeners whose value changed are told. */
    internal fun write(path: List<String>, value: Any?) {
        val touched = registrations.filter { related(it.path, path) }.map { it to read(it.path) }
        root = replace(root, path, normalize(value))
        touched.filter { (r, old) -> read(r.path) != old }.forEach { (r, _) -> post(r) }
    }

    internal fun listen(path: List<String>, listener: ValueEventListener) {
        Registration(path, listener).also { registrations.add(it); post(it) }
    }

    internal fun listenOnce(path: List<String>, listener: ValueEventListener) {
        val snapshot = snapshot(path)
        main.post { listener.onDataChange(snapshot) }
    }

    internal fun unlisten(path: List<String>, listener: ValueEventListener) {
        registrations.removeAll { it.path == path && it.listener === listener }
    }

    private fun post(r: Registration) {
        val snapshot = snapshot(r.path)
        main.post { if (registrations.contains(r)) r.listener.onDataChange(snapshot) }
    }

    /** The node at path as it is now. */
    private fun snapshot(path: List<String>) = DataSnapshot(path.lastOrNull(), read(path))

    private fun related(a: List<String>, b: List<String>) =
        a.size <= b.size && b.subList(0, a.size) == a || b.size < a.size && a.subList(0, b.size) == b

    private fun replace(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val children = HashMap((node as? Map<*, *>).orEmpty().mapKeys { it.key as String })
        val child = replace(children[path[0]], path.subList(1, path.size), value)
        if (child == null) children.remove(path[0]) else children[path[0]] = child
        return children.ifEmpty { null }
    }

    /** Stores what the server would send back: maps without empty children, whole numbers as Long. */
    private fun normalize(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.mapNotNull { (k, v) -> normalize(v)?.let { k.toString() to it } }.toMap().ifEmpty { null }
        is Float, is Double -> (value as Number).toDouble().let { if (it % 1.0 == 0.0) it.toLong() else it }
        is Number -> value.toLong()
        else -> value
    }

    companion object {
        val instance by lazy { FirebaseDatabase() }
    }
}
