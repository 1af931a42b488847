/*
 * A row of up to six period slots, each showing an image, a temperature and a time; tapping a slot
 * selects it, tells the listener, and redraws the images. setData decides between six slots and
 * four: with any list size other than six it hides slots 3 and 4, re-anchors the layout, and from
 * then on the fifth and sixth slots stand in as periods 3 and 4. The click handlers, updateView,
 * setTime and setTemp all repeat this mapping by checking whether period3Group or period4Group is
 * visible. Because of that, setData should run before index-based updates, or indexes 3 and 4 go
 * to the hidden slots.
 */
package com.norsatra.flavor.ui_component

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline

import com.norsatra.frontier.R

import tw.rendalia.kikit.ProgramHelper

class PeriodSelectorArea : RelativeLayout {
    /**
     * Holds the inflated layout; updateConstraintsForVisibility casts it to ConstraintLayout, so
     * the layout's top element must be one.
     */
    private lateinit var root: View
    /**
     * Each lookup runs on first access and searches this view's children, so it only finds the
     * view after init has added root.
     */
    private val period1ImageView by lazy { findViewById<ImageView>(R.id.period1ImageView) }
    private val period2ImageView by lazy { findViewById<ImageView>(R.id.period2ImageView) }
    private val period3ImageView by lazy { findViewById<ImageView>(R.id.period3ImageView) }
    private val period4ImageView by lazy { findViewById<ImageView>(R.id.period4ImageView) }
    private val period5ImageView by lazy { findViewById<ImageView>(R.id.period5ImageView) }
    private val period6ImageView by lazy { findViewById<ImageView>(R.id.period6ImageView) }

    private val period1Temp by lazy { findViewById<TextView>(R.id.period1Temp) }
    private val period1Time by lazy { findViewById<TextView>(R.id.period1Time) }
    private val period2Temp by lazy { findViewById<TextView>(R.id.period2Temp) }
    private val period2Time by lazy { findViewById<TextView>(R.id.period2Time) }
    private val period3Temp by lazy { findViewById<TextView>(R.id.period3Temp) }
    private val period3Time by lazy { findViewById<TextView>(R.id.period3Time) }
    private val period4Temp by lazy { findViewById<TextView>(R.id.period4Temp) }
    private val period4Time by lazy { findViewById<TextView>(R.id.period4Time) }
    private val period5Temp by lazy { findViewById<TextView>(R.id.period5Temp) }
    private val period5Time by lazy { findViewById<TextView>(R.id.period5Time) }
    private val period6Temp by lazy { findViewById<TextView>(R.id.period6Temp) }
    private val period6Time by lazy { findViewById<TextView>(R.id.period6Time) }


    private val period1Group by lazy { findViewById<View>(R.id.period1Group) }
    private val period2Group by lazy { findViewById<View>(R.id.period2Group) }
    private val period3Group by lazy { findViewById<View>(R.id.period3Group) }
    private val period4Group by lazy { findViewById<View>(R.id.period4Group) }
    private val period5Group by lazy { findViewById<View>(R.id.period5Group) }
    private val period6Group by lazy { findViewById<View>(R.id.period6Group) }
    private val guidelineLeft by lazy { findViewById<Guideline>(R.id.guidelineLeft) }
    private val guidelineRight by lazy { findViewById<Guideline>(R.id.guidelineRight) }
    /**
     * Ranges from 1 to 6. In four-slot mode, 3 and 4 mean the fifth and sixth slots.
     */
    var currentIndex = 1
        private set
    private var listener: OnChangeListener? = null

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
     * The layout is inflated without attaching and then added by hand. Listeners and updateView
     * come after addView because the lazy lookups need the views to be children already.
     */
    private fun init() {
        root = LayoutInflater.from(context).inflate(
            R.layout.component_period_selector_area,
            this,
            false
        )
        addView(root)
        setViewListeners()
        updateView()
    }

    private fun setViewListeners() {
        period1Group.setOnClickListener {
            currentIndex = 1
            listener?.onSelect(currentIndex)
            updateView()
        }

        period2Group.setOnClickListener {
            currentIndex = 2
            listener?.onSelect(currentIndex)
            updateView()
        }
        period3Group.setOnClickListener {
            // The index changes and the listener fires only while this slot is visible, but the
            // images are redrawn either way.
            if (it.visibility == View.VISIBLE) {
                currentIndex = 3
                listener?.onSelect(currentIndex)
            }
            updateView()
        }

        period4Group.setOnClickListener {
            if (it.visibility == View.VISIBLE) {
                currentIndex = 4
                listener?.onSelect(currentIndex)
            }
            updateView()
        }
        // With periods 3 and 4 hidden, the fifth and sixth slots act as periods 3 and 4
        period5Group.setOnClickListener {
            if (period3Group.visibility == View.VISIBLE) {
                currentIndex = 5
                listener?.onSelect(currentIndex)
            } else {
                currentIndex = 3
                listener?.onSelect(currentIndex)
            }
            updateView()
        }
        period6Group.setOnClickListener {
            if (period4Group.visibility == View.VISIBLE) {
                currentIndex = 6
                listener?.onSelect(currentIndex)
            } else {
                currentIndex = 4
                listener?.onSelect(currentIndex)
            }
            updateView()
        }
    }

