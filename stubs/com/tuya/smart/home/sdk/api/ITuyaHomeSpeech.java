/* Stand-in for the Tuya home SDK's speech API (not served): the calls its implementation overrides. */
package com.tuya.smart.home.sdk.api;

import com.tuya.smart.home.sdk.bean.SpeechGuideBean;
import com.tuya.smart.home.sdk.bean.SpeechPhraseBean;
import com.tuya.smart.home.sdk.bean.VoiceCommandBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import java.util.ArrayList;

/**
 * Declares four speech calls, each answering through its callback's onSuccess or onError.
 */
public interface ITuyaHomeSpeech {
    void convertToTextWithAudioData(byte[] bytes, String uid, String token, long homeId, ITuyaResultCallback<String> callback);

    void executeCommandWithSpeechText(String text, long homeId, ITuyaDataCallback<VoiceCommandBean> callback);

    void getVoiceGuideTipList(ITuyaDataCallback<SpeechGuideBean> callback);

    void getVoicePhraseTipList(ITuyaDataCallback<ArrayList<SpeechPhraseBean>> callback);
}
