package app.call.util

/**
 * R is contravariant, so a callback for a supertype can stand in for one taking a subtype.
 */
interface ResultCallback<in R>
