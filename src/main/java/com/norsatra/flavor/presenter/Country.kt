/*
 * Pairs a region code with its display name and dialing code, and lists every region the phone
 * number library supports.
 */
package com.norsatra.flavor.presenter

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

data class Country(val shoutCountryName:String) {

    val fullCountryName = Locale("",shoutCountryName).displayName
    val code= PhoneNumberUtil.getInstance().getCountryCodeForRegion(shoutCountryName)
    val countryNameAndCode = "$fullCountryName / +$code"

    companion object{
        @JvmStatic
        fun getCountryList():List<Country>{
            val shortCountryList = PhoneNumberUtil.getInstance().supportedRegions
            // Sorts the codes as text, so 44 comes before 7.
            return shortCountryList.map{Country(it)}.sortedBy { it.code.toString() }
        }
    }
}
