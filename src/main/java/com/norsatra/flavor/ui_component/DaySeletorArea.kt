/*
 * Draws a Monday-first strip of seven day buttons and a copy button inside this layout. Each day's
 * look comes from a status code in dayStatusList. Click handlers rewrite those codes and refresh
 * paints them. In normal mode, a tap moves the current day and reports it one-based through
 * OnChangeListener. The copy button enters copy mode, where taps toggle other days as copy
 * targets, which copyList reads back until reset returns to normal mode.
 */
package com.norsatra.flavor.ui_component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.norsatra.frontier.R
import java.util.Calendar

class DaySeletorArea : RelativeLayout {
    /**
     * Callback for the host. onIndexChange receives a one-based day, Monday being 1 and Sunday 7.
     * onCopyBtnClick fires after the copy button has already updated the strip.
     */
    interface OnChangeListener {
        fun onIndexChange(dayIndex: Int)
        fun onCopyBtnClick()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * Day indexes 0..6 run Monday first and match positions in dayViewList and dayStatusList. The
     * status codes are a separate set that reuses small numbers, so NONE shares the value 0 with
     * MONDAY.
     */
    companion object {
        private const val MONDAY = 0
        private const val TUESDAY = 1
        private const val WEDNESDAY = 2
        private const val THURSDAY = 3
        private const val FRIDAY = 4
        private const val SATURDAY = 5
        private const val SUNDAY = 6
        private const val NONE = 0
        private const val UNTAPED = 1
        private const val UNTAPED_COPIED = 3

        private const val TAPED = 2
    }

    private val mondayCustomTextView: TextView by lazy {
        findViewById(R.id.monday_text_view)
    }
    private val tuesdayCustomTextView: TextView by lazy {
        findViewById(R.id.tuesday_text_view)
    }
    private val wednesdayCustomTextView: TextView by lazy {
        findViewById(R.id.wednesday_text_view)
    }
    private val thursdayCustomTextView: TextView by lazy {
        findViewById(R.id.thursday_text_view)
    }
    private val fridayCustomTextView: TextView by lazy {
        findViewById(R.id.friday_text_view)
    }
    private val saturdayCustomTextView: TextView by lazy {
        findViewById(R.id.saturday_text_view)
    }
    private val sundayCustomTextView: TextView by lazy {
        findViewById(R.id.sunday_text_view)
    }
    private val copyImageButton: View by lazy {
        findViewById(R.id.copy_image_button)
    }

    private val dayViewList: Array<TextView> by lazy {
        arrayOf(
            mondayCustomTextView, tuesdayCustomTextView, wednesdayCustomTextView,
            thursdayCustomTextView, fridayCustomTextView, saturdayCustomTextView, sundayCustomTextView
        )
    }

    /**
     * Zero-based index of the selected day. getCurrentDay and onIndexChange add one.
     */
    private var currentDay = 0
    private var copyMode = false
    /**
     * One status code per day, in dayViewList order. refresh maps NONE and TAPED to the red
     * background and UNTAPED and UNTAPED_COPIED to gray.
     */
    private val dayStatusList by lazy {Array(7){NONE} }
    private val whiteColor: Int by lazy {
        ResourcesCompat.getColor(resources, tw.rendalia.kikit.R.color.white, null)
    }
    private var listener: OnChangeListener? = null

    private fun init() {
        // Inflated without attaching, then added as a child, so the day views exist before any
        // lazy findViewById lookup runs.
        LayoutInflater.from(context).inflate(R.layout.component_day_selector_area, this, false).apply {
            addView(this)
        }
        setViewListeners()
        // Calendar counts Sunday first, so each constant is mapped to the Monday-first index; for
        // example, Calendar.SUNDAY becomes 6.
        when (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> currentDay = SUNDAY
            Calendar.MONDAY -> currentDay = MONDAY
            Calendar.TUESDAY -> currentDay = TUESDAY
            Calendar.WEDNESDAY -> currentDay = WEDNESDAY
            Calendar.THURSDAY -> currentDay = THURSDAY
            Calendar.FRIDAY -> currentDay = FRIDAY
            Calendar.SATURDAY -> currentDay = SATURDAY
        }
        // Goes through the normal click handler so statuses and colours get set. The index already
        // equals currentDay, so onIndexChange is not fired here.
        setCurrentDay(currentDay)
    }

