/*
 * Records voice clips to AMR files and builds players for them. createMusic starts a recording,
 * and saveMusic must follow to stop and release it. getMusic then returns the file path, or null
 * if the recording failed or never started.
 */
package com.talralix.edu.im;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 语音消息：录音（MediaRecorder）和播放（MediaPlayer）
 */
public class AudioEngineer {

	private MediaRecorder recorder;
	/* 最近一次录音的文件路径，录音失败时为 null */
	private String musicPath;

	/**
	 * 开始录音，文件放在 path 目录下
	 */
	public void createMusic(String path) throws IOException {
		// Cleared first so that a failure in prepare or start leaves getMusic returning null.
		musicPath = null;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// path is joined directly to the name, so it needs a trailing separator; /sdcard/voice/
		// gives /sdcard/voice/ followed by the current milliseconds and .amr.
		String filePath = path + System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(filePath);
		recorder.prepare();
		recorder.start();
		musicPath = filePath;
	}

	/**
	 * 停止录音；录音太短或没有开始时不留文件
	 */
	public void saveMusic() {
		if (recorder == null) {
			musicPath = null;
			return;
		}
		try {
			// stop throws RuntimeException when nothing valid was captured, for example when it is
			// called right after start.
			recorder.stop();
		} catch (RuntimeException e) {
			if (musicPath != null) {
				new File(musicPath).delete();
			}
			musicPath = null;
		} finally {
			// Runs in every case, so the microphone is freed and recorder is null again before the
			// next createMusic.
			recorder.release();
			recorder = null;
		}
	}

	public String getMusic() {
		return musicPath;
	}

	/**
	 * 准备好播放 file 的播放器
	 */
	public static MediaPlayer createAudioPlayer(File file) throws IOException {
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(file.getAbsolutePath());
		mp.prepare();
		return mp;
	}
}
