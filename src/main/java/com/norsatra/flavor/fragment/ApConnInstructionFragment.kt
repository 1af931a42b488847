/*
 * Shows instructions for joining the device's access point and moves on only once the phone's
 * Wi-Fi has changed. The SSID current when the fragment is created is remembered. Pressing next
 * compares it with the activity's current Wi-Fi. If it is unchanged, the system Wi-Fi settings
 * open; otherwise the container is replaced with an AP-mode pairing screen. The host must be
 * DeviceParingActivity, since both steps cast the activity to it.
 */
package com.norsatra.flavor.fragment

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norsatra.flavor.activity.DeviceParingActivity
import com.norsatra.flavor.util.ParingModeEnum
import com.norsatra.frontier.R

private const val TAG = "ApConnInstructionFragment"


class ApConnInstructionFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): ApConnInstructionFragment {
            return ApConnInstructionFragment()
        }
    }

    /**
     * Captured once in onCreate, so it stays the reference point even after the user comes back
     * from Wi-Fi settings.
     */
    private lateinit var defaultSSID: String

    /**
     * These lookups need the inflated view, so they are valid only from onViewCreated on.
     */
    private val backBtn: View by lazy { requireView().findViewById<View>(R.id.back_image_button) }
    private val nextBtn: View by lazy { requireView().findViewById<View>(R.id.btn_next) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        defaultSSID = (requireActivity() as DeviceParingActivity).currentWifi.first
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ap_conn_instruction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setViewListener()
    }

    private fun setViewListener() {
        nextBtn.setOnClickListener{
            if(!checkSSID()) {
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            } else {
                // Added to the back stack so that back returns here from the pairing screen.
                fragmentManager
                    ?.beginTransaction()
                    ?.replace(tw.rendalia.kikit.R.id.container, PairingFragment.newInstance(ParingModeEnum.AP_MODE))
                    ?.addToBackStack("ApConnInstructionFragment")
                    ?.commitAllowingStateLoss()
            }

        }

        backBtn.setOnClickListener {
            this.activity?.onBackPressed()
        }
    }

    // True once the current Wi-Fi differs from the one seen when this screen was created.
    private fun checkSSID () : Boolean {
        return  defaultSSID != (requireActivity() as DeviceParingActivity).currentWifi.first
    }

}
