/*
 * Shows the status screen for one heating and cooling device and sends every user action to
 * MainActivityPresenter. The presenter calls the MainActivityView methods here with a
 * DeviceDetail, and these methods decide which of five status panels to show: program, vacation,
 * hold, boost or override. The panels are not independent, because setProgramState hides the
 * program panel whenever another mode is active, and hold makes the boost and override updates
 * return early. The override plus and minus buttons change only the screen at first, and the
 * chosen value reaches the presenter one second after the last click. While that send is pending,
 * a lock flag stops device updates from overwriting the start temperature text.
 */
package com.norsatra.flavor.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.flavor.presenter.MainActivityPresenter
import com.norsatra.flavor.ui_component.ContinueClickableButton
import com.norsatra.flavor.view.MainActivityView
import com.norsatra.frontier.R
import com.norsatra.frontier.Util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import tw.rendalia.kikit.model.DeviceDetail

/**
 * Packed colour ints passed directly to setTextColor and setBackgroundColor in setPowerStatus to
 * give the powered-on and powered-off looks.
 */
private const val TEMP_TEXT_ENABLE_COLOR = -1
private const val TEMP_TEXT_DISABLE_COLOR = -5131855
private const val DEVICE_NAME_BAR_ENABLE_COLOR = -16743734
private const val DEVICE_NAME_BAR_DISABLE_COLOR = -11711155
private const val FUNCTION_BUTTON_TEXT_DISABLE_COLOR = -8355712
private const val PANEL_DISABLE_COLOR = -6710887
private const val TAG = "MainActivity"

class MainActivity : BaseActivity(), MainActivityView {

    /**
     * Set to true by each override plus or minus click and cleared only by the delayed runnable
     * after it calls presenter.setOverride. While it is true, setTemperatureStatus returns without
     * writing anything, so a device refresh cannot overwrite the screen mid-edit.
     */
    private var overrideControllerLocker = false
    /**
     * Every view field is lazy and resolved by findViewById on first access, so none may be read
     * before setContentView in onCreate. The program panel's children are looked up inside this
     * group, not in the whole window.
     */
    private val programRelativeLayout: ViewGroup by lazy {
        findViewById(R.id.program_relative_layout)
    }
    private val programTemperatureLableTextView: TextView by lazy {
        programRelativeLayout.findViewById(R.id.program_temp_establ)
    }
    private val programTemperatureTextView: TextView by lazy {
        programRelativeLayout.findViewById(R.id.program_temperature_text_view)
    }

    private val periodTextView: TextView by lazy {
        programRelativeLayout.findViewById(R.id.period_text_view)
    }
    private val helpViewGroup: ViewGroup by lazy {
        findViewById(R.id.help_view_group)
    }

    /**
     * These four fields are the same RelativeLayout objects as the status panels declared below.
     * Tapping a visible status panel cancels that mode, while the image buttons open the screen
     * that sets it.
     */
    private val showVacationImageButton: RelativeLayout by lazy {
        vacationRelativeLayout
    }

    private val showboostImageButton: RelativeLayout by lazy {
        boostRelativeLayout
    }

    private val showHoldImageButton: RelativeLayout by lazy {
        holdRelativeLayout
    }

    private val showOverrideImageButton: RelativeLayout by lazy {
        overrideRelativeLayout
    }

    private val landOrCloudImagView: ImageView by lazy {
        findViewById(R.id.imageview_maim_lan_or_cloud)
    }

    private val startTemperatureCustomTextView: TextView by lazy {
        findViewById(R.id.start_temperature_text_view)
    }
    private val deviceNameCustomTextView: TextView by lazy {
        findViewById(R.id.device_name_text_view)
    }
    private val powerImageView: ImageView by lazy {
        findViewById(R.id.power_image_view)
    }
    private val heatImageView: ImageView by lazy {
        findViewById(R.id.heat_image_view)
    }
    private val programImageButton: ImageView by lazy {
        findViewById(R.id.pro_view_image_button)
    }
    private val vacationImageButton: ImageView by lazy {
        findViewById(R.id.vacation_image_button)
    }
    private val boostImageButton: ImageView by lazy {
        findViewById(R.id.boost_image_button)
    }
    private val settingImageButton: ImageView by lazy {
        findViewById(R.id.setting_image_button)
    }
    private val holdImageButton: ImageView by lazy {
        findViewById(R.id.hold_image_button)
    }
    private val backImageButton: View by lazy {
        findViewById(R.id.back_image_button)
    }
    private val vacationRelativeLayout: RelativeLayout by lazy {
        findViewById(R.id.vacation_relative_layout)
    }
    private val boostRelativeLayout: RelativeLayout by lazy {
        findViewById(R.id.boost_relative_layout)
    }
    private val overrideRelativeLayout: RelativeLayout by lazy {
        findViewById(R.id.override_relative_layout)
    }
    private val holdRelativeLayout: RelativeLayout by lazy {
        findViewById(R.id.hold_relative_layout)
    }
    private val boostCustomTextView: TextView by lazy {
        findViewById(R.id.boost_text_view)
    }

