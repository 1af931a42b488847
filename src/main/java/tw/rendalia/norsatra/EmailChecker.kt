/*
 * Accepts text only if all of it matches Android's EMAIL_ADDRESS pattern.
 */
package tw.rendalia.norsatra

import android.util.Patterns

class EmailChecker {
    companion object {
        fun isEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
