/*
 * Edits a day's program of four or six periods, each holding a start time and a temperature,
 * through a time slider, a temperature slider and a period selector. Loading, saving and copying
 * are left to ProgramSettingPresenter. The presenter holds the shared
 * ProgramHelper.ProgramSetting, and the activity reads and changes its periods directly. Picking a
 * day requests that day's program, and picking a period rebuilds both sliders from it. Slider
 * moves write back into the period objects, and the cancel and confirm buttons appear once
 * something changes.
 */
package com.norsatra.flavor.activity

import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.norsatra.flavor.presenter.ProgramSettingPresenter
import com.norsatra.flavor.ui_component.DaySeletorArea
import com.norsatra.flavor.ui_component.PeriodSelectorArea
import com.norsatra.flavor.view.ProgramSettingView
import com.norsatra.frontier.R
import tw.rendalia.kikit.ProgramHelper
import java.util.Calendar

class ProgramSettingActivity : BaseActivity(), ProgramSettingView {

    /**
     * Each view is found lazily on first use, so none may be touched before setContentView runs in
     * onCreate.
     */
    private val timeSeekBar: SeekBar by lazy { findViewById<SeekBar>(R.id.time_seekbar) }
    private val tempSeekBar: SeekBar by lazy { findViewById<SeekBar>(R.id.temp_seekbar) }
    private val backImageButton: View by lazy { findViewById<View>(R.id.back_image_button) }
    private val periodSelectorArea: PeriodSelectorArea by lazy { findViewById<PeriodSelectorArea>(R.id.period_selector_area) }
    private val daySelectorArea: DaySeletorArea by lazy { findViewById<DaySeletorArea>(R.id.day_selector_area) }
    private val titleTextView: TextView by lazy { findViewById<TextView>(R.id.title_text_view) }
    private val cancelImageButton: View by lazy { findViewById<View>(R.id.cancel_image_button) }
    private val confirmImageButton: View by lazy { findViewById<View>(R.id.confirm_image_button) }

