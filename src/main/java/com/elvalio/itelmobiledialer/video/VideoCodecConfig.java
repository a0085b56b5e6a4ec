/*
 * Finds a hardware video encoder and its preferred input color format for H.264 and H.263, and
 * saves the results in SharedPreferences. detectCodecs starts CodecSettingTask. Its background
 * step treats stored encoder names as a cache: if either is found it skips probing; otherwise, on
 * SDK above 16, it calls probeCodecs for each MIME type. Listed device models then get the ffmpeg
 * library selected for H.264. onPostExecute sets the static availability flags and codecChecked,
 * which other code reads as shared state.
 */
package com.elvalio.itelmobiledialer.video;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import android.os.AsyncTask;

import java.util.ArrayList;

public final class VideoCodecConfig {

	/**
	 * This is set to true after every task run, whatever the outcome, so it signals that detection
	 * finished, not that an encoder exists.
	 */
	public static boolean codecChecked;
	/**
	 * This and the H.264 flag are true when the stored encoder name is anything other than
	 * "not_found".
	 */
	public static boolean h263EncoderAvailable;
	public static boolean h264EncoderAvailable;
	/**
	 * Only probeCodecs fills this list, and it appends the same entries on each call. Matching
	 * against Build.MODEL is case-insensitive.
	 */
	public static ArrayList<String> knownProblemModels = new ArrayList<String>();

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void probeCodecs(String mimeType, SharedPreferences preferences) {
		// These strings are what gets written to the color-format keys, so readers of those keys
		// receive text, not ints.
		String COLOR_FormatYUV420SemiPlanar = "21";
		String COLOR_FormatYUV420PackedSemiPlanar = "39";
		String COLOR_TI_FormatYUV420PackedSemiPlanar = "2130706688";
		String COLOR_FormatYUV420Planar = "19";
		String COLOR_FormatYUV420PackedPlanar = "20";

		knownProblemModels.add("SM-G900F");
		knownProblemModels.add("SM-N915G");
		knownProblemModels.add("SM-G7102");
		knownProblemModels.add("SGH-T599N");
		knownProblemModels.add("LG-P716");
		knownProblemModels.add("SM-G355H");
		knownProblemModels.add("GT-18262");
		knownProblemModels.add("Symphony C6086");
		knownProblemModels.add("C6086");
		knownProblemModels.add("MediaPad 10 Link+");
		knownProblemModels.add("GT-I9082");
		knownProblemModels.add("SM-G531H");

		int codecCount = MediaCodecList.getCodecCount();
		MediaCodecInfo codecInfo = null;
		// The loop stops at the first encoder whose type list matches, in MediaCodecList order.
		// The extra condition on codecInfo ends the scan early.
		for (int i = 0; i < codecCount && codecInfo == null; i++) {
			MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
			Log.i("SupportedCodec", "name : " + mediaCodecInfo.getName() + " isEncoder = "
					+ mediaCodecInfo.isEncoder());
			if (mediaCodecInfo.isEncoder()) {
				String[] types = mediaCodecInfo.getSupportedTypes();
				boolean foundSupport = false;
				for (int j = 0; j < types.length && !foundSupport; j++) {
					// Matching uses substring containment. MediaFormat.MIMETYPE_VIDEO_H263 is
					// "video/3gpp", so the H.263 probe lands in the "video/3gpp" branches.
					if (types[j].contains(mimeType)) {
						foundSupport = true;
					}
				}
				if (foundSupport) {
					codecInfo = mediaCodecInfo;
				}
			}
		}

		// When no encoder is found, only the encoder-name key gets "not_found"; the color-format
		// key is left as it was.
		if (codecInfo == null) {
			Log.e("VideoConfiguration", "codecInfo null");

			if (mimeType.contains("video/avc")) {
				preferences.edit().putString("video_available_mediacodec_h264_encoder_name", "not_found")
						.commit();
				Log.i("VideoConfiguration",
						"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H264_ENCODER_NAME : NOT_FOUND");
			} else if (mimeType.contains("video/3gpp")) {
				preferences.edit().putString("video_available_mediacodec_h263_encoder_name", "not_found")
						.commit();
				Log.i("VideoConfiguration",
						"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H263_ENCODER_NAME : NOT_FOUND");
			}

			return;
		}
		if (mimeType.contains("video/avc")) {
			preferences.edit()
					.putString("video_available_mediacodec_h264_encoder_name", codecInfo.getName())
					.commit();
			Log.i(
					"VideoConfiguration",
					"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H264_ENCODER_NAME : "
							+ codecInfo.getName());
		} else if (mimeType.contains("video/3gpp")) {
			preferences.edit()
					.putString("video_available_mediacodec_h263_encoder_name", codecInfo.getName())
					.commit();
			Log.i(
					"VideoConfiguration",
					"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H263_ENCODER_NAME : "
							+ codecInfo.getName());
		}
		try {

			// If reading the capabilities throws, control jumps to the catch block, which tries
			// test configurations instead.
			MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
			for (int i = 0; i < capabilities.colorFormats.length; i++) {
				Log.i("ColorFormat", capabilities.colorFormats[i] + "");
			}

			// Color formats are tried in order of preference; the first match is stored.
			int i = 0;
			// Each loop scans the whole array for a single format, so preference follows the loop
			// order, not the array order. For example, an array listing Planar before SemiPlanar
			// still stores SemiPlanar.
			do {
				if (i >= capabilities.colorFormats.length) {
					break;
				}
				if (capabilities.colorFormats[i] == android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
					Log.i("ColorFormat", "COLOR_FormatYUV420SemiPlanar found!");
					if (mimeType.contains("video/avc")) {
						preferences.edit()
								.putString("video_available_mediacodec_colorformat_for_h264", COLOR_FormatYUV420SemiPlanar).commit();
						Log.i(
								"VideoConfiguration",
								"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420SemiPlanar");
					} else if (mimeType.contains("video/3gpp")) {
						preferences.edit()
								.putString("video_available_mediacodec_colorformat_for_h263", COLOR_FormatYUV420SemiPlanar).commit();
						Log.i(
								"VideoConfiguration",
								"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_FormatYUV420SemiPlanar");
					}
					// Returning here skips the "not_found" write at the end of the method.
					return;
				}
				i++;
			} while (true);

			// Reached only when no SemiPlanar entry exists.
			i = 0;
			do {
				if (i >= capabilities.colorFormats.length) {
					break;
				}
				if (capabilities.colorFormats[i] == android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
					Log.i("ColorFormat", "COLOR_FormatYUV420PackedSemiPlanar found!");
					if (mimeType.contains("video/avc")) {
						preferences.edit()
								.putString("video_available_mediacodec_colorformat_for_h264", COLOR_FormatYUV420PackedSemiPlanar).commit();
						Log.i(
								"VideoConfiguration",
								"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420PackedSemiPlanar");
					} else if (mimeType.contains("video/3gpp")) {
						preferences.edit()
								.putString("video_available_mediacodec_colorformat_for_h263", COLOR_FormatYUV420PackedSemiPlanar).commit();
						Log.i(
								"VideoConfiguration",
								"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_FormatYUV420PackedSemiPlanar");
					}
					return;
				}

				i++;
			} while (true);

			// This is the third choice, reached when neither semi-planar format was listed.
			i = 0;
			do {
				if (i >= capabilities.colorFormats.length) {
					break;
				}
				if (capabilities.colorFormats[i] == android.media.MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
					Log.i("ColorFormat", "COLOR_TI_FormatYUV420PackedSemiPlanar found!");
					if (mimeType.contains("video/avc")) {
						preferences.edit()
								.putString("video_available_mediacodec_colorformat_for_h264", COLOR_TI_FormatYUV420PackedSemiPlanar)
								.commit();
						Log.i(
								"VideoConfiguration",
								"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_TI_FormatYUV420PackedSemiPlanar");
					} else if (mimeType.contains("video/3gpp")) {
						preferences.edit()
								.putString("video_available_mediacodec_colorformat_for_h263", COLOR_TI_FormatYUV420PackedSemiPlanar)
								.commit();
						Log.i(
								"VideoConfiguration",
								"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_TI_FormatYUV420PackedSemiPlanar");
					}
					return;
				}
				i++;
			} while (true);

			// This is the fourth choice: fully planar YUV.
			i = 0;
			do {
				if (i >= capabilities.colorFormats.length) {
					break;
				}
				if (capabilities.colorFormats[i] == android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
					Log.i("ColorFormat", "COLOR_FormatYUV420SemiPlanar found!");
					if (mimeType.contains("video/avc")) {
						preferences.edit()
								.putString("video_available_mediacodec_colorformat_for_h264", COLOR_FormatYUV420Planar).commit();
						Log.i(
								"VideoConfiguration",
								"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420Planar");
					} else if (mimeType.contains("video/3gpp")) {
						preferences.edit()
								.putString("video_available_mediacodec_colorformat_for_h263", COLOR_FormatYUV420Planar).commit();
						Log.i(
								"VideoConfiguration",
								"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_FormatYUV420Planar");
					}
					return;
				}
				i++;
			} while (true);

			// This is the last choice. If it also misses, the try block ends and the "not_found"
			// write below runs.
			i = 0;
			do {
				if (i >= capabilities.colorFormats.length) {
					break;
				}
				if (capabilities.colorFormats[i] == android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
					Log.i("ColorFormat", "COLOR_FormatYUV420PackedPlanar found!");
					if (mimeType.contains("video/avc")) {
						preferences.edit()
								.putString("video_available_mediacodec_colorformat_for_h264", COLOR_FormatYUV420PackedPlanar)
								.commit();
						Log.i(
								"VideoConfiguration",
								"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420PackedPlanar");
					} else if (mimeType.contains("video/3gpp")) {
						preferences.edit()
								.putString("video_available_mediacodec_colorformat_for_h263", COLOR_FormatYUV420PackedPlanar)
								.commit();
						Log.i(
								"VideoConfiguration",
								"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_FormatYUV420PackedPlanar");
					}
					return;
				}
				i++;
			} while (true);
		}

		catch (Exception e) {
			// The fallback always builds an AVC encoder and writes only the H.264 color-format
			// key, whatever mimeType was passed.
			e.printStackTrace();

			// Capabilities could not be read: try configuring a test codec with known color formats.
			try {
				MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
				// This is a small 320x240 test format at 125000 bit/s, 15 fps and one-second key
				// frames, used only to see whether configure accepts the format.
				MediaFormat outputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
				outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 125000);
				outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
				outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
				outputFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
				outputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);

				try {
					outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
					// configure throwing means the color format was rejected. On success the key
					// is stored, the codec is released, and the method returns.
					codec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
					preferences.edit()
							.putString("video_available_mediacodec_colorformat_for_h264", COLOR_FormatYUV420SemiPlanar).commit();
					Log.i("VideoConfiguration",
							"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420SemiPlanar");
					codec.release();
					return;
				}

				catch (Exception exception) {
					exception.printStackTrace();
					Log.e("VideoConfiguration",
							"Exception while trying to configure mediacodec with COLOR_FormatYUV420SemiPlanar");

					// The same codec instance is reconfigured with planar YUV after the
					// semi-planar attempt failed.
					try {
						outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
						codec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
						preferences.edit()
								.putString("video_available_mediacodec_colorformat_for_h264", COLOR_FormatYUV420Planar).commit();
						Log.i("VideoConfiguration",
								"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420Planar");
						codec.release();
						return;
					} catch (Exception exception2) {
						exception2.printStackTrace();
						Log.e("VideoConfiguration",
								"Exception while trying to configure mediacodec with COLOR_FormatYUV420Planar");
						// When both formats fail, the codec is released and execution falls
						// through to the "not_found" write.
						codec.release();
					}
				}

			} catch (Exception s) {
				s.printStackTrace();
				Log.e("VideoConfiguration", "Error while creating the testing mediacodec");
			}
		}
		// Reached when no listed format matched or every fallback attempt failed.
		if (mimeType.contains("video/avc")) {
			preferences.edit()
					.putString("video_available_mediacodec_colorformat_for_h264", "not_found").commit();
			Log.i("VideoConfiguration",
					"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : NOT_FOUND");
		} else if (mimeType.contains("video/3gpp")) {
			preferences.edit()
					.putString("video_available_mediacodec_colorformat_for_h263", "not_found").commit();
			Log.i("VideoConfiguration",
					"saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : NOT_FOUND");
		}
	} // End of probeCodecs

	/**
	 * This starts the detection task. AsyncTask.execute has to be called from the main thread, and
	 * the empty-string argument is not read.
	 */
	public static void detectCodecs(SharedPreferences preferences) {
		new CodecSettingTask(preferences).execute(new String[] { "" });
	}

	/**
	 * Returns true for API level 10 and above.
	 */
	public static boolean isSdkSupported() {
		return Build.VERSION.SDK_INT >= 10;
	}

	/**
	 * The raw AsyncTask returns the String "Old" when cached names were found, or "Executed" after
	 * probing or choosing ffmpeg.
	 */
	private static final class CodecSettingTask extends AsyncTask {

		SharedPreferences preferences;

		@Override
		protected final void onPostExecute(Object res) {
			String result = (String) res;
			// Only "Executed" re-reads preferences, because probing may have changed them. With
			// "Old", the flags set in doInBackground stand.
			if (result.equals("Executed")) {
				String VIDEO_AVAILABLE_MEDIACODEC_H264_ENCODER_NAME = preferences.getString(
						"video_available_mediacodec_h264_encoder_name", "not_found");
				String VIDEO_AVAILABLE_MEDIACODEC_H263_ENCODER_NAME = preferences.getString(
						"video_available_mediacodec_h263_encoder_name", "not_found");
				h264EncoderAvailable = !VIDEO_AVAILABLE_MEDIACODEC_H264_ENCODER_NAME.equals("not_found");
				h263EncoderAvailable = !VIDEO_AVAILABLE_MEDIACODEC_H263_ENCODER_NAME.equals("not_found");
			}
			codecChecked = true;
		}

		CodecSettingTask(SharedPreferences sharedPreferences) {
			preferences = sharedPreferences;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			String VIDEO_AVAILABLE_MEDIACODEC_H264_ENCODER_NAME = preferences.getString(
					"video_available_mediacodec_h264_encoder_name", "not_found");
			String VIDEO_AVAILABLE_MEDIACODEC_H263_ENCODER_NAME = preferences.getString(
					"video_available_mediacodec_h263_encoder_name", "not_found");
			h264EncoderAvailable = !VIDEO_AVAILABLE_MEDIACODEC_H264_ENCODER_NAME.equals("not_found");
			h263EncoderAvailable = !VIDEO_AVAILABLE_MEDIACODEC_H263_ENCODER_NAME.equals("not_found");

			// On first run both names default to "not_found", so probing happens. If a probe finds
			// neither encoder, both stay "not_found" and probing repeats on every run.
			if (h264EncoderAvailable || h263EncoderAvailable) {
				Log.i("VideoConfiguration", "Device Model: " + Build.MODEL.toUpperCase());

				for (String problemModel : knownProblemModels) {
					if (problemModel.toUpperCase().equals(Build.MODEL.toUpperCase())) {
						preferences.edit().putString("video_selected_codec_for_next_run_for_h264", "video_codec_library_ffmpeg")
								.commit();
					}
				}
				return "Old";
			}

			// Probing is limited to SDK 17 and above; lower levels always select ffmpeg for H.264.
			if (Build.VERSION.SDK_INT > 16) {
				probeCodecs(MediaFormat.MIMETYPE_VIDEO_AVC, preferences);
				probeCodecs(MediaFormat.MIMETYPE_VIDEO_H263, preferences);

				Log.i("VideoConfiguration", "Device Model: " + Build.MODEL.toUpperCase());

				for (String problemModel : knownProblemModels) {
					if (problemModel.toUpperCase().equals(Build.MODEL.toUpperCase())) {
						preferences.edit().putString("video_selected_codec_for_next_run_for_h264", "video_codec_library_ffmpeg")
								.commit();
					}
				}
			} else {
				// No encoder names are written on this path, so the flags stay false and this
				// branch runs again next time.
				preferences.edit().putString("video_selected_codec_for_next_run_for_h264", "video_codec_library_ffmpeg").commit();
			}
			return "Executed";
		}
	}
}
