/*
 * A screen for a heating and cooling device that extends MainActivity and fills in its hooks for
 * layout, view lookup, click listeners and device-detail handling. handleDeviceDetail redraws the
 * fan, mode and power images from HVACImageHelper and hides, dims or disables controls according
 * to the device's power and capabilities. The mode and fan buttons open their setting screens, and
 * the refresh button writes the temperature format back before asking for a refresh. findViewsById
 * must run before handleDeviceDetail or setOnListener, because both use lateinit views it assigns.
 */
package com.norsatra.frontier.activity.heatCool

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.flavor.HVACImageHelper
import com.norsatra.frontier.Constants
import com.norsatra.frontier.R
import com.norsatra.frontier.activity.MainActivity
import com.norsatra.frontier.moudle.DeviceDetail
import com.norsatra.frontier.view.CustomScrollView
import java.util.Calendar
import java.util.Locale

class HeatCoolMainActivity : MainActivity() {
    /**
     * Assigned in findViewsById, and reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fanImageButton: ImageView
    private lateinit var systemModeImageButton: ImageView
    private lateinit var refreshButton: ImageView

    private lateinit var programTextView: TextView
    private lateinit var fanImageView: ImageView

    /**
     * Both start true and are overwritten from the device's fan presence and heat-cool support on
     * each handleDeviceDetail call.
     */
    private var enableFan = true
    private var enableMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Records the flags as the strings "true" or "false" as they stand at this point, for
        // crash reports.
        FirebaseCrashlytics.getInstance().setCustomKey("main_activity_enable_mode", "" + enableMode)
        FirebaseCrashlytics.getInstance().setCustomKey("main_activity_enable_fan", "" + enableFan)

