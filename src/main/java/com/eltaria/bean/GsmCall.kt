/*
 * Holds a call's status code, an optional contact and a mutable duration that starts at zero.
 */
package com.eltaria.bean

import app.call.util.SimpleContact

data class GsmCall(val status: Int, val contact: SimpleContact?, var duration: Long = 0L) {

    companion object {
        val CONNECTING = 1
        val DIALING = 2
        val RINGING = 3
        val ACTIVE = 4
        val DISCONNECTED = 5
        val UNKNOWN = 6
    }
}
