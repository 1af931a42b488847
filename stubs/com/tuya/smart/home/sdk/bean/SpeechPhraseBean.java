/* Stand-in for the Tuya home SDK's SpeechPhraseBean (not served): the cloud's JSON answer is kept as it came. */
package com.tuya.smart.home.sdk.bean;

import com.alibaba.fastjson.JSONObject;

public class SpeechPhraseBean extends JSONObject {
}
