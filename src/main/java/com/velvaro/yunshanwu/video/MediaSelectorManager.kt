package com.velvaro.yunshanwu.video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.devil.library.media.enumtype.DVMediaType
import com.devil.library.media.utils.FileUtils

import java.io.File

/**
 * 打开系统相机拍照或录像，返回拍好的文件路径（视频以 .mp4 结尾）。
 * Capture runs through a headless fragment, so no extra activity is needed. Files go to
 * <app files>/camera and are shared with the camera app through "<package>.fileprovider".
 */
object MediaSelectorManager {

    fun interface OnSelectMediaListener {
        fun onSelectMedia(li_path: List<String>)
    }

    @JvmStatic
    fun getDefaultCameraConfigBuilder(): DVCameraConfig.Builder = DVCameraConfig.Builder()

    @JvmStatic
    fun openCameraWithConfig(activity: FragmentActivity, config: DVCameraConfig, listener: OnSelectMediaListener) {
        val fragment = CaptureFragment()
        fragment.config = config
        fragment.listener = listener
        activity.supportFragmentManager.beginTransaction()
            .add(fragment, CaptureFragment::class.java.name)
            .commitAllowingStateLoss()
    }

    class CaptureFragment : Fragment() {
        internal var config: DVCameraConfig? = null
        internal var listener: OnSelectMediaListener? = null
        private var photoPath: String? = null
        private var videoPath: String? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val cfg = config
            // Recreated after process death: the caller's listener is gone, so nothing to deliver.
            if (savedInstanceState != null || cfg == null) {
                remove()
                return
            }
            val ctx = requireContext()
            val dir = File(FileUtils.createRootPath(ctx), "camera").apply { mkdirs() }
            val authority = ctx.packageName + ".fileprovider"
            val time = System.currentTimeMillis()
            val photoFile = File(dir, "IMG_$time.jpg")
            photoPath = photoFile.absolutePath
            val photoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ctx, authority, photoFile))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            val intent = if (cfg.mediaType == DVMediaType.PHOTO) {
                photoIntent
            } else {
                val videoFile = File(dir, "VID_$time.mp4")
                videoPath = videoFile.absolutePath
                val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ctx, authority, videoFile))
                    .putExtra(MediaStore.EXTRA_DURATION_LIMIT, cfg.maxDuration)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                Intent.createChooser(photoIntent, "拍摄").putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(videoIntent))
            }
            try {
                startActivityForResult(intent, REQUEST_CAPTURE)
            } catch (e: RuntimeException) {
                Toast.makeText(ctx, "无法打开相机", Toast.LENGTH_SHORT).show()
                remove()
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != REQUEST_CAPTURE) return
            val result = if (resultCode == Activity.RESULT_OK) capturedPath(data) else null
            // Empty placeholder files from the capture that was not used are removed.
            listOfNotNull(photoPath, videoPath).filter { it != result }.forEach {
                File(it).takeIf { f -> f.length() == 0L }?.delete()
            }
            remove()
            if (result != null) listener?.onSelectMedia(listOf(result))
        }

        /** The file the camera wrote; a camera app that ignores EXTRA_OUTPUT for video returns a content Uri instead. */
        private fun capturedPath(data: Intent?): String? {
            photoPath?.let { if (File(it).length() > 0) return it }
            val video = videoPath ?: return null
            if (File(video).length() > 0) return video
            val uri = data?.data ?: return null
            return try {
                requireContext().contentResolver.openInputStream(uri)?.use { input ->
                    File(video).outputStream().use { input.copyTo(it) }
                }
                if (File(video).length() > 0) video else null
            } catch (e: Exception) {
                null
            }
        }

        private fun remove() {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    private const val REQUEST_CAPTURE = 0x2D1
}
