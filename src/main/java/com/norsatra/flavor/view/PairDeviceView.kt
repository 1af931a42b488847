/*
 * Adds only an onComplete callback to the base view operations.
 */
package com.norsatra.flavor.view

interface PairDeviceView: BaseView{
	fun onComplete()
}
