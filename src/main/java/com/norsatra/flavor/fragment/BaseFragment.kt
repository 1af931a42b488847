/*
 * Serves as the common base for the app's fragments, implementing the view callbacks by handing
 * them to the host activity, the alert helper or toasts. The resource and exception forms of
 * showError both end in the string form, so overriding the string form changes how all three
 * display. The fragment's lifecycle observes lazyMgr from onCreate on, and the lazy helper at the
 * end of the file builds on that manager.
 */
package com.norsatra.flavor.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.norsatra.flavor.activity.BaseActivity
import com.norsatra.flavor.extensions.toLocalizedErrorMessage
import com.norsatra.flavor.util.FragmentLazyManager
import com.norsatra.flavor.util.ResettableLazy
import com.norsatra.flavor.view.BaseView

import tw.rendalia.norsatra.AlertHelper

abstract class BaseFragment : Fragment(), BaseView {
    /**
     * Created with the fragment but not observed until onCreate registers it.
     */
    val lazyMgr: FragmentLazyManager = FragmentLazyManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(lazyMgr)
    }

    /**
     * Assumes the host is a BaseActivity; the cast throws otherwise.
     */
    override fun showLoadingProgress() {
        (activity as BaseActivity).showLoadingProgress()
    }

    override fun dismissLoadingProgress() {
        (activity as BaseActivity).dismissLoadingProgress()
    }

    override fun showError(resId: Int) {
        showError(getString(resId))
    }

    override fun showError(errorMsg: String) {
        AlertHelper.showErrorAlert(requireContext(), errorMsg)
    }

    override fun showError(exception: Exception) {
        showError(exception.toLocalizedErrorMessage(requireContext()))
    }

    override fun changeScreen(intent: Intent, finishSelf: Boolean) {

    }

    override fun showToast(string: String) {
        Toast.makeText(requireContext(), string, Toast.LENGTH_LONG).show()
    }

    override fun showToast(resId: Int) {
        Toast.makeText(requireContext(), resId, Toast.LENGTH_LONG).show()
    }

    override fun getStringExtra(name: String): String? {
        return arguments?.getString(name)
    }
}

/**
 * Builds a ResettableLazy bound to this fragment's lazyMgr.
 */
fun <PROPTYPE : Any> BaseFragment.lazy(init: () -> PROPTYPE) =
        ResettableLazy(lazyMgr, init)
