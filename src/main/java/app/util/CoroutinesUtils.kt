/*
 * Wraps coroutine starting and dispatcher switching. The launch helpers start fire-and-forget jobs
 * in GlobalScope on IO, Main or a given dispatcher. The withContext helpers suspend the caller
 * while the block runs on Main or IO and then return its value. runOrNull turns anything thrown
 * into null. The CoroutinesUtils object only forwards to the top-level functions so they can be
 * called by qualified name.
 */
package app.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

public fun launchIo(block: suspend CoroutineScope.() -> Unit): Job {
  // GlobalScope jobs are bound to no lifecycle, so they run until the block ends unless the
  // returned Job is cancelled.
  return GlobalScope.launch(
    context=Dispatchers.IO
  ) {
    block()
  }
}

public fun launchMain(block: suspend CoroutineScope.() -> Unit): Job {
  return GlobalScope.launch(
    context=Dispatchers.Main
  ) {
    block()
  }
}

public fun launch(
  dispatcher: CoroutineDispatcher,
  block: suspend CoroutineScope.() -> Unit
): Job {
  return GlobalScope.launch(
    context=dispatcher
  ) {
    block()
  }
}

public suspend fun <T> withContextMain(block: suspend CoroutineScope.() -> T): T {
  return withContext(Dispatchers.Main) {
    block()
  }
}

public suspend fun <T> withContextIo(block: suspend CoroutineScope.() -> T): T {
  return withContext(Dispatchers.IO) {
    block()
  }
}

public fun <T> runOrNull(block: () -> T): T? {
  try {
    return block()
  } catch (_: Throwable) {
    return null
  }
}

/** The functions above, called as CoroutinesUtils.x. */
object CoroutinesUtils {
  fun launchIo(block: suspend CoroutineScope.() -> Unit): Job = app.util.launchIo(block)

  fun launchMain(block: suspend CoroutineScope.() -> Unit): Job = app.util.launchMain(block)

  suspend fun <T> withContextMain(block: suspend CoroutineScope.() -> T): T = app.util.withContextMain(block)

  suspend fun <T> withContextIo(block: suspend CoroutineScope.() -> T): T = app.util.withContextIo(block)

  fun <T> runOrNull(block: () -> T): T? = app.util.runOrNull(block)
}