    /**
     * Gives every slot its "press" drawable, then gives the selected slot its plain drawable. With
     * slot 3 hidden, currentIndex 3 marks the fifth slot (array index 4), and 4 marks the sixth.
     */
    private fun updateView() {
        val imageViewList = arrayOf(
            period1ImageView,
            period2ImageView,
            period3ImageView,
            period4ImageView,
            period5ImageView,
            period6ImageView
        )
        val pressedResIds = intArrayOf(
            R.drawable.period_1_typea_press,
            R.drawable.period_2_typea_press,
            R.drawable.period_3_typea_press,
            R.drawable.period_4_typea_press,
            R.drawable.period_5_typea_press,
            R.drawable.period_6_typea_press
        )
        val normalResIds = intArrayOf(
            R.drawable.period_1_typea,
            R.drawable.period_2_typea,
            R.drawable.period_3_typea,
            R.drawable.period_4_typea,
            R.drawable.period_5_typea,
            R.drawable.period_6_typea
        )

        for (i in 0..5) {
            imageViewList[i].setImageResource(pressedResIds[i])
        }

        // A currentIndex outside 1..6 matches no branch, so every slot keeps its "press" drawable.
        when (currentIndex) {
            1 -> {
                imageViewList[0].setImageResource(normalResIds[0])
            }
            2 -> {
                imageViewList[1].setImageResource(normalResIds[1])
            }
            3 -> {
                if (period3Group.visibility == View.VISIBLE) {
                    imageViewList[2].setImageResource(normalResIds[2])
                } else {
                    imageViewList[4].setImageResource(normalResIds[4])
                }
            }
            4 -> {
                if (period4Group.visibility == View.VISIBLE) {
                    imageViewList[3].setImageResource(normalResIds[3])
                } else {
                    imageViewList[5].setImageResource(normalResIds[5])
                }
            }
            5 -> {
                imageViewList[4].setImageResource(normalResIds[4])
            }
            6 -> {
                imageViewList[5].setImageResource(normalResIds[5])
            }

        }
    }


    /**
     * A list of six fills the slots in order. Any other size hides slots 3 and 4; for example, a
     * list of four fills slots 1, 2, 5 and 6. This method only ever sets those two groups to GONE.
     */
    fun setData(periods: List<ProgramHelper.Period?>, isCelsius: Boolean) {
        Log.d("PeriodSelectorArea", periods.toString())
        val hideP3AndP4 = (periods.size != 6)
        if (hideP3AndP4) {
            period3Group.visibility = View.GONE
            period4Group.visibility = View.GONE
            updateConstraintsForVisibility()
        }

        // Both arrays are picked by the same flag, so the temperature and time views stay paired
        // by position with the periods list.
        val tempTextViewList = if (hideP3AndP4)
            arrayOf(period1Temp, period2Temp, period5Temp, period6Temp)
        else
            arrayOf(
                period1Temp, period2Temp,
                period3Temp, period4Temp, period5Temp, period6Temp
            )
        val timeTextViewList = if (hideP3AndP4)
            arrayOf(period1Time, period2Time, period5Time, period6Time)
        else
            arrayOf(
                period1Time, period2Time,
                period3Time, period4Time, period5Time, period6Time
            )

        // Each period goes to the text views at its own position; a null entry shows "N/A".
        periods.indices.forEach { index ->
            showText(tempTextViewList[index], timeTextViewList[index], periods[index], isCelsius)
        }
    }

    // Moves the guidelines and re-anchors groups 2 and 5 so four groups fill the row
    private fun updateConstraintsForVisibility() {
        guidelineLeft.setGuidelinePercent(0.231f)
        guidelineRight.setGuidelinePercent(0.769f)

        // The guideline percents are set first, so clone copies them into the set. applyTo then
        // writes back all the constraints, including the new ends of groups 2 and 5.
        ConstraintSet().apply {
            clone(root as ConstraintLayout)
            connect(period2Group.id, ConstraintSet.END, guidelineRight.id, ConstraintSet.START)
            connect(period5Group.id, ConstraintSet.START, guidelineLeft.id, ConstraintSet.END)
            applyTo(root as ConstraintLayout)
        }
    }