    private fun setViewListeners() {
        dayViewList.forEachIndexed { idx, it ->
            it.setOnClickListener {
                // In copy mode the current day stays fixed, and each other day toggles between
                // TAPED and UNTAPED_COPIED, which alternates its red and gray backgrounds.
                if (copyMode) {
                    if (idx == currentDay)
                        return@setOnClickListener
                    dayStatusList[idx] = if (dayStatusList[idx] == TAPED) {
                        UNTAPED_COPIED
                    } else {
                        TAPED
                    }
                } else {
                    // Reported only when the selection actually moves, and one-based: tapping
                    // Wednesday while Monday is current sends 3.
                    if (currentDay != idx) {
                        listener?.onIndexChange(idx + 1)
                    }
                    currentDay = idx
                    dayStatusList.forEachIndexed { i, _ ->
                        dayStatusList[i] = if (i == currentDay) {
                            // current day
                            NONE
                        } else {
                            UNTAPED
                        }
                    }
                }
                refresh()
            }
        }

        copyImageButton.setOnClickListener {
            // Both branches leave copy mode on and set every other day to UNTAPED_COPIED, so a
            // second press in copy mode discards the taps made so far.
            if (copyMode) {
                dayStatusList.forEachIndexed { i, _ ->
                    dayStatusList[i] = if (i == currentDay) {
                        NONE
                    } else {
                        UNTAPED_COPIED
                    }
                }
                refresh()
            } else {
                copyMode = true
                dayStatusList.forEachIndexed { i, _ ->
                    dayStatusList[i] = if (i == currentDay) {
                        NONE
                    } else {
                        UNTAPED_COPIED
                    }
                }
                refresh()
            }
            listener?.onCopyBtnClick()
        }
    }

    /**
     * Leaves copy mode and restores normal-mode statuses around the current day without notifying
     * the listener.
     */
    fun reset() {
        copyMode = false
        dayStatusList.forEachIndexed { i, _ ->
            dayStatusList[i] = if (i == currentDay) {
                // current day
                NONE
            } else {
                UNTAPED
            }
        }
        refresh()
    }

    /**
     * One-based indexes of days tapped in copy mode, in week order. With Tuesday and Friday tapped
     * this gives [2, 5]. After reset or a normal-mode day click no day is TAPED, so it is empty.
     */
    val copyList: List<Int> get() {
        return dayStatusList.mapIndexed { index, it ->
            if (it == TAPED) {
                index + 1
            } else {
                null
            }
        }.filterNotNull()
    }

    /**
     * Selects by simulating a tap on the view, so idx must be in 0..6.
     */
    private fun setCurrentDay(idx: Int) {
            dayViewList[idx].performClick()
    }

    /**
     * One-based: Monday is 1 and Sunday is 7.
     */
    fun getCurrentDay(): Int {
        return currentDay + 1
    }

    fun setOnChangeListener(listener: OnChangeListener) {
        this.listener = listener
    }

    /**
     * Repaints the copy button for the current mode and every day from its status code. Each
     * handler calls it after changing dayStatusList.
     */
    private fun refresh() {
        if (copyMode) {
            copyImageButton.setBackgroundResource(R.drawable.program_weekday_copy_bg)
        } else {
            copyImageButton.setBackgroundResource(R.drawable.program_weekday_red_bg)
        }

        dayStatusList.forEachIndexed { i,status ->
            when (status) {
                NONE -> {
                    dayViewList[i].run {
                        setWeekDaySelected(this, true)
                    }
                }
                UNTAPED -> {
                    dayViewList[i].run {
                        setWeekDaySelected(this, false)
                    }
                }
                TAPED -> {
                    dayViewList[i].run {
                        setWeekDayCopied(this, true)
                    }
                }
                UNTAPED_COPIED -> {
                    dayViewList[i].run {
                        setWeekDayCopied(this, false)
                    }
                }
            }
        }
    }

    private fun setWeekDaySelected(view: TextView, isSelected: Boolean) {
        if (isSelected) {
            view.setTextColor(whiteColor)
            view.setBackgroundResource(R.drawable.program_weekday_red_bg)
        } else {
            view.setTextColor(whiteColor)
            view.setBackgroundResource(R.drawable.program_weekday_gray_bg)
        }
    }

    private fun setWeekDayCopied(view: TextView, isCopied: Boolean) {

        if (isCopied) {
            view.setTextColor(whiteColor)
            view.setBackgroundResource(R.drawable.program_weekday_red_bg)
        } else {
            view.setTextColor(whiteColor)
            view.setBackgroundResource(R.drawable.program_weekday_gray_bg)
        }
    }
}
