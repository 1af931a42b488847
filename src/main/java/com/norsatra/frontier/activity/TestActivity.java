/*
 * Declares an empty, deprecated activity with no layout or behaviour.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;

@Deprecated
public class TestActivity extends Activity {
}
