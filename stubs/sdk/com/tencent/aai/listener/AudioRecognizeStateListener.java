// Stand-in for the speech SDK's recording state listener: the six methods TencentSpeechRecognition
// implements. The stand-in records nothing; AAIClient calls only onStartRecord.
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeStateListener {
    void onStartRecord(AudioRecognizeRequest request);

    void onStopRecord(AudioRecognizeRequest request);

    void onVoiceDb(float db);

    void onVoiceVolume(AudioRecognizeRequest request, int volume);

    void onNextAudioData(short[] data, int length);

    void onSilentDetectTimeOut();
}
