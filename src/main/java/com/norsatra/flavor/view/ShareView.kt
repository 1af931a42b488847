/*
 * Adds one call that passes a list of SharedUser entries to the view.
 */
package com.norsatra.flavor.view

import tw.rendalia.kikit.model.SharedUser

interface ShareView: BaseView {
    fun updateUserList(list: List<SharedUser>)
}
