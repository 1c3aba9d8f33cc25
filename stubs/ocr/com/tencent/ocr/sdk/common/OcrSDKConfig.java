// Stand-in for the Tencent Cloud OCR SDK (com.tencent.ocr.sdk): no camera capture or cloud OCR here, so recognition fails; only the members this app calls.
package com.tencent.ocr.sdk.common;

/** The cloud credentials and capture options. */
public class OcrSDKConfig {
    /**
     * The real SDK uses these credentials and options to call the cloud OCR service, but this
     * stub's OcrSDKKit only checks that a config was set and reads none of these fields.
     */
    final String secretId;
    final String secretKey;
    final String tempToken;
    final OcrType ocrType;
    final OcrModeType modeType;
    final boolean reflectWarn, reshootWarn, copyWarn, borderCheckWarn;
    final int autoTimeoutMs;

    private OcrSDKConfig(Builder b) {
        secretId = b.secretId;
        secretKey = b.secretKey;
        tempToken = b.tempToken;
        ocrType = b.ocrType;
        modeType = b.modeType;
        reflectWarn = b.reflectWarn;
        reshootWarn = b.reshootWarn;
        copyWarn = b.copyWarn;
        borderCheckWarn = b.borderCheckWarn;
        autoTimeoutMs = b.autoTimeoutMs;
    }

    public static Builder newBuilder(String secretId, String secretKey, String tempToken) {
        return new Builder(secretId, secretKey, tempToken);
    }

    public static class Builder {
        private final String secretId, secretKey, tempToken;
        private OcrType ocrType;
        private OcrModeType modeType;
        private boolean reflectWarn, reshootWarn, copyWarn, borderCheckWarn;
        private int autoTimeoutMs;

        private Builder(String secretId, String secretKey, String tempToken) {
            this.secretId = secretId;
            this.secretKey = secretKey;
            this.tempToken = tempToken;
        }

        public Builder setOcrType(OcrType ocrType) { this.ocrType = ocrType; return this; }
        public Builder setModeType(OcrModeType modeType) { this.modeType = modeType; return this; }
        public Builder setReflectWarn(boolean warn) { reflectWarn = warn; return this; }
        public Builder setAutoTimeout(int ms) { autoTimeoutMs = ms; return this; }
        public Builder setReshootWarn(boolean warn) { reshootWarn = warn; return this; }
        public Builder setCopyWarn(boolean warn) { copyWarn = warn; return this; }
        public Builder setBorderCheckWarn(boolean warn) { borderCheckWarn = warn; return this; }

        public OcrSDKConfig build() {
            return new OcrSDKConfig(this);
        }
    }
}