    /**
     * Built with this activity as its view during construction, before onCreate; its init must run
     * before isP6, isCelsius or minMaxTemp are read.
     */
    private val presenter = ProgramSettingPresenter(this)
    private val TAG = "ProgramSettingActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate (Atmoz Tuya)")
        setContentView(R.layout.program_setting)

        //<editor-fold desc="螢幕比例設定">
        val proportion = getWindowHeight() / getWindowWidth().toFloat()
        // When the height is under 1.4 times the width, the bottom area's guidelines move to 1%
        // and 99% so that area fills almost the full height. For example, 1600 by 2000 (1.25)
        // moves them, while 1200 by 1920 (1.6) keeps the layout's own values.
        if (proportion < 1.4) {
            findViewById<ConstraintLayout>(R.id.bottom_half_area)?.let { bottomHalfArea ->
                bottomHalfArea.findViewById<Guideline>(R.id.guidelineTop).setGuidelinePercent(0.01f)
                bottomHalfArea.findViewById<Guideline>(R.id.guidelineBottom)
                    .setGuidelinePercent(0.99f)
            }
        }
        //</editor-fold>


        presenter.init()

        if (presenter.isP6) {
            titleTextView.setText(R.string.programs_6)
            // The selector starts with six empty slots (four in the else branch), and
            // reloadPeriodView later fills them with the loaded periods.
            periodSelectorArea.setData(MutableList<ProgramHelper.Period?>(6) { null }, presenter.isCelsius)
        } else {
            titleTextView.setText(R.string.programs_4)
            periodSelectorArea.setData(MutableList<ProgramHelper.Period?>(4) { null }, presenter.isCelsius)
        }
        // When the presenter reports a changed period count, the buttons show at once so the user
        // can save or discard without editing first.
        if (presenter.numberOfPeriodIsChanged()) {
            cancelImageButton.visibility = View.VISIBLE
            confirmImageButton.visibility = View.VISIBLE
        }

        // minMaxTemp is a (min, max) pair; the slider covers whole degrees from 0 to max minus
        // min, so progress plus min is the temperature.
        this.presenter.minMaxTemp.run {
            tempSeekBar.max = second - first
            /** 設定 Seekbar 鍵盤按鈕要一次只移動 1 度 **/
            tempSeekBar.setKeyProgressIncrement(1)
        }

        setViewListener()
    }

    private fun setViewListener() {
        backImageButton.setOnClickListener {
            this@ProgramSettingActivity.finish()
        }
        // index is the 1-based period number; both refreshes dereference programSetting with !!,
        // so a program must already be loaded when a period is picked.
        periodSelectorArea.setOnChangeListener { index: Int ->
            Log.d(TAG, index.toString())
            refreshTimeSlider(presenter.programSetting!!)
            refreshTempSlider(presenter.programSetting!!)
        }
        daySelectorArea.setOnChangeListener(object : DaySeletorArea.OnChangeListener {
            override fun onIndexChange(dayIndex: Int) {
                Log.d(TAG, "onIndexChange: $dayIndex")
                presenter.requestProgram(dayIndex)
            }

            // In copy mode the sliders are disabled so the current day's values cannot change
            // while target days are being chosen.
            override fun onCopyBtnClick() {
                cancelImageButton.visibility = View.VISIBLE
                confirmImageButton.visibility = View.VISIBLE
                timeSeekBar.isEnabled = false
                tempSeekBar.isEnabled = false
            }
        })
        cancelImageButton.setOnClickListener {
            daySelectorArea.reset()
            cancelImageButton.visibility = View.INVISIBLE
            confirmImageButton.visibility = View.INVISIBLE
            timeSeekBar.isEnabled = true
            tempSeekBar.isEnabled = true
        }
        // An empty copyList means no copy targets were chosen, so the edited day itself is saved;
        // otherwise the program is copied to the listed days.
        confirmImageButton.setOnClickListener {
            if (daySelectorArea.copyList.isEmpty()) {
                presenter.setProgram()
            } else {
                presenter.copyProgram(daySelectorArea.copyList)
            }
        }
        // Each progress step is 10 minutes, counted from the earliest time the selected period may
        // take: 00:00 for period 1, otherwise the previous period's time plus 10 minutes.
        timeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // This also runs when progress is set in code, as refreshTimeSlider does. It only
            // updates the time shown in the selector; the period object changes in
            // onStopTrackingTouch.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val changeByUserHandIndex = progress * 10
                val periodIndex = periodSelectorArea.currentIndex
                val programSetting = this@ProgramSettingActivity.presenter.programSetting
                programSetting?.periods?.run {
                    var nowHour = 0
                    var nowMinute = 0
                    if (periodIndex != 1) {
                        /** 非 Period 1 時，以前一個 Period 的時間 + 10 分鐘為起點 **/
                        nowHour = get(periodIndex - 2).hour
                        nowMinute = get(periodIndex - 2).minute + 10
                    }
                    periodSelectorArea.setTime(
                        periodIndex,
                        nowHour * 60 + nowMinute + changeByUserHandIndex
                    )
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                cancelImageButton.visibility = View.VISIBLE
                confirmImageButton.visibility = View.VISIBLE
            }

            // Commits the slider position into the period. Example: progress 14 is 140 minutes,
            // split into 2 h 20 m for period 1.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                /** 取得使用者當前設定的時間 **/
                val changeByUserHandIndex = seekBar.progress

                /** 使用者當前設定時間轉換 => 分鐘 **/
                val changeByUserHandMin = changeByUserHandIndex * 10
                val changeByUserHandHour = changeByUserHandMin / 60
                val changeByUserHandMinute = changeByUserHandMin - changeByUserHandHour * 60

                Log.d(
                    TAG,
                    "onStopTrackingTouch: $changeByUserHandMin H:$changeByUserHandHour M:$changeByUserHandMinute"
                )
                var periodIndex = periodSelectorArea.currentIndex

                val period =
                    this@ProgramSettingActivity.presenter.programSetting?.periods?.run { get(periodIndex - 1) }
                if (period != null) {
                    if (periodIndex == 1) {
                        /** Period 1 的時間不需要根據其他 Period 做關聯 **/
                        period.updateTime(changeByUserHandHour, changeByUserHandMinute)
                    } else {
                        val programSetting =
                            this@ProgramSettingActivity.presenter.programSetting!!
                                .periods[periodIndex - 2]
                        // Adds the previous period's time plus 10 minutes to the offset and splits
                        // the total: 140 + 360 + 0 + 10 = 510 gives 8 h 30 m.
                        val changeByUserHandMinuteFix =
                            changeByUserHandMin + programSetting.hour * 60 + programSetting.minute + 10
                        val changeByUserHandHourFix = changeByUserHandMinuteFix / 60
                        period.updateTime(
                            changeByUserHandHourFix,
                            changeByUserHandMinuteFix - changeByUserHandHourFix * 60
                        )
                    }
                }
            }

        })
        // Temperature edits go into the period on every progress change, not on release.
        tempSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Log.d(TAG, "onProgress Changed: $progress, ${seekBar?.keyProgressIncrement}")

                /** 取得當前安全溫度範圍 **/
                val (minTemp, maxTemp) = presenter.minMaxTemp

                /** 計算當前數到安全溫度範圍的溫度 **/
                val changeByUserHandTemp = minTemp + progress

                val periodIndex = periodSelectorArea.currentIndex
                val period = presenter.programSetting!!.periods[periodIndex - 1]
                /** 進度與當前 Period 溫度相同時（例如切換 Period 後的刷新）不改寫溫度 **/
                if (progress == (period.tempInt + (period.tempDec / 10.0) - minTemp).toInt()) return
                // Example: min 5 and progress 15 set 20 degrees with tenths 0 in both the selector
                // and the period.
                periodSelectorArea.setTemp(periodIndex, changeByUserHandTemp, 0, presenter.isCelsius)
                period.updateTemp(changeByUserHandTemp, 0, presenter.isCelsius)
                // Progress is recomputed from what updateTemp stored, so the slider follows the
                // period's value.
                val progressFix = period.tempInt + (period.tempDec / 10.0) - minTemp
                tempSeekBar.progress = progressFix.toInt()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                Log.d(TAG, "onStartTrackingTouch")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                Log.d(TAG, "onStopTrackingTouch")
            }
        })
        setSeekBarOnTouchListener()
    }

    private fun setSeekBarOnTouchListener() {
        /** 依使用者觸碰的位置直接設定 SeekBar 的 progress，並攔截該事件 **/
        tempSeekBar.setOnTouchListener { view: View, event: MotionEvent ->
            val currentAreaX = event.x - view.paddingLeft
            // This is the track width without padding. Example: width 500 with 25 padding on each
            // side gives 450; a touch at x 250 is 225 into it, or 0.5, which with max 30 sets
            // progress 15.
            val totalAreaX = view.width - view.paddingLeft - view.paddingRight

            /** 計算使用者手指到該 SeekBar 所佔的 % 數 **/
            var percentage = (currentAreaX / totalAreaX)

            /** 若超出範圍則拉回邊界的 0 or 1 **/
            if (percentage < 0) {
                percentage = 0f
            } else if (percentage >= 1.0) {
                percentage = 1f
            }

            /** 若該點與現在數值不同，更新 progress 並顯示取消 / 確認按鈕 **/
            val targetIndex = (tempSeekBar.max * percentage).toInt()
            if (tempSeekBar.progress != targetIndex) {
                // Setting progress triggers onProgressChanged above, which writes the new
                // temperature into the period.
                tempSeekBar.progress = targetIndex

                cancelImageButton.visibility = View.VISIBLE
                confirmImageButton.visibility = View.VISIBLE
            }
            true
        }
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
        // Loads the program for the day the day selector currently shows.
        presenter.requestProgram(daySelectorArea.getCurrentDay())
    }

    override fun onStop() {
        // The presenter is stopped before super.onStop, the reverse of the order used in onStart.
        presenter.onStop()
        super.onStop()
    }

    /**
     * max counts the 10-minute steps between the period's lower and upper bounds, and progress
     * counts steps from the lower bound to the period's time. Example: period 2, with periods at
     * 06:00, 08:30 and 12:00, has bounds 06:10 and 11:50. That is 340 minutes, so max is 34, and
     * 510 - 370 = 140 minutes gives progress 14.
     */
    override fun refreshTimeSlider(programSetting: ProgramHelper.ProgramSetting) {
        programSetting.periods.run {
            var lowerBoundMillis: Long = 0
            var upperBoundMillis: Long = 0
            var targetMillis: Long = 0
            val periodIndex = periodSelectorArea.currentIndex
            Log.d(TAG, "refreshTimeSlider: periodIndex = $periodIndex")

            // Indices 5 and 6 only apply to six-period programs. Any index outside 1 to 6 leaves
            // the bounds and the target at 0, giving max 0 and progress 0.
            when (periodIndex) {
                1 -> {
                    /** 範圍從 00:00 ~ Period 2 **/
                    lowerBoundMillis = getTimeInMillis(0, 0)
                    upperBoundMillis = getTimeInMillis(get(1).hour, get(1).minute - 10)
                    // With lastTime 0, the target is period 1's minutes since midnight.
                    targetMillis = getNowMinute(get(0).hour, get(0).minute, 0).toLong()
                }
                2 -> {
                    /** 範圍從 Period 1 ~ Period 3 **/
                    lowerBoundMillis = getTimeInMillis(get(0).hour, get(0).minute + 10)
                    upperBoundMillis = getTimeInMillis(get(2).hour, get(2).minute - 10)
                    var lastTime = get(0).hour * 60 + get(0).minute + 10
                    targetMillis = getNowMinute(get(1).hour, get(1).minute, lastTime).toLong()
                }
                3 -> {
                    /** 範圍從 Period 2 ~ Period 4 **/
                    lowerBoundMillis = getTimeInMillis(get(1).hour, get(1).minute + 10)
                    upperBoundMillis = getTimeInMillis(get(3).hour, get(3).minute - 10)
                    var lastTime = get(1).hour * 60 + get(1).minute + 10
                    targetMillis = getNowMinute(get(2).hour, get(2).minute, lastTime).toLong()
                }
                4 -> {
                    /** 範圍從 Period 3 ~ Period 5（四段時為 23:50）**/
                    lowerBoundMillis = getTimeInMillis(get(2).hour, get(2).minute + 10)
                    // A four-period program ends at 23:50, while a six-period one is bounded by
                    // period 5 minus 10 minutes.
                    upperBoundMillis =
                        if (size == 6) getTimeInMillis(get(4).hour, get(4).minute - 10) else
                            getTimeInMillis(23, 50)
                    var lastTime = get(2).hour * 60 + get(2).minute + 10
                    targetMillis = getNowMinute(get(3).hour, get(3).minute, lastTime).toLong()
                }
                5 -> {
                    /** 範圍從 Period 4 ~ Period 6 **/
                    lowerBoundMillis = getTimeInMillis(get(3).hour, get(3).minute + 10)
                    upperBoundMillis = getTimeInMillis(get(5).hour, get(5).minute - 10)
                    var lastTime = get(3).hour * 60 + get(3).minute + 10
                    targetMillis = getNowMinute(get(4).hour, get(4).minute, lastTime).toLong()
                }
                6 -> {
                    /** 範圍從 Period 5 ~ 23:50 **/
                    lowerBoundMillis = getTimeInMillis(get(4).hour, get(4).minute + 10)
                    upperBoundMillis = getTimeInMillis(23, 50)
                    var lastTime = get(4).hour * 60 + get(4).minute + 10
                    targetMillis = getNowMinute(get(5).hour, get(5).minute, lastTime).toLong()
                }
            }

            timeSeekBar.run {
                val max = ((upperBoundMillis - lowerBoundMillis) / 60000 / 10).toInt()
                val pro = (targetMillis / 10).toInt()
                this.max = max
                this.progress = pro
            }
        }
    }

    /**
     * Builds today's time with the given hour and minute; only the difference between two results
     * is used. Calendar is lenient by default, so minute -10 or 60 rolls into the next or previous
     * hour: (8, -10) is 07:50.
     */
    private fun getTimeInMillis(
        hourOfDay: Int, minute: Int
    ): Long {
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = hourOfDay
        calendar[Calendar.MINUTE] = minute
        calendar[Calendar.SECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * Maps the current period's temperature to an offset from the minimum, truncating tenths; the
     * check in onProgressChanged keeps this from rewriting the temperature.
     */
    override fun refreshTempSlider(programSetting: ProgramHelper.ProgramSetting) {
        programSetting.run {
            val periodIndex = periodSelectorArea.currentIndex
            val period = periods[periodIndex - 1]
            Log.d(TAG, "refreshTempSlider int: ${period.tempInt}")
            val progress = period.tempInt + (period.tempDec / 10.0) - presenter.minMaxTemp.first
            tempSeekBar.progress = progress.toInt()
        }
    }

    override fun reloadPeriodView(programSetting: ProgramHelper.ProgramSetting) {
        Log.d(TAG, programSetting.periods.toString())
        // Replaces the empty slots set in onCreate with the loaded periods.
        this.periodSelectorArea.setData(programSetting.periods.asList(), presenter.isCelsius)
    }

    /**
     * Clears copy targets, hides the buttons and re-enables the sliders, the same state the cancel
     * button restores.
     */
    override fun onUploadSuccess() {
        daySelectorArea.reset()
        confirmImageButton.visibility = View.INVISIBLE
        cancelImageButton.visibility = View.INVISIBLE
        timeSeekBar.isEnabled = true
        tempSeekBar.isEnabled = true
    }

    /** 計算該時間點距離 lastTime 的分鐘數 **/
    private fun getNowMinute(hourOfDay: Int, minute: Int, lastTime: Int): Int {
        return hourOfDay * 60 + minute - lastTime
    }


}
