/*
 * Handles a click on one of the feedback popup's buttons. With index 1 it opens an email chooser
 * addressed to popup.email and tells popup.listener whether that chooser started. Any other index
 * only dismisses. In every case the popup is dismissed last.
 */
package listeners

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.caltabex.feedbackpopup.ConfirmFeedbackPopup

/** The feedback popup's buttons: 0 closes it, 1 writes the feedback email, tells the listener and closes. */
class PopupClickListener(private val popup: ConfirmFeedbackPopup, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (index == 1) {
            val email = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + popup.email))
                .putExtra(Intent.EXTRA_EMAIL, arrayOf(popup.email))
            var started = true
            try {
                popup.startActivity(Intent.createChooser(email, "Send email"))
            } catch (e: ActivityNotFoundException) {
                // In this case the listener gets false instead of true.
                started = false
                Toast.makeText(view.context, "No email client app found!", Toast.LENGTH_SHORT).show()
            }
            popup.listener?.invoke(started)
        }
        popup.dismiss()
    }
}
