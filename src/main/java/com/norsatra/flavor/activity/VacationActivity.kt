/*
 * Collects a vacation period and a mode (antifreeze or power) and hands them to the presenter,
 * closing the screen once the presenter calls back that the setting is complete. In onCreate the
 * presenter is initialised first, then the listeners are wired, then the two date fields are
 * filled. This order lets the defaults read the presenter's stored start and end. The two text
 * views are the only record of the chosen times: pickers write formatted strings into them, and
 * confirm parses those strings back.
 */
package com.norsatra.flavor.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.flavor.presenter.DeviceControlPresenter
import com.norsatra.flavor.view.DeviceControlView
import com.norsatra.frontier.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

private const val TAG = "VacationActivity"

class VacationActivity: BaseActivity(), DeviceControlView {
    private val cancelImageButton: View by lazy { findViewById<View>(R.id.back_image_button) }
    private val confirmImageButton: View by lazy { findViewById<View>(R.id.confirm_image_button) }
    private val startDateImageButton: ImageView by lazy { findViewById<ImageView>(R.id.start_date_image_button) }
    private val endDateImageButton: ImageView by lazy { findViewById<ImageView>(R.id.end_date_image_button) }
    private val startDateTextView: TextView by lazy { findViewById<TextView>(R.id.start_date_text_view) }
    private val endDateTextView: TextView by lazy { findViewById<TextView>(R.id.end_date_text_view) }
    private val antifreezeRadioButton: RadioButton by lazy { findViewById<RadioButton>(R.id.antifreeze_radio_button) }
    private val powerRadioButton: RadioButton by lazy { findViewById<RadioButton>(R.id.power_radio_button) }

    private val presenter: DeviceControlPresenter = DeviceControlPresenter(this)
    /**
     * Formatting and parsing must share this pattern, since confirm reads back what the pickers
     * wrote. For example, hour 14 shows as "02:00 PM".
     */
    private val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("MM/dd/yyyy   hh:mm a", Locale.US)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vacation)
        FirebaseCrashlytics.getInstance().log("enter VacationActivity")
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "VacationActivity")

        presenter.init()

        setViewListener()

        setDefaultDay()
    }

    private fun setViewListener() {
        cancelImageButton.setOnClickListener { finish() }
        confirmImageButton.setOnClickListener {
            try {
                // Despite the names, parse yields Date objects. If a string fails to parse, the
                // catch below logs it and nothing is sent.
                val startDateMillis =  simpleDateFormat.parse(startDateTextView.text.toString())
                val endDateMillis =  simpleDateFormat.parse(endDateTextView.text.toString())
                // Equal times are rejected too, so the end must fall strictly after the start.
                if (startDateMillis >= endDateMillis) {
                    showError(R.string.vacation_start_date_must_before_end_time)
                    return@setOnClickListener
                }
                presenter.setVacation(antifreezeRadioButton.isChecked, powerRadioButton.isChecked, startDateMillis, endDateMillis)
            } catch (ex: Exception) {
                Log.e(TAG, ex.toString())
            }
        }
        startDateImageButton.setOnClickListener {
            pickDateTime {
                startDateTextView.text = simpleDateFormat.format(it)
            }
        }

        endDateImageButton.setOnClickListener {
            pickDateTime {
                endDateTextView.text =  simpleDateFormat.format(it)
            }
        }

        // Clearing the other button keeps at most one mode checked.
        antifreezeRadioButton.setOnClickListener {
            powerRadioButton.isChecked = false
        }

        powerRadioButton.setOnClickListener {
            antifreezeRadioButton.isChecked = false
        }
    }

    private fun setDefaultDay() {
        // Without a stored value, both fields fall back to the current time. They then usually
        // format to the same minute, so confirm rejects them until one field is changed.
        val startVacation = presenter.startVacation ?: Calendar.getInstance().time
        val endVacation = presenter.endVacation ?: Calendar.getInstance().time
        startDateTextView.text =  simpleDateFormat.format(startVacation)
        endDateTextView.text = simpleDateFormat.format(endVacation)
    }

    private fun pickDateTime(cb: (Date) -> Unit) {
        // The counter is local to this call, so each new pick starts at zero. It stops repeated
        // date callbacks from stacking extra time pickers.
        var dateSetCount = 0
        // The time is truncated to the start of the current hour. At 10:37, for example, now
        // becomes 10:00.
        val now = Calendar.getInstance().apply {
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val date = DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
            dateSetCount++

            // Only the first date callback opens the time picker
            if (dateSetCount > 1) {
                return@OnDateSetListener
            }

            val time = TimePickerDialog.OnTimeSetListener { timePicker, hour, minutes ->
                // Only the hour is taken; times before the current hour fall back to now
                val selectCalendar = Calendar.getInstance().apply {
                    set(Calendar.YEAR, year)
                    set(Calendar.MONTH, month)
                    set(Calendar.DAY_OF_MONTH, day)
                    set(Calendar.HOUR_OF_DAY, hour)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }

                // With now at 10:00, choosing hour 9 today returns 10:00. Choosing hour 10 returns
                // 10:00 unchanged, because an equal time is not earlier.
                if (selectCalendar < now) {
                    cb(now.time)
                } else {
                    cb(selectCalendar.time)
                }
            }
            // The picker opens on the current hour with minute 0, in 12-hour mode. The minutes the
            // user picks are ignored.
            TimePickerDialog(
                this,
                time,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false).show()
        }

        // The date picker opens on today, and the time picker only appears after a date is set.
        DatePickerDialog(this, date, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * This is the presenter's callback once the vacation setting has been applied. It closes the
     * screen.
     */
    override fun onSettingComplete() {
        finish()
    }
}
