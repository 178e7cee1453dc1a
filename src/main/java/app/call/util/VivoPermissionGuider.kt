/*
 * Declares a PermissionGuider subclass that adds and overrides nothing.
 */
package app.call.util

class VivoPermissionGuider : PermissionGuider()
