/*
 * Probes microphone access by building an AudioRecord on the mic source and starting it. A
 * recorder that throws or stays stopped counts as denied. Whatever the outcome, the recorder is
 * released afterwards.
 */
package com.tellavo.zao.permission.checker;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galravan.mdlog.MDLog;

class MicrophoneChecker extends PermissionGuide {
    @Override
    public boolean isGranted(Context context) {
        AudioRecord audioRecord = null;
        int recordingState;
        try{
            // 22050 Hz, mono, 16-bit PCM; the constructor gets the same values so the buffer size
            // fits them, and an error code from an unsupported setup makes the constructor throw,
            // giving false.
            int bufferSize = AudioRecord.getMinBufferSize(22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            recordingState = audioRecord.getRecordingState();
            // If recording could not begin, the state stays RECORDSTATE_STOPPED and the result is
            // false.
            return recordingState != AudioRecord.RECORDSTATE_STOPPED;
        }catch(Exception e){
            return false;
        }finally {
            // Runs after the return value is computed, so the recorder is released on every path;
            // a failing release is only logged.
            if (audioRecord != null) {
               try {
                    audioRecord.release();
                } catch (Exception e) {
                    MDLog.e("resource",e.getMessage());
                }
            }
        }
    }
}
