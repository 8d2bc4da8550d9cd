// Stand-in for the reactive protocol library's signals, properties, lists and maps: each notifies
// the handlers advised on it until their lifetime ends.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

interface ISource<out T> {
    fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface ISignal<T> : ISource<T> {
    fun fire(value: T)
}

open class Signal<T> : ISignal<T> {
    private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        if (lifetime.onTerminationIfAlive { handlers.remove(handler) }) handlers.add(handler)
    }

    override fun fire(value: T) = handlers.forEach { it(value) }
}

/** advise gives the current value, then each change. */
interface IPropertyView<out T> : ISource<T> {
    val value: T
    val change: ISource<T>
}

interface IProperty<T> : IPropertyView<T> {
    override var value: T
    fun set(value: T) { this.value = value }
}

open class Property<T>(initial: T) : IProperty<T> {
    override val change = Signal<T>()
    override var value: T = initial
        set(v) {
            if (field == v) return
            field = v
            change.fire(v)
        }

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        handler(value)
        change.advise(lifetime, handler)
    }
}

fun <T, R> IPropertyView<T>.map(f: (T) -> R): IPropertyView<R> {
    val source = this
    return object : IPropertyView<R> {
        override val value: R get() = f(source.value)
        override val change: ISource<R> = object : ISource<R> {
            override fun advise(lifetime: Lifetime, handler: (R) -> Unit) = source.change.advise(lifetime) { handler(f(it)) }
        }
        override fun advise(lifetime: Lifetime, handler: (R) -> Unit) = source.advise(lifetime) { handler(f(it)) }
    }
}

/** Runs the handler for each non-null value with a lifetime that ends when the value changes. */
fun <T : Any> IPropertyView<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
    var current: com.jetbrains.rd.util.lifetime.LifetimeDefinition? = null
    advise(lifetime) { v ->
        current?.terminate()
        current = v?.let { lifetime.createNested().also { nested -> handler(nested, v) } }
    }
}

enum class AddRemove { Add, Remove }

interface IViewableList<T> : List<T> {
    fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, Int, T) -> Unit)
}

open class ViewableList<T> : IViewableList<T>, AbstractMutableList<T>() {
    private val items = ArrayList<T>()
    private val changes = Signal<Triple<AddRemove, Int, T>>()
    override val size get() = items.size
    override fun get(index: Int) = items[index]
    override fun add(index: Int, element: T) {
        items.add(index, element)
        changes.fire(Triple(AddRemove.Add, index, element))
    }
    override fun removeAt(index: Int): T = items.removeAt(index).also { changes.fire(Triple(AddRemove.Remove, index, it)) }
    override fun set(index: Int, element: T): T = removeAt(index).also { add(index, element) }

    override fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, Int, T) -> Unit) {
        items.forEachIndexed { i, item -> handler(AddRemove.Add, i, item) }
        changes.advise(lifetime) { (op, i, item) -> handler(op, i, item) }
    }
}

open class ViewableMap<K : Any, V : Any> : AbstractMutableMap<K, V>() {
    private val items = LinkedHashMap<K, V>()
    private val changes = Signal<Triple<AddRemove, K, V>>()
    override val entries get() = items.entries

    /**
     * Putting a value equal to the current one still fires Remove then Add here, while the rd
     * library's map fires no change for it.
     */
    override fun put(key: K, value: V): V? {
        val old = items.put(key, value)
        if (old != null) changes.fire(Triple(AddRemove.Remove, key, old))
        changes.fire(Triple(AddRemove.Add, key, value))
        return old
    }

    override fun remove(key: K): V? = items.remove(key)?.also { changes.fire(Triple(AddRemove.Remove, key, it)) }

    fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, K, V) -> Unit) {
        items.forEach { (k, v) -> handler(AddRemove.Add, k, v) }
        changes.advise(lifetime) { (op, k, v) -> handler(op, k, v) }
    }

    /** Runs the handler for each entry with a lifetime that ends when the entry is removed or replaced. */
    fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
        val entryLifetimes = HashMap<K, com.jetbrains.rd.util.lifetime.LifetimeDefinition>()
        adviseAddRemove(lifetime) { op, k, v ->
            if (op == AddRemove.Add) entryLifetimes[k] = lifetime.createNested().also { handler(it, k, v) }
            else entryLifetimes.remove(k)?.terminate()
        }
    }
}
