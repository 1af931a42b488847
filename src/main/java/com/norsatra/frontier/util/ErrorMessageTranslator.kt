/*
 * Replaces known server error lines with localized strings. init must run with a Context before
 * translate, because until then the map is empty and every line passes through unchanged.
 */
package com.norsatra.frontier.util

import android.content.Context
import com.norsatra.frontier.R

class ErrorMessageTranslator {
    companion object {
        /**
         * Keyed by the exact server text. Calling init again overwrites the same keys with strings
         * from the new Context.
         */
        private val map = HashMap<String, String>()

        @JvmStatic
        fun init(context: Context) {
            // A key matches only when a whole server line is identical, including the field prefix
            // and punctuation.
            map["email: has already been taken"] =
                context.getString(R.string.email_has_already_been_taken)
            map["confirmation_token: is invalid"] =
                context.getString(R.string.confirmation_token_is_invalid)
            map["password: must be between 8 and 128 characters long, have at least one number or special character, one upper case letter, and one lower case letter"] =
                context.getString(R.string.password_must_be_between_8_and_128_characters)
            map["base: You have to confirm your account before continuing."] =
                context.getString(R.string.forgot_fail_no_confirm)
            // Both the invalid and the blank reset token show the same wrong-code message.
            map["reset_password_token: is invalid"] = context.getString(R.string.wrong_code)
            map["reset_password_token: can't be blank"] = context.getString(R.string.wrong_code)
            map["email: was already confirmed, please try signing in"] =
                context.getString(R.string.email_has_already_confirmed)
        }

        /**
         * Example: "email: has already been taken\nfoo\n" loses one trailing newline, splits into
         * two lines, has its first line replaced, keeps "foo", and is rejoined with "\n". Null
         * input gives "".
         */
        @JvmStatic
        fun translate(str: String?) =
            str?.removeSuffix("\n")?.split("\n")?.map { if (map.containsKey(it)) map[it]!! else it }
                ?.joinToString("\n") ?: ""
    }
}
