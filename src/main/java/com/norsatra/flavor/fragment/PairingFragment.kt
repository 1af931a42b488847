/*
 * Runs device pairing in EZ or AP mode and shows progress while the presenter works. The mode
 * arrives as a serialized argument from newInstance. The presenter observes the lifecycle from
 * onCreate, and onViewCreated hides the layout and asks it to connect. Progress appears in a
 * non-cancelable dialog driven by a 30-second timer. The presenter reports back through
 * onComplete, which finishes the activity, or through showError, which reveals the layout with its
 * retry and help options.
 */
package com.norsatra.flavor.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import com.norsatra.flavor.presenter.PairDevicePresenter
import com.norsatra.flavor.util.ParingModeEnum
import com.norsatra.flavor.view.PairDeviceView
import com.norsatra.frontier.R

private const val TAG = "PairingFragment"

class PairingFragment : BaseFragment(), PairDeviceView {

    companion object {
        @JvmStatic
        fun newInstance(mode: ParingModeEnum): PairingFragment {
            return PairingFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_MODE, mode)
                }
            }
        }
    }

    /**
     * A new timer is made on each showLoadingProgress call; it is cancelled on completion and on
     * destroy.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * At most one dialog is kept, because showLoading dismisses the previous one first.
     */
    var loadingAlert: AlertDialog? = null

    private val backBtn: View by lazy { requireView().findViewById<View>(R.id.back_image_button) }
    private val helpBtn: View by lazy { requireView().findViewById<View>(R.id.help_btn) }
    private val apModeBtn: View by lazy { requireView().findViewById<View>(R.id.btn_apmode) }

    private val retryBtn: View by lazy { requireView().findViewById<View>(R.id.btn_try_again) }

    /**
     * Read lazily from the arguments; a missing argument makes the cast throw.
     */
    private val paringMode by lazy { arguments?.getSerializable(ARG_MODE) as ParingModeEnum }
    private val presenter = PairDevicePresenter(this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(presenter)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_paring, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept hidden until showError makes it visible, so only the dialog shows while pairing.
        view.visibility = View.INVISIBLE
        presenter.connectDevice(requireContext(), paringMode == ParingModeEnum.EZ_MODE)
        setViewListener()
    }

    override fun showLoadingProgress() {
        showLoading("Pairing")
        // Ticks every second for 30 seconds, and each tick updates the dialog text; onFinish
        // dismisses the dialog.
        countDownTimer = object : CountDownTimer(30000, 1000){
            override fun onTick(millisUntilFinished: Long) {
                Log.d(TAG, "onTick: $millisUntilFinished")
                // Elapsed time drives the percentage: with 12000 ms left, x is 18000, and 18000 *
                // 100 / 30000 gives 60 %.
                val x = (30000 - millisUntilFinished)
                try {
                    // getString needs an attached fragment, so a tick after detach throws, and the
                    // exception is caught and only logged.
                    updateLoading(getString(R.string.pairing_loading_string) + ":  " + (x * 100 / 30000) + " %")
                }catch (e: Exception) {
                    Log.d(TAG, "exception: $e")
                    e.printStackTrace()
                }
            }
            override fun onFinish() {
                Log.d(TAG, "onFinish dismiss")
                dismissLoading()
                Log.d(TAG, "onFinish dismiss fin")
            }
        }

        countDownTimer!!.start()
    }

    override fun dismissLoadingProgress() {
        Log.d(TAG, "dismissLoadingProgress dissmiss ")
        dismissLoading()
    }

    private fun setViewListener() {

        backBtn.setOnClickListener {
            this.activity?.onBackPressed()
        }

        retryBtn.setOnClickListener {
            this.activity?.onBackPressed()
        }

        apModeBtn.setOnClickListener {
            // Swaps in the AP-mode instructions without adding a back-stack entry.
            fragmentManager
                ?.beginTransaction()
                ?.replace(tw.rendalia.kikit.R.id.container, ParingInstructionFragment.newInstance(ParingModeEnum.AP_MODE))
                ?.commitAllowingStateLoss()
        }

        helpBtn.setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/wifi-pairing-help"))
            startActivity(intent)
        }

    }

    override fun onComplete() {
        Log.d(TAG, "onComplete")
        countDownTimer?.cancel()
        activity?.finish()
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    override fun showError(exception: Exception) {
        // Reveals the retry layout instead of showing the base alert; in AP mode the container
        // holding the AP-mode button is also hidden.
        requireView().visibility = View.VISIBLE
        if(paringMode == ParingModeEnum.AP_MODE) {
            (apModeBtn.parent as View).visibility = View.GONE
        }
    }

    protected fun showLoading() {
        showLoading(getString(R.string.progress_loading))
    }

    protected fun showLoading(message: String) {
        // Replaces any open dialog so that only one is tracked.
        if (loadingAlert != null) dismissLoading()
        // Returns quietly when detached, where requireContext would throw.
        if(context == null) {
            return
        }
        loadingAlert = AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setCancelable(false)
            .show()
    }

    protected fun updateLoading(message: String) {
        loadingAlert?.setMessage(message)
    }

    protected fun dismissLoading() {
        // Does nothing when no dialog is open, so a repeated call, such as onFinish after
        // dismissLoadingProgress, returns without effect.
        loadingAlert ?: return
        loadingAlert!!.dismiss()
        loadingAlert = null
    }
}
