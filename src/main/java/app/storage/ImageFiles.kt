/*
 * Extension helpers that write a Bitmap or an InputStream into a File, replacing its contents. The
 * Bitmap helper turns an Int into a compress format by its ordinal and returns the same File.
 */
package app.storage

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

fun Bitmap.saveBitmap(file: File, format: Int, quality: Int): File {
    FileOutputStream(file, false).use { out ->
        this.compress(format.toCompressFormat(), quality, out)
        out.flush()
    }
    return file
}

fun InputStream.copyStreamToFile(file: File) {
    FileOutputStream(file).use { output ->
        this.copyTo(output)
    }
}

/**
 * The Int is the ordinal of a Bitmap.CompressFormat: 0 JPEG, 1 PNG, 2 WEBP.
 */
fun Int.toCompressFormat(): Bitmap.CompressFormat = Bitmap.CompressFormat.values()[this]