        initScrollerView()
    }

    override fun setActivityContentView() {
        setContentView(R.layout.main2)
    }

    private fun initScrollerView() {
        val scrollView = findViewById(R.id.scrollView) as CustomScrollView

        // Nullable casts let layouts without the page dots pass, and every later use goes through
        // safe calls.
        val dot1 = findViewById(R.id.dot1) as ImageView?
        val dot2 = findViewById(R.id.dot2) as ImageView?
        dot1?.setSelected(true)
        dot2?.setSelected(false)

        // Selects the second page dot at the right end of the scroll area and the first at the left end
        scrollView.setScrollViewListener(object : CustomScrollView.ScrollViewListener {
            override fun onScrollChanged(scrollView: CustomScrollView, x: Int, y: Int, oldX: Int, oldY: Int) {
                // The right edge of the last child marks the end of the scrollable content.
                val view = scrollView.getChildAt(scrollView.childCount - 1)
                val d = view.right
                // For example, with a width of 1080, a last child ending at 2160 and scrollX 1080,
                // 1080 + 1080 >= 2160 holds.
                if (scrollView.width + scrollView.scrollX >= d) {
                    dot1?.setSelected(false)
                    dot2?.setSelected(true)
                }
                if (scrollView.scrollX == 0) {
                    dot1?.setSelected(true)
                    dot2?.setSelected(false)
                }
            }
        })
    }

    override fun findViewsById() {
        super.findViewsById()
        systemModeImageButton = findViewById(R.id.system_mode_image_button)
        fanImageButton = findViewById(R.id.fan_image_button)
        refreshButton = findViewById(R.id.refresh_button)

        programTextView = findViewById(R.id.program_text_view)
        fanImageView = findViewById(R.id.fan_image_view)
    }

    override fun setOnListener() {
        super.setOnListener()
        systemModeImageButton.setOnClickListener {
            val intent = Intent(this@HeatCoolMainActivity, ModeSettingActivity::class.java)
            startActivity(intent)
        }

        fanImageButton.setOnClickListener {
            val intent = Intent(this@HeatCoolMainActivity, FanSpeedSettingActivity::class.java)
            startActivity(intent)
        }

        // Sends the current tempFormat back under the temperature-format key with empty success
        // and failure callbacks. It then calls refreshDevice right away without waiting for either
        // callback.
        refreshButton.setOnClickListener {
            val format = currentDevice.deviceDetail.tempFormat
            currentDevice.setProperty(Constants.DEVICE_PROPERTIES_KEY_SYS_TEMP_FORMAT, format, {
            }, {
            })
            refreshDevice()
        }
    }

    override fun handleDeviceDetail() {
        super.handleDeviceDetail()
        var resId = HVACImageHelper.getFanImageByDeviceInfo(deviceDetail)
        fanImageView.setBackgroundResource(resId)

        resId = HVACImageHelper.getFanButtonImageByDeviceInfo(deviceDetail)
        fanImageButton.setBackgroundResource(resId)

        resId = HVACImageHelper.getModeButtonImageByDeviceInfo(deviceDetail)
        systemModeImageButton.setBackgroundResource(resId)

        resId = HVACImageHelper.getPowerButtonImageByDeviceInfo(deviceDetail)
        powerImageView.setBackgroundResource(resId)

        // When system power is off, the mode and fan buttons stay visible but are disabled and
        // drawn at 0.7 alpha.
        if (deviceDetail.isSystemPower) {
            systemModeImageButton.isEnabled = true
            fanImageButton.isEnabled = true
            systemModeImageButton.alpha = 1.0f
            fanImageButton.alpha = 1.0f
        } else {
            systemModeImageButton.isEnabled = false
            fanImageButton.isEnabled = false
            systemModeImageButton.alpha = 0.7f
            fanImageButton.alpha = 0.7f
        }

        enableMode = deviceDetail.isSystemModeSupportHeatCool
        enableFan = deviceDetail.isFanExist

        if (!enableMode) {
            systemModeImageButton.visibility = View.GONE
        } else {
            systemModeImageButton.visibility = View.VISIBLE
        }

        // Without a fan, the fan image background set above is cleared to null, so no fan icon
        // remains.
        if (!enableFan) {
            fanImageButton.visibility = View.GONE
            fanImageView.background = null
        } else {
            fanImageButton.visibility = View.VISIBLE
        }

        if (deviceDetail.isHeatOrCoolOn) {
            heatImageView.visibility = View.VISIBLE
            // The when has no else branch, so any other system mode keeps whatever drawable
            // heatImageView already had while it is made visible.
            when (deviceDetail.systemMode) {
                DeviceDetail.SYSTEM_MODE_HEAT_ONLY -> heatImageView.setBackgroundResource(R.drawable.heat)
                DeviceDetail.SYSTEM_MODE_COOL_ONLY -> heatImageView.setBackgroundResource(R.drawable.cool)
                DeviceDetail.SYSTEM_MODE_AUTO_HEAT -> heatImageView.setBackgroundResource(R.drawable.heat)
                DeviceDetail.SYSTEM_MODE_AUTO_COOL -> heatImageView.setBackgroundResource(R.drawable.cool)
            }
        } else {
            heatImageView.visibility = View.INVISIBLE
        }
    }

    override fun handlerPeriod(period: Int) {
        super.handlerPeriod(period)
        val deviceType = deviceDetail.deviceType

        val calendar = Calendar.getInstance()
        val index = calendar.get(Calendar.DAY_OF_WEEK)

        val needShowMonitoryImage = "03" == deviceType

            val tempOverrideStart = deviceDetail.tempOverrideStart
            val tempOverrideEnd = deviceDetail.tempOverrideEnd
            // The override text shows and hides together with periodImageView, which is set
            // elsewhere.
            programTextView.visibility = periodImageView.visibility

            // The well-known single Unicode characters for degrees Celsius and degrees Fahrenheit.
            val Unit = if (isCelsius) "\u2103" else "\u2109"
            if (isCelsius) {
                // Celsius puts tempOverrideStart before a dot and tempOverrideEnd after it, so 22
                // and 5 give "22.5℃". Locale.US keeps the digits ASCII on any device locale.
                val getstartAndend = String.format(Locale.US, "%d.%d%s", tempOverrideStart, tempOverrideEnd, Unit)
                programTextView.text = getstartAndend
            } else {
                // Fahrenheit shows only the start value, so 72 gives "72℉".
                val getstartAndend = String.format(Locale.US, "%d%s", tempOverrideStart, Unit)
                programTextView.text = getstartAndend
            }
    }
}
