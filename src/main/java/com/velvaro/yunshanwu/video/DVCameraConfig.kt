/*
 * An immutable set of camera options copied from a mutable Builder. Each setter returns the
 * builder for chaining, and build() copies every field into read-only properties. The defaults
 * apply whenever a setter is never called: a normal camera, no crop with a 1:1 aspect and a 0 by 0
 * output size, 15-second recordings, flash allowed, and DVMediaType.ALL.
 */
package com.velvaro.yunshanwu.video

import com.devil.library.media.enumtype.DVCameraType
import com.devil.library.media.enumtype.DVMediaType

/**
 * 拍摄参数：相机类型、是否裁剪及裁剪尺寸、最长录像秒数、闪光灯、可拍的媒体类型（照片 / 照片和视频）。
 * Built with MediaSelectorManager.getDefaultCameraConfigBuilder().
 */
class DVCameraConfig private constructor(builder: Builder) {
    /**
     * Values are read from the builder once, so changing the builder afterwards does not reach a
     * config that is already built.
     */
    val cameraType: DVCameraType = builder.cameraType
    val needCrop: Boolean = builder.needCrop
    val aspectX: Int = builder.aspectX
    val aspectY: Int = builder.aspectY
    val outputX: Int = builder.outputX
    val outputY: Int = builder.outputY
    val maxDuration: Int = builder.maxDuration
    val flashLightEnable: Boolean = builder.flashLightEnable
    val mediaType: DVMediaType = builder.mediaType

    class Builder {
        /**
         * The internal fields are readable by the config's constructor. Outside the module, the
         * only way to set them is through the chaining methods.
         */
        internal var cameraType = DVCameraType.NORMAL
        internal var needCrop = false
        internal var aspectX = 1
        internal var aspectY = 1
        internal var outputX = 0
        internal var outputY = 0
        internal var maxDuration = 15
        internal var flashLightEnable = true
        internal var mediaType = DVMediaType.ALL

        fun cameraType(type: DVCameraType) = apply { cameraType = type }

        fun needCrop(need: Boolean) = apply { needCrop = need }

        /**
         * Sets the aspect and output size together; needCrop is separate and is left unchanged.
         */
        fun cropSize(aspectX: Int, aspectY: Int, outputX: Int, outputY: Int) = apply {
            this.aspectX = aspectX
            this.aspectY = aspectY
            this.outputX = outputX
            this.outputY = outputY
        }

        /** 最长录像时间（秒） */
        fun maxDuration(seconds: Int) = apply { maxDuration = seconds }

        fun flashLightEnable(enable: Boolean) = apply { flashLightEnable = enable }

        fun mediaType(type: DVMediaType) = apply { mediaType = type }

        /**
         * Each call makes a new config, so one builder can produce several configs with different
         * settings.
         */
        fun build() = DVCameraConfig(this)
    }
}
