/*
 * Declares a package-private class with no fields or behaviour.
 */
package app.call.util;

class EmptyMarker {
    EmptyMarker() {
    }
}
