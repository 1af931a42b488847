/*
 * Collects the Wi-Fi network and password for pairing a device, then moves on when pairing setup
 * completes. On each resume it shows the name and signal icon of the network reported by the
 * hosting DeviceParingActivity. Send checks the fields and passes them to PairDevicePresenter,
 * which onCreate registers as a lifecycle observer. The presenter reports back through the
 * PairDeviceView callback onComplete. That callback picks the next screen from the mode that
 * newInstance stored.
 */
package com.norsatra.flavor.fragment

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.norsatra.flavor.activity.DeviceParingActivity
import com.norsatra.flavor.presenter.PairDevicePresenter
import com.norsatra.flavor.util.ParingModeEnum
import com.norsatra.flavor.view.PairDeviceView
import com.norsatra.frontier.R

private const val TAG = "SelectWifiFragment"

class SelectWifiFragment : BaseFragment(), PairDeviceView {
    private val ssidTextView by lazy{requireView().findViewById<TextView>(R.id.textview_wifi_name)}
    private val rssiImageView by lazy{requireView().findViewById<ImageView>(R.id.imageview_wifi_rssi)}
    private val passwordEditText by lazy{requireView().findViewById<EditText>(R.id.edittext_wifi_password_input)}
    private val backBtn by lazy{requireView().findViewById<View>(R.id.back_image_button)}
    private val sendBtn by lazy{requireView().findViewById<View>(R.id.btn_send)}
    private val changeWifiBtn by lazy{requireView().findViewById<View>(R.id.change_wifi)}
    private val showPasswordBtn by lazy{requireView().findViewById<View>(R.id.show_password)}

    /**
     * The literal matches ARG_MODE, the key newInstance writes.
     */
    private val paringMode by lazy { arguments?.getSerializable("ARG_MODE") as ParingModeEnum}
    /**
     * Built with this fragment as its view when the fragment is constructed. It only starts
     * following the lifecycle once onCreate adds it as an observer.
     */
    private val presenter = PairDevicePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(presenter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_select_wifi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setViewLister()
    }

    override fun onResume() {
        super.onResume()
        // Reread on every resume, so coming back from the system Wi-Fi settings opened by
        // changeWifiBtn shows the newly joined network. The cast requires the host to be
        // DeviceParingActivity.
        val (currentSsid, rssi) = (activity as DeviceParingActivity).currentWifi
        ssidTextView.text = currentSsid
        // Example: an rssi of -80 becomes the Int -80, which maps to wifi_3.
        val wifiRssi = rssi.toInt()
        val wifiRssiRes = getImageResourceByRssi(wifiRssi)
        rssiImageView.setImageResource(wifiRssiRes)
    }

    private fun setViewLister(){
        backBtn.setOnClickListener {
            activity?.onBackPressed()
        }
        sendBtn.setOnClickListener {
            val ssid = ssidTextView.text.toString()
            val password = passwordEditText.text.toString()
            // Checks the name onResume put on screen. Text that is empty or contains "unknown
            // ssid" shows the alert and stops before the presenter is called.
            if(ssid.contains("unknown ssid") || ssid.isEmpty()){
                showError(R.string.unknown_ssid_alert)
                return@setOnClickListener
            }
            // An empty password is ignored without feedback
            if(password.isEmpty()){
                return@setOnClickListener
            }
            // Reached only with a non-empty ssid and password. The result comes back through
            // onComplete.
            presenter.requireAddDeviceToken(ssid ,password)
        }
        showPasswordBtn.setOnClickListener {
            val showPasswordImage = it as ImageView
            // A null method means the password is currently shown in plain text, so this branch
            // hides it and switches to the eye_hide icon. The else branch shows it again.
            if(passwordEditText.transformationMethod == null){
                passwordEditText.transformationMethod = PasswordTransformationMethod()
                showPasswordImage.setImageResource(R.drawable.eye_hide)
            }
            else{
                passwordEditText.transformationMethod = null
                showPasswordImage.setImageResource(R.drawable.eye_show)
            }
            // Puts the cursor back at the end of the text after the toggle.
            passwordEditText.setSelection(passwordEditText.text.toString().length)
        }
        changeWifiBtn.setOnClickListener {
            val serviceIntent = Intent(Settings.ACTION_WIFI_SETTINGS)
            startActivity(serviceIntent)
        }
    }

    override fun onComplete() {
        // EZ_MODE goes straight to PairingFragment. Any other mode, such as AP_MODE, goes to
        // ApConnInstructionFragment first.
        val currentFragment = if(paringMode == ParingModeEnum.EZ_MODE){
            PairingFragment.newInstance(ParingModeEnum.EZ_MODE)
        }
        else{
            ApConnInstructionFragment.newInstance()
        }
        fragmentManager?.beginTransaction()
            ?.replace(tw.rendalia.kikit.R.id.container, currentFragment)
            ?.addToBackStack("SelectWifiFragment")
            ?.commitAllowingStateLoss()
    }

    /**
     * The checks run top-down and the first match wins. For example, 0 gives wifi_0, -50 gives
     * wifi_4, -85 gives wifi_3, -100 gives wifi_2 and -120 gives wifi_1.
     */
    private fun getImageResourceByRssi(rssi: Int): Int{
        return when{
            rssi == 0 -> tw.rendalia.kikit.R.drawable.wifi_0
            rssi >= -70 -> tw.rendalia.kikit.R.drawable.wifi_4
            rssi >= -90 -> tw.rendalia.kikit.R.drawable.wifi_3
            rssi >= -110 -> tw.rendalia.kikit.R.drawable.wifi_2
            else -> tw.rendalia.kikit.R.drawable.wifi_1
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(mode: ParingModeEnum): SelectWifiFragment {
            val fragment = SelectWifiFragment()
            val args = Bundle()
            // paringMode reads this entry back when onComplete runs.
            args.putSerializable(ARG_MODE, mode)
            fragment.arguments = args
            return fragment
        }
    }
}
