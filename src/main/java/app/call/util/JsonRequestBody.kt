/*
 * Serializes the JSONObject with toString and wraps the text as an application/json request body.
 */
package app.call.util

import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

fun JSONObject.toRequestBody(): RequestBody {
    return RequestBody.create(MediaType.get("application/json"), this.toString())
}
