/*
 * Shows simple one-button alert dialogs. Every overload funnels into the first showAlert, which
 * builds the dialog with a localized positive button and shows it at once.
 */
package tw.rendalia.norsatra

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import com.norsatra.frontier.R

class AlertHelper {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun showAlert(
            context: Context,
            title: String,
            message: String?,
            onPositiveClickListener: DialogInterface.OnClickListener? = null
        ) {
            AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(R.string.notification_positive_button_text, onPositiveClickListener)
                .create()
                .show()
        }

        /**
         * Adapts a Kotlin lambda to an OnClickListener and delegates to the overload above; a null
         * lambda still installs a listener, which then does nothing.
         */
        fun showAlert(
            context: Context,
            title: String,
            message: String?,
            onPositiveClickListener: ((dialog: DialogInterface, which: Int) -> Unit)?
        ) {
            showAlert(
                context,
                title,
                message,
                DialogInterface.OnClickListener {
                        dialog, which -> onPositiveClickListener?.invoke(dialog, which)
                }
            )
        }

        @JvmStatic
        fun showErrorAlert(context: Context, message: String?) {
            showAlert(context, context.getString(R.string.alert_dialog_title_error), message)
        }

        @JvmStatic
        fun showErrorAlert(context: Context, message: Int) {
            showErrorAlert(context, context.getString(message))
        }

        @JvmStatic
        fun showErrorAlert(context: Context, error: Exception) {
            // Falls back to toString() when the exception has no localized message, so the dialog
            // always shows some text.
            showErrorAlert(context, error.localizedMessage ?: error.toString())
        }
    }
}