    private fun showText(
        startTempTextView: TextView,
        timeTextView: TextView,
        period: ProgramHelper.Period?,
        isCelsius: Boolean,
    ) {
        // The time placeholder carries two trailing spaces that the temperature placeholder lacks.
        if (period == null) {
            startTempTextView.text = "N/A"
            timeTextView.text = "N/A  "
        } else {
            Log.d("PeriodSelectorArea", "showText: ${period.tempInt}.${period.tempDec}")
            val unit = if (isCelsius) "℃" else "℉"
            // Only the whole-number part is shown, for example tempInt 23 in Celsius gives "23 ℃".
            // tempDec appears only in the log line above. String.format uses the default locale
            // for the digits.
            val temp = String.format("%d ${unit}", period.tempInt)
            val startTemp = SpannableString(temp)

            // The hour goes through calculateHour, for example hour 0 and minute 5 give "12:05
            // AM".
            val (hour, ampm) = calculateHour(period.hour)

            val time = String.format("%02d:%02d ${ampm}", hour, period.minute)

            startTempTextView.text = startTemp
            timeTextView.text = time
        }
    }

    /**
     * Turns a 0–23 hour into a 12-hour clock: 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23 lose
     * 12 (18 becomes 6 PM). Values outside 0..23 pass through unchanged, with AM below 12 and PM
     * otherwise.
     */
    private fun calculateHour(rawHour: Int): Pair<Int, String> {
        val hour: Int = when (rawHour) {
            0 -> {
                12
            }
            in 13..23 -> {
                rawHour - 12
            }
            else -> {
                rawHour
            }
        }

        val ampm = if (rawHour < 12) "AM" else "PM"

        return Pair(hour, ampm)
    }

    /**
     * minute counts minutes since midnight; for example 810 gives hour 13 and minute 30, shown as
     * "01:30 PM". periodIdx is mapped to a slot the same way as in updateView.
     */
    fun setTime(periodIdx: Int, minute: Int) {
        val (hour, ampm) = calculateHour(minute / 60)
        val minuteOfHour = minute % 60
        val newTime = String.format("%02d:%02d ${ampm}", hour, minuteOfHour)
        when (periodIdx) {
            1 -> {
                period1Time.text = newTime
            }
            2 -> {
                period2Time.text = newTime
            }
            // In four-slot mode, index 3 writes to the fifth slot's time, matching what the click
            // handlers report.
            3 -> {
                if (period3Group.visibility == View.VISIBLE) {
                    period3Time.text = newTime
                } else {
                    period5Time.text = newTime
                }
            }
            4 -> {
                if (period4Group.visibility == View.VISIBLE) {
                    period4Time.text = newTime
                } else {
                    period6Time.text = newTime
                }
            }
            5 -> {
                period5Time.text = newTime
            }
            6 -> {
                period6Time.text = newTime
            }
        }
    }

    /**
     * Builds the same "<int> <unit>" text as showText, ignoring the decimal part, then routes it
     * by the same visibility-based slot mapping.
     */
    fun setTemp(periodIdx: Int, tempInt: Int, tempDec: Int, isCelsius: Boolean) {
        val unit = if (isCelsius) "℃" else "℉"
        val temp = String.format("%d ${unit}", tempInt)
        val startTemp = SpannableString(temp)

        when (periodIdx) {
            1 -> {
                period1Temp.text = startTemp
            }
            2 -> {
                period2Temp.text = startTemp
            }
            3 -> {
                if (period3Group.visibility == View.VISIBLE) {
                    period3Temp.text = startTemp
                } else {
                    period5Temp.text = startTemp
                }
            }
            4 -> {
                if (period4Group.visibility == View.VISIBLE) {
                    period4Temp.text = startTemp
                } else {
                    period6Temp.text = startTemp
                }
            }
            5 -> {
                period5Temp.text = startTemp
            }
            6 -> {
                period6Temp.text = startTemp
            }
        }
    }

    /**
     * Wraps a lambda in an OnChangeListener so both overloads share one field; passing null clears
     * the listener.
     */
    fun setOnChangeListener(cb: ((period: Int) -> Unit)?) {
        setOnChangeListener(when (cb) {
            null -> null
            else -> object : OnChangeListener {
                override fun onSelect(periodIdx: Int) {
                    cb(periodIdx)
                }
            }
        })
    }

    /**
     * The stored listener is called from each click handler after currentIndex changes and before
     * the images are redrawn.
     */
    fun setOnChangeListener(listener: OnChangeListener?) {
        this.listener = listener
    }

    /**
     * Converts dp to pixels using the display density and truncates toward zero; for example, 10
     * dp at density 2.0 gives 20.
     */
    private fun convertDpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp,
            resources.displayMetrics
        ).toInt()
    }

    /**
     * onSelect receives the 1-based index as remapped in four-slot mode, so a tap on the fifth
     * slot reports 3 there.
     */
    interface OnChangeListener {
        fun onSelect(periodIdx: Int)
    }
}
