/*
 * Account operation callbacks with empty defaults, so implementers override only those they use.
 */
package com.norsatra.flavor.view

import com.norsatra.flavor.presenter.Country

interface AccountOperationView : BaseView {
    fun onComplete() {}
    fun onRegistrationOrPasswordResetComplete(country: Country, account: String) {}
}
