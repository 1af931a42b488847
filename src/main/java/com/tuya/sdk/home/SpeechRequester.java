/*
 * Builds the parameter maps of five cloud calls and hands each to the inherited asyncRequest with
 * an API name and a result type; the result then goes to the caller's listener. Audio goes as
 * text, alongside the fixed WAV format and sample rate from HomeSpeechManager. The two tip calls
 * send an empty map.
 */
package com.tuya.sdk.home;

import com.alibaba.fastjson.TypeReference;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.home.sdk.bean.SpeechGuideBean;
import com.tuya.smart.home.sdk.bean.SpeechPhraseBean;
import com.tuya.smart.home.sdk.bean.VoiceCommandBean;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** The cloud calls of {@link HomeSpeechManager}: speech recognition, spoken commands and their tips. */
public class SpeechRequester extends Business {

    public void sendAudioRequest(long homeId, String token, String uid, String channels, String bytesPerSample,
                                 byte[] audio, String service, String source, String sha256,
                                 ResultListener<String> listener) {
        Map<String, Object> p = new HashMap<>();
        p.put("homeId", homeId);
        p.put("token", token);
        p.put("uid", uid);
        p.put("format", HomeSpeechManager.FORMAT_WAV);
        p.put("sampleRate", HomeSpeechManager.SAMPLE_RATE);
        p.put("channels", channels);
        p.put("bytesPerSample", bytesPerSample);
        // Base64 turns the raw audio bytes into text so they can travel in the parameter map; the
        // sha256 beside it is sent as the caller gives it, not computed here.
        p.put("audio", Base64.getEncoder().encodeToString(audio));
        p.put("service", service);
        p.put("source", source);
        p.put("sha256", sha256);
        asyncRequest("speech.asr", p, String.class, listener);
    }

    public void sendCommandRequest(long homeId, String text, ResultListener<VoiceCommandBean> listener) {
        Map<String, Object> p = new HashMap<>();
        p.put("homeId", homeId);
        p.put("text", text);
        asyncRequest("speech.command", p, VoiceCommandBean.class, listener);
    }

    public void requestGuideTips(ResultListener<SpeechGuideBean> listener) {
        asyncRequest("speech.guide", new HashMap<>(), SpeechGuideBean.class, listener);
    }

    public void requestPhraseTips(ResultListener<ArrayList<SpeechPhraseBean>> listener) {
        // An anonymous TypeReference keeps the list's element type at run time, which a plain
        // ArrayList.class would lose to erasure.
        asyncRequest("speech.phrases", new HashMap<>(), new TypeReference<ArrayList<SpeechPhraseBean>>() {
        }.getType(), listener);
    }

    public void requestSpeechContent(String speechKey, ResultListener<String> listener) {
        Map<String, Object> p = new HashMap<>();
        p.put("key", speechKey);
        asyncRequest("speech.content", p, String.class, listener);
    }
}
