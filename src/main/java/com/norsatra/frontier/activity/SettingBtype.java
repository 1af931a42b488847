/*
 * Declares an activity class with no members or behaviour of its own.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;

public class SettingBtype extends Activity{
	
}
