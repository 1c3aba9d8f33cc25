package com.velvaro.yunshanwu.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import com.valtavia.library.utils.toast.ToastManager
import com.velvaro.yunshanwu.pro.BaseSDPath
import java.io.File
import java.io.FileOutputStream

/**
 * File and bitmap helpers: drawing views into bitmaps (posters), saving them for sharing or to
 * the gallery, and deleting local copies.
 */
object SimpleUtils {

    /** Deletes the local file at path; null, empty or missing paths are ignored. */
    @JvmStatic fun deleteFile(path: String?) {
        if (path.isNullOrEmpty()) return
        val file = File(path)
        if (file.isFile) file.delete()
    }

    /** The whole view as a bitmap on white; a scroll view is drawn at its full content height. */
    @JvmStatic fun getBitmapByView(view: View?): Bitmap {
        val v = requireNotNull(view) { "no view to draw" }
        var height = v.height
        if ((v is ScrollView || v is NestedScrollView) && (v as ViewGroup).childCount > 0) {
            height = 0
            for (i in 0 until v.childCount) height += v.getChildAt(i).height
        }
        val bitmap = Bitmap.createBitmap(v.width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        v.draw(canvas)
        return bitmap
    }

    /** The view as it is drawn now; a view not laid out yet is measured and laid out first. */
    @JvmStatic fun getCacheBitmapFromView(view: View?): Bitmap {
        val v = requireNotNull(view) { "no view to draw" }
        if (v.width <= 0 || v.height <= 0) {
            val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            v.measure(spec, spec)
            v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        return bitmap
    }

    /** Saves a JPEG copy for sharing or uploading; returns its path, or "" when it cannot be written. */
    @JvmStatic fun saveToSdCard(context: Context?, bitmap: Bitmap?, name: String): String =
        writeShareFile(context, bitmap, "$name.jpg", Bitmap.CompressFormat.JPEG)

    /** As saveToSdCard, as a lossless PNG (posters with fine text). */
    @JvmStatic fun saveToSdCard1(context: Context?, bitmap: Bitmap?, name: String): String =
        writeShareFile(context, bitmap, "$name.png", Bitmap.CompressFormat.PNG)

    private fun writeShareFile(context: Context?, bitmap: Bitmap?, fileName: String, format: Bitmap.CompressFormat): String {
        if (context == null || bitmap == null) return ""
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        return try {
            val file = File(dir, fileName)
            FileOutputStream(file).use { bitmap.compress(format, 95, it) }
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /** Saves the bitmap to the phone's gallery and tells the user how it went. */
    @JvmStatic fun saveBitmapToSdCard(context: Context?, bitmap: Bitmap?, name: String) {
        if (context == null) return
        val saved = bitmap != null && try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) saveToMediaStore(context, bitmap, name)
            else saveToAlbumDir(context, bitmap, name)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        ToastManager.showShortText(context, if (saved) "图片已保存到相册" else "保存失败")
    }

    private fun saveToMediaStore(context: Context, bitmap: Bitmap, name: String): Boolean {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "$name.jpg")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/yunshanwu")
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        val out = resolver.openOutputStream(uri) ?: return false
        out.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return true
    }

    private fun saveToAlbumDir(context: Context, bitmap: Bitmap, name: String): Boolean {
        val dir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
        if (!dir.exists() && !dir.mkdirs()) return false
        val file = File(dir, "$name.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
        return true
    }
}
