/*
 * Collects a char sequence's characters into a sorted set that drops duplicate characters.
 */
package app.call.util

import java.util.SortedSet
import java.util.TreeSet

fun CharSequence.toSortedSet(): SortedSet<Char> {
  return toCollection(TreeSet<Char>())
}
