/*
 * Asks a PC, through the WebRTC service singleton, to synthesise speech for a text, and plays the
 * returned audio on the device. The call blocks until the response arrives or the timeout passes.
 * The Base64 audio is decoded, written to a timestamped file in the app cache, and handed to a
 * MediaPlayer that starts once prepared. The player deletes the file when playback ends or errors.
 * Every failure path logs and returns false instead of throwing.
 */
package com.prilara.app.service;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Base64;
import android.util.Log;

import com.prilara.app.webrtc.WebRTCService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PcTtsClient {
	private static final String TAG = "PcTtsClient";

	// Requests TTS from the PC via WebRTCService and plays the returned audio if received in time.
	// Returns true if playback was started, false otherwise.
	public static boolean requestAndPlay(Context context, String text) {
		// Convenience overload with a fixed Chinese voice and language and a 3000 ms wait.
		return requestAndPlay(context, text, "zh-CN-XiaoxiaoNeural", "zh-CN", 3_000);
	}

	public static boolean requestAndPlay(Context context, String text, String voice, String lang, long timeoutMs) {
		try {
			if (context == null || text == null || text.isEmpty()) return false;
			WebRTCService service = WebRTCService.getInstanceOrNull();
			if (service == null) {
				Log.d(TAG, "WebRTCService实例为空，无法发送PC TTS请求");
				return false;
			}
			// Blocks the calling thread for up to timeoutMs. A timeout or failed future throws,
			// and the outer catch turns that into false.
			JSONObject tts = service.requestTts(text, voice, lang, null).get(timeoutMs, TimeUnit.MILLISECONDS);
			// A response without an ok field counts as success.
			boolean ok = tts.optBoolean("ok", true);
			if (!ok) {
				Log.w(TAG, "PC TTS返回失败: " + tts.optString("error", "unknown"));
				return false;
			}
			// The format string becomes the file extension, and MediaPlayer sees only that file.
			String fmt = tts.optString("format", "mp3");
			String b64 = tts.optString("audioBase64", "");
			if (b64.isEmpty()) {
				Log.w(TAG, "PC TTS返回空音频");
				return false;
			}
			byte[] audio;
			try {
				audio = Base64.decode(b64, Base64.DEFAULT);
			} catch (Throwable e) {
				Log.w(TAG, "Base64解码失败，尝试URL-safe: " + e.getMessage());
				// Retries with the URL-safe alphabet, where '-' and '_' replace '+' and '/'.
				audio = Base64.decode(b64.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE);
			}
			if (audio == null || audio.length == 0) {
				Log.w(TAG, "解码后音频为空");
				return false;
			}
			File cacheDir = context.getCacheDir();
			File f = new File(cacheDir, "tts-" + System.currentTimeMillis() + "." + fmt);
			// Rejects formats that would place the file outside the cache directory. For example,
			// "mp3/x" yields cache/tts-N.mp3/x, whose parent is not the cache directory.
			if (!cacheDir.getCanonicalFile().equals(f.getCanonicalFile().getParentFile())) {
				Log.w(TAG, "PC TTS返回的音频格式无效: " + fmt);
				return false;
			}
			try (FileOutputStream fos = new FileOutputStream(f)) {
				fos.write(audio);
			}
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_MEDIA)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.build());
				mp.setDataSource(f.getAbsolutePath());
				mp.setOnPreparedListener(MediaPlayer::start);
				// Releases the player and removes the temporary file when playback finishes.
				mp.setOnCompletionListener(m -> {
					try { m.release(); } catch (Throwable ignored) {}
					try { f.delete(); } catch (Throwable ignored) {}
				});
				mp.setOnErrorListener((m, what, extra) -> {
					try { m.release(); } catch (Throwable ignored) {}
					try { f.delete(); } catch (Throwable ignored) {}
					// Returning true marks the error as handled, so MediaPlayer does not also
					// invoke the completion listener.
					return true;
				});
				mp.prepareAsync();
				Log.d(TAG, "开始播放PC返回的TTS音频: " + f.getName());
				// True means only that preparation was queued; later decode or playback errors go
				// to the error listener and are not reported to the caller.
				return true;
			} catch (Throwable e) {
				try { mp.release(); } catch (Throwable ignored) {}
				Log.e(TAG, "MediaPlayer播放失败: " + e.getMessage(), e);
				return false;
			}
		} catch (Throwable e) {
			Log.d(TAG, "PC TTS请求失败/超时: " + e.getMessage());
			return false;
		}
	}
}
