/*
 * Each reload or refresh receives the whole ProgramHelper.ProgramSetting, and onUploadSuccess
 * takes no arguments.
 */
package com.norsatra.flavor.view

import tw.rendalia.kikit.ProgramHelper

interface ProgramSettingView : BaseView {
	fun reloadPeriodView(programSetting: ProgramHelper.ProgramSetting)

	fun refreshTempSlider(programSetting: ProgramHelper.ProgramSetting)
	fun refreshTimeSlider(programSetting: ProgramHelper.ProgramSetting)

	fun onUploadSuccess()
}
