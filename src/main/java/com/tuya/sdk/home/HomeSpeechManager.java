/*
 * Exposes voice features for a home: speech-to-text from raw audio, running a command from
 * recognized text, fetching guide and phrase tips, and fetching content by key. Each method makes
 * one request on the shared SpeechRequester. It wraps the caller's callback in a
 * Business.ResultListener that forwards the error code and message on failure and the result on
 * success. Callers get instances from the lazily created singleton, so they all share one
 * requester.
 */
package com.tuya.sdk.home;

import com.tuya.smart.android.common.utils.SHA256Util;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.home.sdk.api.ITuyaHomeSpeech;
import com.tuya.smart.home.sdk.bean.SpeechGuideBean;
import com.tuya.smart.home.sdk.bean.SpeechPhraseBean;
import com.tuya.smart.home.sdk.bean.VoiceCommandBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import java.util.ArrayList;

public class HomeSpeechManager implements ITuyaHomeSpeech {
    /**
     * Marked volatile so the double-checked locking in getInstance is sound; without it, another
     * thread could see a non-null reference before the object's construction is visible.
     */
    public static volatile HomeSpeechManager instance;
    public final SpeechRequester speechRequester = new SpeechRequester();

    /**
     * Fixed string parameters for requests; convertToTextWithAudioData passes SERVICE_ASR,
     * CHANNEL_COUNT, BYTES_PER_SAMPLE and APP_SOURCE.
     */
    public static final String SERVICE_ASR = "asr";
    public static final String FORMAT_WAV = "wav";
    public static final String CHANNEL_COUNT = "1";
    public static final String BYTES_PER_SAMPLE = "2";
    public static final String SAMPLE_RATE = "16000";
    public static final String APP_SOURCE = "appHelper";

    /**
     * The first null check avoids taking the lock once the instance exists. The second check,
     * inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static HomeSpeechManager getInstance() {
        if (instance == null) {
            synchronized (HomeSpeechManager.class) {
                if (instance == null) {
                    instance = new HomeSpeechManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void convertToTextWithAudioData(byte[] bytes, String uid, String token, long homeId, final ITuyaResultCallback<String> callback) {
        // Arguments go in the order homeId, token, uid, channel count, bytes per sample, audio
        // bytes, service and source, then a SHA-256 digest computed over the same byte array.
        speechRequester.sendAudioRequest(homeId, token, uid, CHANNEL_COUNT, BYTES_PER_SAMPLE, bytes, SERVICE_ASR, APP_SOURCE, SHA256Util.sha256(bytes), new Business.ResultListener<String>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, String result, String errorMessage) {
                // Here the callback is required, because it is called directly, whereas the other
                // methods skip a null callback.
                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, String result, String errorMessage) {
                // The text handed to the caller comes from bizResponse.getResult(), not from the
                // listener's result parameter.
                callback.onSuccess(bizResponse.getResult());
            }
        });
    }

    @Override
    public void executeCommandWithSpeechText(String text, long homeId, final ITuyaDataCallback<VoiceCommandBean> callback) {
        speechRequester.sendCommandRequest(homeId, text, new Business.ResultListener<VoiceCommandBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, VoiceCommandBean result, String errorMessage) {
                // A null callback is allowed; the response is then simply dropped.
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, VoiceCommandBean result, String errorMessage) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void getVoiceGuideTipList(final ITuyaDataCallback<SpeechGuideBean> callback) {
        speechRequester.requestGuideTips(new Business.ResultListener<SpeechGuideBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, SpeechGuideBean result, String errorMessage) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, SpeechGuideBean result, String errorMessage) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void getVoicePhraseTipList(final ITuyaDataCallback<ArrayList<SpeechPhraseBean>> callback) {
        speechRequester.requestPhraseTips(new Business.ResultListener<ArrayList<SpeechPhraseBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<SpeechPhraseBean> result, String errorMessage) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<SpeechPhraseBean> result, String errorMessage) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Not part of ITuyaHomeSpeech; fetches a string by speechKey with the same forwarding and null
     * handling as the tip requests.
     */
    public void fetchSpeechContent(String speechKey, final ITuyaDataCallback<String> callback) {
        speechRequester.requestSpeechContent(speechKey, new Business.ResultListener<String>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, String result, String errorMessage) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, String result, String errorMessage) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
