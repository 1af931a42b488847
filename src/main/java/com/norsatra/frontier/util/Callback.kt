package com.norsatra.frontier.util

import com.aylanetworks.aylasdk.error.AylaError

import org.json.JSONArray
import org.json.JSONObject

// Parses the JSON body between the first '{' and the last '}' of the message
// and collects its error texts; falls back to the raw message on failure.
val AylaError.detailMessage: String?
    get() = try {

        val indexInit = message!!.indexOfFirst {
            it == '{'
        }

        val indexLast = message!!.indexOfLast {
            it == '}'
        }

        val plainText: String = message!!.slice(
            IntRange(indexInit, indexLast)
        )

        val jsonObject = JSONObject(plainText)

        val jsonErrors: JSONObject
        var message = ""

        if (jsonObject.has("errors")) {
            jsonErrors = jsonObject.getJSONObject("errors")

            for (key in jsonErrors.keys()) {

                val value = jsonErrors[key]

                if (value is JSONArray) {
                    if (value.length() == 0) {
                        message += "$key: unknown\n"
                    } else {
                        message += "$key: ${value.getString(0)}\n"
                    }
                }
            }
        } else if (jsonObject.has("error")) {
            message = jsonObject.getString("error")
        } else {
            message = this.message!!
        }

        message

    } catch (e: Exception) {
        message
    }