    /**
     * Takes child 1 of the boost text's parent, so it depends on the layout keeping the hours
     * label at that index beside boost_text_view.
     */
    private val boostHoursTextView: TextView by lazy {
        (boostCustomTextView.parent as ViewGroup).getChildAt(1) as TextView
    }
    private val holdStartTempCustomTextView: TextView by lazy {
        findViewById(R.id.hold_start_temp_text_view)
    }
    private val alCustomTextView: TextView by lazy {
        findViewById(R.id.al_text_view)
    }

    /**
     * setPowerStatus casts child 0 of each of these buttons to ImageView to swap its drawable, so
     * the icon must stay the first child.
     */
    private val overridePlusImageButton: ContinueClickableButton by lazy {
        findViewById(R.id.override_plus_image_button)
    }
    private val overrideMinusImageButton: ContinueClickableButton by lazy {
        findViewById(R.id.override_minus_image_button)
    }

    /**
     * Built when the activity object is constructed, before any view exists, with this activity as
     * its view. It is started only by init() in onCreate.
     */
    private val presenter = MainActivityPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.displayStatusBar(window)
        setContentView(R.layout.main)

        FirebaseCrashlytics.getInstance().log("enter MainActivity")
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "MainActivity")

        // The order matters: listeners need the inflated layout, and init runs before the
        // presenter becomes a lifecycle observer, so it receives lifecycle events only from then
        // on.
        setViewListener()
        presenter.init()
        lifecycle.addObserver(presenter)
    }

    private fun setViewListener() {
        programImageButton.setOnClickListener {
            presenter.changeScreen(Intent(this, ProgramTypeAActivity::class.java))
        }
        vacationImageButton.setOnClickListener {
            presenter.changeScreen(Intent(this, VacationActivity::class.java))
        }
        boostImageButton.setOnClickListener {
            presenter.changeScreen(Intent(this, BoostActivity::class.java))
        }
        holdImageButton.setOnClickListener {
            presenter.changeScreen(Intent(this, HoldActivity::class.java))
        }
        settingImageButton.setOnClickListener {
            presenter.changeScreen(Intent(this, SettingActivity::class.java))
        }
        showboostImageButton.setOnClickListener {
            presenter.cancelBoost()
        }
        showVacationImageButton.setOnClickListener {
            presenter.cancelVacation()
        }
        showOverrideImageButton.setOnClickListener {
            presenter.cancelOverride()
        }
        showHoldImageButton.setOnClickListener {
            presenter.cancelHold()
        }
        powerImageView.setOnClickListener {
            presenter.switchPower()
        }

        // Both the plus and minus listeners share one handler and one runnable, so a click on
        // either cancels the other's pending send. The runnable reads the value back from the
        // override text rather than capturing it, and so it sends whatever is shown when it fires.
        val delaySetOverrideHandler = Handler()
        val delaySetOverrideRunnable = Runnable {
            presenter.setOverride(parseOverrideTemperature())
            overrideControllerLocker = false
        }
        overridePlusImageButton.setOnClickListener {
            val originalTempNow = parseOverrideTemperature()
            // A click at or above MAX_TEMP is ignored and does not set the lock.
            if (originalTempNow >= presenter.MAX_TEMP) return@setOnClickListener
            overrideControllerLocker = true

            // round up to the next step
            val temperatureNow = if (originalTempNow % presenter.TEMP_ADD != 0.0) {
                // With a step of 1.0, a value of 21.4 gives a remainder of 0.4, so 21.4 + 0.6 =
                // 22.0, while an exact 22.0 becomes 23.0.
                originalTempNow + (presenter.TEMP_ADD - originalTempNow % presenter.TEMP_ADD)
            } else {
                originalTempNow + presenter.TEMP_ADD
            }

            // Only the screen changes here, and nothing reaches the device until the runnable
            // runs.
            setFakeOverrideStatus(temperatureNow)

            // send the override only after the clicks have stopped for a second
            delaySetOverrideHandler.removeCallbacks(delaySetOverrideRunnable)
            // Each click pushes the send back. Three clicks 300 ms apart produce a single
            // setOverride 1000 ms after the third, carrying the value shown at that moment.
            delaySetOverrideHandler.postDelayed(delaySetOverrideRunnable, 1000)
        }

        overrideMinusImageButton.setOnClickListener {
            val originalTempNow = parseOverrideTemperature()
            // A click at or below MIN_TEMP is ignored and does not set the lock.
            if (originalTempNow <= presenter.MIN_TEMP) return@setOnClickListener
            overrideControllerLocker = true

            // round down to the previous step
            val temperatureNow = if (originalTempNow % presenter.TEMP_ADD != 0.0) {
                // With a step of 1.0, a value of 21.4 drops to 21.0 by removing the remainder,
                // while an exact 21.0 becomes 20.0.
                originalTempNow - originalTempNow % presenter.TEMP_ADD
            } else {
                originalTempNow - presenter.TEMP_ADD
            }

            setFakeOverrideStatus(temperatureNow)

            // send the override only after the clicks have stopped for a second
            delaySetOverrideHandler.removeCallbacks(delaySetOverrideRunnable)
            delaySetOverrideHandler.postDelayed(delaySetOverrideRunnable, 1000)
        }

        backImageButton.setOnClickListener {
            onBackPressed()
        }

        helpViewGroup.setOnClickListener {
            // The help panel opens helpURL with ACTION_VIEW, and the system picks the app that
            // handles it.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(helpURL))
            startActivity(intent)
        }
    }

    /**
     * Gets the pending override value by stripping the unit sign that presenter.isCelsius selects
     * and parsing what is left. If the override panel is not visible or the text does not parse,
     * it falls back to presenter.setTemperature. The plus and minus steps and the delayed send all
     * start from this result, so the shown text acts as the working value.
     */
    private fun parseOverrideTemperature(): Double {
        val temperatureTextView =
            overrideRelativeLayout.findViewById<TextView>(R.id.override_temperature_text_view)
        val temperatureTypeLabel = if (presenter.isCelsius) "℃" else "℉"
        val temperature = temperatureTextView.text.toString().removeSuffix(temperatureTypeLabel).toDoubleOrNull()
        return if (overrideRelativeLayout.visibility == View.VISIBLE && temperature != null) {
            temperature
        } else {
            presenter.setTemperature
        }
    }

    /**
     * Makes the screen look as if an override is active, without asking the device. It hides the
     * other four panels, shows the override panel and writes the value with toInt, so only the
     * whole-number part is shown; for example, 21.5 is written as 21. That written text is what
     * parseOverrideTemperature reads on the next click or in the delayed send.
     */
    private fun setFakeOverrideStatus(temperatureNow: Double) {
        // hide other status panel
        programRelativeLayout.visibility = View.GONE
        vacationRelativeLayout.visibility = View.GONE
        holdRelativeLayout.visibility = View.GONE
        boostRelativeLayout.visibility = View.GONE

        // set override status
        overrideRelativeLayout.visibility = View.VISIBLE
        val overrideTextView =
            overrideRelativeLayout.findViewById<TextView>(R.id.override_temperature_text_view)
        if (presenter.isCelsius) overrideTextView.text =
            String.format("%d ℃", temperatureNow.toInt())
        else overrideTextView.text =
            String.format("%d ℉", temperatureNow.toInt())
    }

    /**
     * Calls finish directly, so back closes this activity with no further handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun setDeviceName(name: String) {
        deviceNameCustomTextView.text = name
    }

    /**
     * Hides all five status panels. Each set*Status method below only shows its own panel, and
     * setBoostStatus and setOverrideStatus can return early, so a panel they skip stays hidden
     * from this call.
     */
    override fun setDefaultScreenBeforeUpdate(detail: DeviceDetail) {
        // hide all the status panel
        programRelativeLayout.visibility = View.GONE
        vacationRelativeLayout.visibility = View.GONE
        holdRelativeLayout.visibility = View.GONE
        boostRelativeLayout.visibility = View.GONE
        overrideRelativeLayout.visibility = View.GONE
    }

    override fun setTemperatureStatus(deviceDetail: DeviceDetail) {
        // Skipped while an override edit is pending, so the old start temperature stays on screen
        // until the delayed send clears the lock.
        if (overrideControllerLocker) return
        val spannable = SpannableString(
            if (presenter.isCelsius) {
                String.format("%d ℃", deviceDetail.tempNowStart)
            } else {
                String.format("%d ℉", deviceDetail.tempNowStart)
            }
        )
        // Shrinks only the last character, the unit sign, to 60% size, so in "22 ℃" just the ℃ is
        // smaller.
        spannable.setSpan(RelativeSizeSpan(0.6f), spannable.length - 1, spannable.length, 33)
        startTemperatureCustomTextView.text = spannable
    }

    override fun setHeatCoolStatus(deviceDetail: DeviceDetail) {
        // INVISIBLE rather than GONE keeps the icon's space, so nearby views do not shift when
        // heating or cooling turns on or off.
        if (deviceDetail.isHeatOrCoolOn) heatImageView.visibility = View.VISIBLE
        else heatImageView.visibility = View.INVISIBLE
    }

    override fun setVacationStatus(deviceDetail: DeviceDetail) {
        // A vacation that is set but not started shows the panel with a transparent background and
        // child 1 hidden. A started vacation adds the panel background, child 1 and the computed
        // end time.
        if (vacationIsSet(deviceDetail)) {
            vacationRelativeLayout.visibility = View.VISIBLE
            if (vacationIsStarted(deviceDetail).not()) {
                vacationRelativeLayout.getChildAt(1).visibility = View.GONE
                vacationRelativeLayout.setBackgroundResource(android.R.color.transparent)
            } else {
                vacationRelativeLayout.getChildAt(1).visibility = View.VISIBLE
                vacationRelativeLayout.setBackgroundResource(R.drawable.status_panel_bg)
                // The two hour fields are joined as hour2 followed by hour1 before Util.parseHex4,
                // so swapping them would change the number of hours.
                val selectedHours = Util.parseHex4(
                    deviceDetail.vacationEndFromNowHour2 + deviceDetail.vacationEndFromNowHour1
                ).toInt()
                // The end time is the current time truncated to the hour plus the hours left. At
                // 14:37 with 5 hours left, it shows 19:00 today, formatted as 07:00 PM.
                val finalTime = Calendar.getInstance()
                finalTime.set(Calendar.MINUTE, 0)
                finalTime.set(Calendar.SECOND, 0)
                finalTime.add(Calendar.HOUR_OF_DAY, selectedHours)
                alCustomTextView.text = formatCalenderToString(finalTime)
            }
        } else {
            vacationRelativeLayout.visibility = View.GONE
            vacationRelativeLayout.getChildAt(1).visibility = View.GONE
        }
    }

    override fun setHoldStatus(deviceDetail: DeviceDetail) {
        // The hold panel shows tempOverrideStart in the unit that presenter.isCelsius selects.
        if (holdIsOn(deviceDetail)) {
            holdRelativeLayout.visibility = View.VISIBLE
            val tempOverrideStart = deviceDetail.tempOverrideStart
            val tempOverrideEnd = deviceDetail.tempOverrideEnd
            if (presenter.isCelsius) {
                holdStartTempCustomTextView.text = String.format("%d ℃", tempOverrideStart)
            } else {
                holdStartTempCustomTextView.text = String.format("%d ℉", tempOverrideStart)
            }
        } else {
            holdRelativeLayout.visibility = View.GONE
        }
    }

    override fun setBoostStatus(deviceDetail: DeviceDetail) {
        // While hold is on, this method leaves the boost panel untouched, so the panel keeps its
        // previous visibility, such as GONE from setDefaultScreenBeforeUpdate.
        if (deviceDetail.holdStatus == "1") return
        val boostHour = getBoostHour(deviceDetail)

        if (boostHour == 0) {
            boostRelativeLayout.visibility = View.GONE
        } else {
            boostRelativeLayout.visibility = View.VISIBLE
            // A value of 1 uses the singular string, while 2 and 3 use the plural.
            boostHoursTextView.setText(if (boostHour == 1) R.string.boost_hour else R.string.boost_hours)
        }
    }

    override fun setBoostEndTime(text: String) {
        boostCustomTextView.text = text
    }

    override fun setOverrideStatus(deviceDetail: DeviceDetail) {
        // As in setBoostStatus, hold being on leaves the override panel untouched.
        if (deviceDetail.holdStatus == "1") return

        val overrideTextViewCustomTextView =
            overrideRelativeLayout.findViewById<TextView>(R.id.override_temperature_text_view)

        if (overrideIsOn(deviceDetail)) {
            val tempOverrideStart = deviceDetail.tempOverrideStart
            val tempOverrideEnd = deviceDetail.tempOverrideEnd
            overrideRelativeLayout.visibility = View.VISIBLE

            if (presenter.isCelsius) {
                overrideTextViewCustomTextView.text = String.format("%d ℃", tempOverrideStart)
            } else {
                overrideTextViewCustomTextView.text = String.format("%d ℉", tempOverrideStart)
            }
        } else {
            overrideRelativeLayout.visibility = View.GONE
        }
    }

    /**
     * The end time text comes already formatted from the presenter and goes into the override
     * panel's own label.
     */
    override fun setOverrideEndTime(text: String) {
        val overrideTextViewCustomTextView =
            overrideRelativeLayout.findViewById<TextView>(R.id.override_hasta_text_view)
        overrideTextViewCustomTextView.text = text
    }

    override fun setProgramEndTime(text: String) {
        val programChosenTextView =
            programRelativeLayout.findViewById<TextView>(R.id.program_hasta_text_view)
        programChosenTextView.text = text
    }

    /**
     * The panel and the name bar are looked up as nullable and updated with ?., so their absence
     * is tolerated. The divider and the program-until block are looked up as non-null.
     */
    override fun setPowerStatus(deviceDetail: DeviceDetail) {
        val panelView = findViewById<View?>(R.id.panel)
        val deviceNameBarView = findViewById<View?>(R.id.device_name_bar)
        val dividerView = findViewById<View>(R.id.program_block_divider)
        val programUntilView = findViewById<View>(R.id.program_until_block)

        if (deviceDetail.isSystemPower) {
            programTemperatureLableTextView.setText(R.string.panel_program_status_temp_text)
            powerImageView.setImageResource(R.drawable.power_on)
            panelView?.setBackgroundResource(R.drawable.login_panel_bg)
            deviceNameBarView?.setBackgroundColor(DEVICE_NAME_BAR_ENABLE_COLOR)
            programImageButton.setImageResource(R.drawable.program)
            vacationImageButton.setImageResource(R.drawable.vacation)
            boostImageButton.setImageResource(R.drawable.boost)
            settingImageButton.setImageResource(R.drawable.setting)
            holdImageButton.setImageResource(R.drawable.hold)
            (overridePlusImageButton.getChildAt(0) as ImageView).setImageResource(R.drawable.up_button)
            (overrideMinusImageButton.getChildAt(0) as ImageView).setImageResource(R.drawable.down_button)
            startTemperatureCustomTextView.setTextColor(TEMP_TEXT_ENABLE_COLOR)

            programImageButton.isClickable = true
            vacationImageButton.isClickable = true
            boostImageButton.isClickable = true
            settingImageButton.isClickable = true
            holdImageButton.isClickable = true

            programUntilView.visibility = View.VISIBLE
            dividerView.visibility = View.VISIBLE

            // Recolours every direct TextView child of the power icon's parent, which covers
            // whatever labels the layout places next to it.
            val powerStatusParentView = powerImageView.parent as ViewGroup
            for (i in 0 until powerStatusParentView.childCount) {
                val childAt = powerStatusParentView.getChildAt(i)
                if (childAt is TextView) {
                    childAt.setTextColor(ResourcesCompat.getColor(resources, R.color.dark_blue, null))
                }
            }
        } else {
            programTemperatureLableTextView.setText(R.string.set_temp)
            powerImageView.setImageResource(R.drawable.power_off)
            panelView?.setBackgroundColor(PANEL_DISABLE_COLOR)
            deviceNameBarView?.setBackgroundColor(DEVICE_NAME_BAR_DISABLE_COLOR)
            programImageButton.setImageResource(R.drawable.program_off)
            vacationImageButton.setImageResource(R.drawable.vacation_off)
            boostImageButton.setImageResource(R.drawable.boost_off)
            settingImageButton.setImageResource(R.drawable.setting_off)
            holdImageButton.setImageResource(R.drawable.hold_off)
            (overridePlusImageButton.getChildAt(0) as ImageView).setImageResource(R.drawable.up_button_off)
            (overrideMinusImageButton.getChildAt(0) as ImageView).setImageResource(R.drawable.down_button_off)
            startTemperatureCustomTextView.setTextColor(TEMP_TEXT_DISABLE_COLOR)

            programImageButton.isClickable = false
            vacationImageButton.isClickable = false
            boostImageButton.isClickable = false
            settingImageButton.isClickable = false
            holdImageButton.isClickable = false

            // The period label is replaced with OFF. setProgramState writes "P" plus the period
            // only when power is on, so OFF stays while the device is off.
            periodTextView.text = "OFF"

            programUntilView.visibility = View.GONE
            dividerView.visibility = View.GONE

            val powerStatusParentView = powerImageView.parent as ViewGroup
            for (i in 0 until powerStatusParentView.childCount) {
                val childAt = powerStatusParentView.getChildAt(i)
                if (childAt is TextView) {
                    childAt.setTextColor(FUNCTION_BUTTON_TEXT_DISABLE_COLOR)
                }
            }
        }

        // Enabling both the container and its image child keeps the icon's enabled state in step
        // with the button. Because vacationIsStarted needs power to be off, this condition holds
        // exactly when power is on.
        if (deviceDetail.isSystemPower && !vacationIsStarted(deviceDetail)) {
            overridePlusImageButton.isEnabled = true
            overridePlusImageButton.getChildAt(0).isEnabled = true
            overrideMinusImageButton.isEnabled = true
            overrideMinusImageButton.getChildAt(0).isEnabled = true
        } else {
            overridePlusImageButton.isEnabled = false
            overridePlusImageButton.getChildAt(0).isEnabled = false
            overrideMinusImageButton.isEnabled = false
            overrideMinusImageButton.getChildAt(0).isEnabled = false
        }
    }

    override fun setLanOrCloudMode(isFromCloud: Boolean) {
        if (isFromCloud) {
            landOrCloudImagView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.lan))
        } else {
            landOrCloudImagView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cloud))
        }
    }

    override fun setProgramState(deviceDetail: DeviceDetail) {

        // The program panel appears only when none of these holds: a started vacation, hold, a
        // boost of 1 to 3 hours or an override. For example, newBoostClock "02" hides it.
        if (vacationIsStarted(deviceDetail) ||
            holdIsOn(deviceDetail) ||
            getBoostHour(deviceDetail) != 0 ||
            overrideIsOn(deviceDetail)
        ) {
            programRelativeLayout.visibility = View.GONE
        } else {
            programRelativeLayout.visibility = View.VISIBLE
            // The program panel shows tempOverrideStart as its temperature, in the unit that
            // presenter.isCelsius selects.
            val tempOverrideStart = deviceDetail.tempOverrideStart
            val tempOverrideEnd = deviceDetail.tempOverrideEnd
            if (presenter.isCelsius) {
                programTemperatureTextView.text = String.format("%d ℃", tempOverrideStart)
            } else {
                programTemperatureTextView.text = String.format("%d ℉", tempOverrideStart)
            }

            // When power is off the label is not touched, so the OFF that setPowerStatus wrote
            // remains.
            if (deviceDetail.isSystemPower) {
                val currentProgramPeriod = deviceDetail.currentProgramPeriod
                periodTextView.text = "P" + currentProgramPeriod
            }
        }
    }

    /**
     * The two hour fields are compared as joined text, so only the exact string "0000" counts as
     * no vacation.
     */
    private fun vacationIsSet(deviceDetail: DeviceDetail) = (deviceDetail.vacationEndFromNowHour2 + deviceDetail.vacationEndFromNowHour1) != "0000"
    /**
     * A vacation counts as started only when one is set and system power is off.
     */
    private fun vacationIsStarted(deviceDetail: DeviceDetail) = vacationIsSet(deviceDetail) && deviceDetail.isSystemPower.not()
    private fun holdIsOn(deviceDetail: DeviceDetail) = deviceDetail.holdStatus == "1"
    private fun getBoostHour(deviceDetail: DeviceDetail): Int {
        // Only "01", "02" and "03" map to 1 to 3 hours. Any other value, including a null or an
        // unexpected code, gives 0, which callers treat as no boost.
        return when (deviceDetail.newBoostClock) {
            "01" -> 1
            "02" -> 2
            "03" -> 3
            else -> 0
        }
    }

    private fun overrideIsOn(deviceDetail: DeviceDetail) = deviceDetail.overrideStatus == "1"

    /**
     * The "00" in the pattern is literal text, so minutes always print as 00. Locale.ENGLISH keeps
     * the AM and PM markers in English whatever the device language is.
     */
    private fun formatCalenderToString(calendar: Calendar) = SimpleDateFormat("MM/dd/yyyy hh:00 a", Locale.ENGLISH).format(Date(calendar.timeInMillis))

    /**
     * The help panel's click listener reads this fixed address each time it opens the browser.
     */
    val helpURL: String
        get() = "https://thermostat-support.example/wifi-support/"

}
