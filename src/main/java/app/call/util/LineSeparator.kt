package app.call.util

import kotlin.jvm.JvmField

/**
 * Reads the platform line separator once and exposes it as a static field.
 */
internal object LineSeparator {
  @JvmField
  val lineSeparator: String = System.getProperty("line.separator")!!
}
