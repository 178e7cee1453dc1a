/*
 * Subclasses PermissionChecker without overriding anything; its companion object is empty.
 */
package app.call.util

class GuideVariantB : PermissionChecker() {

    companion object

}
