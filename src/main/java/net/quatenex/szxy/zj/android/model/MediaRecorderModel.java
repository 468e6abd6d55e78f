/*
 * Records microphone audio to a file named by a fresh id and reports through listener callbacks
 * whether a usable recording was produced. startRecord and stopRecord must be called in that
 * order. They share mediaRecorder, voiceId, startTime and maxTimeStoped, so each instance can hold
 * only one recording in progress. A failed start leaves mediaRecorder null, and stopRecord then
 * reports failure. A recording shorter than Constants.RECORD_MIN_TIME, or one whose stop fails, is
 * deleted.
 */
package net.quatenex.szxy.zj.android.model;

import android.media.MediaRecorder;
import android.os.Handler;

import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.File;

import net.quatenex.szxy.zj.android.common.Constants;
import net.quatenex.szxy.zj.android.util.LogUtils;

/**
 * 录制语音消息，文件保存为Constants.VOICE_PATH + voiceId + ".svf"
 */
public class MediaRecorderModel {

	// 录音太短的提示显示多久后结束本次录音
	private static final long TOO_SHORT_SHOW_TIME = 1000;

	/**
	 * Bound to the looper of the thread that constructs the model, so the delayed too-short
	 * callback runs on that thread.
	 */
	private final Handler handler = new Handler();

	private MediaRecorder mediaRecorder;

	private String voiceId;

	private long startTime;

	// 录满Constants.RECORD_MAX_TIME后已自动停止
	private boolean maxTimeStoped;

	public void startRecord(OnRecordStartedListener onRecordStartedListener) {
		// Creates the voice directory if it is missing, so the recorder can open its output file.
		new File(Constants.VOICE_PATH).mkdirs();

		// Each recording gets a new id, which names the file and is passed to the stop listener on
		// success. The flag is reset so that an earlier auto-stop does not make this recording
		// skip stop().
		voiceId = UUIDUtils.createId();
		maxTimeStoped = false;

		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(getVoicePath(voiceId));
		mediaRecorder.setMaxDuration(Constants.RECORD_MAX_TIME);
		mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// Comparing mr with the current recorder ignores late events from a recorder that
				// was already replaced. After this auto-stop, stopRecord must not call stop()
				// again, hence the flag.
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && mr == mediaRecorder) {
					mr.stop();
					maxTimeStoped = true;
				}
			}
		});

		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			LogUtils.error("录音失败", e);
			// On failure the started listener is never called and mediaRecorder stays null, so a
			// later stopRecord reports failure.
			mediaRecorder.release();
			mediaRecorder = null;
			return;
		}

		// Timing starts only after start() succeeds, so preparation time does not count toward the
		// minimum length.
		startTime = System.currentTimeMillis();
		onRecordStartedListener.onRecordStarted();
	}

	public void stopRecord(final OnRecordStopedListener onRecordStopedListener) {
		if (mediaRecorder == null) {
			onRecordStopedListener.onRecordStoped(false, null);
			return;
		}

		// Elapsed recording time. For example, with a minimum of 1000, a 400 ms press takes the
		// too-short branch below.
		long time = System.currentTimeMillis() - startTime;
		boolean result = true;
		try {
			if (!maxTimeStoped) {
				mediaRecorder.stop();
			}
		} catch (RuntimeException e) {
			// 没有录到有效的声音时stop()会抛出异常
			LogUtils.error("停止录音失败", e);
			result = false;
		}
		// The recorder is released on every path, including a failed stop, so the microphone is
		// freed before any listener runs.
		mediaRecorder.release();
		mediaRecorder = null;

		// The length check comes before the stop result. A short recording therefore always gets
		// onTooShort, followed by onRecordStoped(false, null) after TOO_SHORT_SHOW_TIME, even when
		// stop() threw.
		if (time < Constants.RECORD_MIN_TIME) {
			new File(getVoicePath(voiceId)).delete();
			onRecordStopedListener.onTooShort();
			handler.postDelayed(new Runnable() {
				public void run() {
					onRecordStopedListener.onRecordStoped(false, null);
				}
			}, TOO_SHORT_SHOW_TIME);
			return;
		}

		// Reached only for a recording that was long enough but whose stop() threw; the unusable
		// file is removed before failure is reported.
		if (!result) {
			new File(getVoicePath(voiceId)).delete();
			onRecordStopedListener.onRecordStoped(false, null);
			return;
		}

		onRecordStopedListener.onRecordStoped(true, voiceId);
	}

	private String getVoicePath(String voiceId) {
		return Constants.VOICE_PATH + voiceId + "." + Constants.VOICE_EXT;
	}

	public interface OnRecordStartedListener {
		void onRecordStarted();
	}

	public interface OnRecordStopedListener {
		void onTooShort();

		void onRecordStoped(boolean result, String voiceId);
	}

}
