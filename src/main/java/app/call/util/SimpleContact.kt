/*
 * Mutable holder for a contact id, name, number, header Bitmap and Uri.
 */
package app.call.util

import android.graphics.Bitmap
import android.net.Uri

data class SimpleContact(
        var contactId: Long,
        var name: String?,
        var number: String?,
        var header: Bitmap?,
        var headerUri: Uri?
)
