/*
 * Runs one TtsPlugin session from the page: init, a Chinese and then an English utterance, stop,
 * uninit and an empty action. A ShadowAudioTrack listener collects every PCM byte written, so each
 * utterance is measured by how much audio it adds. Every call waits for its own callback before
 * the next begins, so the byte counts split cleanly between the two utterances.
 */
package com.veldatix.app.plugin;

import static com.veldatix.PageBridge.await;
import static com.veldatix.PageBridge.call;
import static org.junit.Assert.assertTrue;

import com.veldatix.app.CLExample;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/** Every test that reaches Tts's native library stays in this class: it loads into one sandbox. */
@RunWith(RobolectricTestRunner.class)
public class TtsPluginTest {

	@Test
	public void speechReachesAudioTrackThroughPlugin() throws Exception {
		CLExample.ExampleApp app = Robolectric.buildActivity(CLExample.ExampleApp.class).setup().get();
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> {
			pcm.write(bytes, 0, bytes.length);
			// Each write must be 16000 Hz audio, or the test fails inside the listener.
			assertTrue(format.getSampleRate() == 16000);
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			assertTrue(await(app.appView, 10000, call(app, "TtsPlugin", "TtsInit")).contains("callbackSuccess"));
			assertTrue(await(app.appView, 20000, call(app, "TtsPlugin", "TtsSpeak", "你好，同学们")).contains("callbackSuccess"));
			// The running total at this point is the baseline, so the English check counts only
			// bytes written after it.
			int chinese = pcm.size();
			assertTrue("Chinese speech: " + chinese + " bytes", chinese > 16000);
			assertTrue(await(app.appView, 20000, call(app, "TtsPlugin", "TtsSpeak", "Good morning")).contains("callbackSuccess"));
			assertTrue("English speech: " + (pcm.size() - chinese) + " bytes", pcm.size() - chinese > 16000);
			assertTrue(await(app.appView, 10000, call(app, "TtsPlugin", "TtsStop")).contains("callbackSuccess"));
			assertTrue(await(app.appView, 10000, call(app, "TtsPlugin", "TtsUninit")).contains("callbackSuccess"));
			// An empty action name is unknown and fails through callbackError with status 2.
			String id = call(app, "TtsPlugin", "");
			assertTrue(await(app.appView, 10000, id).startsWith("javascript:cordova.callbackError('" + id + "',{status:2"));
		} finally {
			// The listener is registered statically, so it is removed in finally to keep it from
			// outliving this test.
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}
}
