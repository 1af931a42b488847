/*
 * Sets Business.server to a small lambda cloud answering two APIs, then chains two
 * HomeSpeechManager calls: recognition first, and the spoken command only from inside its
 * onSuccess, with the recognised text. The events list records texts and error codes in arrival
 * order, so its final content shows that both calls ran and in which order. tearDown clears the
 * server so later tests don't reach this lambda.
 */
package com.tuya.sdk.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tuya.smart.android.common.utils.SHA256Util;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.home.sdk.bean.VoiceCommandBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Speech recognition and a spoken command through HomeSpeechManager, against a small cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeSpeechManagerTest {
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        // Clears the shared static server after every test.
        Business.server = null;
    }

    @Test
    public void recognisesAudioAndRunsTheSpokenCommand() {
        byte[] audio = {1, 2, 3, 4};
        Business.server = (api, p) -> {
            switch (api) {
                case "speech.asr":
                    // The request must carry the audio base64-encoded together with its SHA-256.
                    // Otherwise the call fails with SIGN_ERROR and events holds that code instead.
                    if (!SHA256Util.sha256(Base64.getDecoder().decode((String) p.get("audio"))).equals(p.get("sha256"))) {
                        throw new Business.Failure("SIGN_ERROR", "audio damaged");
                    }
                    return "set the hall to 21";
                case "speech.command":
                    VoiceCommandBean answer = new VoiceCommandBean();
                    answer.put("homeId", p.get("homeId"));
                    // Echoes the text, so the reply proves the recognised text was the one sent.
                    answer.put("reply", "ok: " + p.get("text"));
                    return answer;
                default:
                    throw new Business.Failure("API_NOT_FOUND", api);
            }
        };

        HomeSpeechManager.getInstance().convertToTextWithAudioData(audio, "u1", "t1", 42, new ITuyaResultCallback<String>() {
            @Override
            public void onSuccess(String text) {
                events.add(text);
                HomeSpeechManager.getInstance().executeCommandWithSpeechText(text, 42, new ITuyaDataCallback<VoiceCommandBean>() {
                    @Override
                    public void onSuccess(VoiceCommandBean result) {
                        events.add(result.getString("reply"));
                    }

                    @Override
                    public void onError(String code, String msg) {
                        events.add(code);
                    }
                });
            }

            @Override
            public void onError(String code, String msg) {
                events.add(code);
            }
        });
        // One idle() is expected to run both callbacks, including the command's, which is posted
        // while the first one runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("set the hall to 21", "ok: set the hall to 21"), events);
    }
}
