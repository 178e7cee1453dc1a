/*
 * Subclasses PermissionChecker unchanged, so it behaves just like its parent.
 */
package app.call.util

class GuideVariantC : PermissionChecker()
