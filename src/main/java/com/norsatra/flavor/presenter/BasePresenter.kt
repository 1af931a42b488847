/*
 * Common base that lets each presenter act as an AndroidX LifecycleObserver.
 */
package com.norsatra.flavor.presenter

import androidx.lifecycle.LifecycleObserver

abstract class BasePresenter : LifecycleObserver
