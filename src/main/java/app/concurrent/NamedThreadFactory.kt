/*
 * A ThreadFactory whose atomic counter gives each thread a distinct number, even when threads are
 * requested from several threads at once.
 */
package app.concurrent

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Names each thread it creates after [name] plus a running number: "name-1", "name-2", ...
 */
class NamedThreadFactory(private val name: String) : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(runnable: Runnable): Thread = Thread(runnable, "$name-${count.incrementAndGet()}")
}
