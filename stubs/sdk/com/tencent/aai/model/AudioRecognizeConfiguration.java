// Stand-in for the speech SDK's session settings: holds what TencentSpeechRecognition sets
// through the Builder. The stand-in records nothing, so nothing reads them.
package com.tencent.aai.model;

/**
 * The SDK applies these settings to the recognition session. This stub only stores them in private
 * fields with no getters, so silence timeouts, volume callbacks and compression never take effect.
 */
public final class AudioRecognizeConfiguration {
    private final boolean silentDetectTimeOut;
    private final boolean silentDetectTimeOutAutoStop;
    private final int audioFlowSilenceTimeOut;
    private final int minVolumeCallbackTime;
    private final boolean compress;

    private AudioRecognizeConfiguration(Builder b) {
        silentDetectTimeOut = b.silentDetectTimeOut;
        silentDetectTimeOutAutoStop = b.silentDetectTimeOutAutoStop;
        audioFlowSilenceTimeOut = b.audioFlowSilenceTimeOut;
        minVolumeCallbackTime = b.minVolumeCallbackTime;
        compress = b.compress;
    }

    public static final class Builder {
        private boolean silentDetectTimeOut;
        private boolean silentDetectTimeOutAutoStop;
        private int audioFlowSilenceTimeOut;
        private int minVolumeCallbackTime;
        private boolean compress;

        public Builder setSilentDetectTimeOut(boolean on) {
            this.silentDetectTimeOut = on;
            return this;
        }

        public Builder setSilentDetectTimeOutAutoStop(boolean on) {
            this.silentDetectTimeOutAutoStop = on;
            return this;
        }

        public Builder audioFlowSilenceTimeOut(int ms) {
            this.audioFlowSilenceTimeOut = ms;
            return this;
        }

        public Builder minVolumeCallbackTime(int ms) {
            this.minVolumeCallbackTime = ms;
            return this;
        }

        public Builder isCompress(boolean compress) {
            this.compress = compress;
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return new AudioRecognizeConfiguration(this);
        }
    }
}
