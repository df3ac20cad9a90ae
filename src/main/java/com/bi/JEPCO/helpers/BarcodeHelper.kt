/*
 * Renders a string as a CODE_128 barcode bitmap with ZXing. encodeBarcode fixes the format and
 * asks for a 500×200 image. encodeAsBitmap picks a character-set hint, gets a BitMatrix from
 * MultiFormatWriter and copies its modules into black and white pixels. A WriterException from the
 * writer reaches the caller, while an IllegalArgumentException gives null.
 */
package com.bi.JEPCO.helpers

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import java.util.EnumMap

object BarcodeHelper {

    /**
     * Opaque white and black as packed ARGB ints, written negative because the full alpha byte
     * sets the sign bit.
     */
    private val WHITE = -0x1
    private val BLACK = -0x1000000

    @Throws(WriterException::class)
    fun encodeBarcode(barcodeData:String):Bitmap? {
        return encodeAsBitmap(barcodeData, BarcodeFormat.CODE_128, 500, 200)
    }

    @Throws(WriterException::class)
    private fun encodeAsBitmap(contents: String, format: BarcodeFormat, imgWidth: Int, imgHeight: Int): Bitmap? {
        // Hints stay null for Latin-1 content, so the writer runs with its own defaults.
        var hints: MutableMap<EncodeHintType, Any>? = null
        val encoding = guessAppropriateEncoding(contents)

        if (encoding != null) {
            hints = EnumMap(EncodeHintType::class.java)
            hints[EncodeHintType.CHARACTER_SET] = encoding
        }
        val writer = MultiFormatWriter()
        val result: BitMatrix
        try {
            result = writer.encode(contents, format, imgWidth, imgHeight, hints)
        } catch (iae: IllegalArgumentException) {
            return null
        }

        val width = result.width
        val height = result.height
        // The buffer is row-major, so module (x, y) lands at y * width + x, which matches the
        // stride of width passed to setPixels; the size comes from the matrix.
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (result.get(x, y)) BLACK else WHITE
            }
        }
        val bitmap =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    // UTF-8 only when a character lies outside Latin-1
    private fun guessAppropriateEncoding(contents: CharSequence): String? {
        // For example, 'é' (0xE9) lets the loop finish and return null, while '€' (0x20AC) returns
        // at once.
        for (i in 0 until contents.length) {
            if (contents[i].toInt() > 0xFF) {
                return "UTF-8"
            }
        }
        return null
    }
}
