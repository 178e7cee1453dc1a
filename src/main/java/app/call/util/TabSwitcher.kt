/*
 * A one-method interface: implementers supply changeTab(), which takes no arguments and returns
 * nothing.
 */
package app.call.util

interface TabSwitcher {
    fun changeTab()
}
