/*
 * Shows the network-invalid layout in a dialog, themed with R.style.LeDialog unless the caller
 * passes another theme.
 */
package app.call.util

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.billion.yishow.R

class NetworkInvalidDialog @JvmOverloads constructor(
        context: Context,
        themeResId: Int = R.style.LeDialog
)
    : Dialog(context, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_network_invalid)
    }

}
