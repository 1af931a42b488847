/*
 * Adds selectP6, selectP4 and onSettingComplete to the base view operations.
 */
package com.norsatra.flavor.view

interface ProgramTypeAActivityView: BaseView {
	fun selectP6()
	fun selectP4()
	fun onSettingComplete()
}
