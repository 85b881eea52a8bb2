package com.lanrilor.phonepad.companion.ui

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class QrPixelsTest {
    @Test
    fun pixelsDecodeBackToTheText() {
        val text = """{"version":1,"host":"192.168.1.20","port":42800,"token":"0123456789abcdef"}"""
        // The image is square, 300 by 300, one ARGB int per pixel.
        val pixels = qrPixels(text, 300)
        assertEquals(300 * 300, pixels.size)
        // -1 is opaque white as an ARGB int.
        assertEquals(-1, pixels[0], "corner lies in the white quiet zone")
        // Reading it back with the ZXing decoder proves the pixels form a valid code.
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(300, 300, pixels)))
        assertEquals(text, QRCodeReader().decode(bitmap).text)
    }
}
