/*
 * Writes real PNG, GIF and H.264 files with ImageIO and jcodec so the app's upload and preview
 * code decodes genuine media; every picture and frame is a solid square from solid, 64 pixels a
 * side by default. Each writer returns the file it was given.
 */
package com.valtavel.holoball

import org.jcodec.api.awt.AWTSequenceEncoder
import org.jcodec.common.io.NIOUtils
import org.jcodec.common.model.Rational
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.IIOImage
import javax.imageio.ImageIO

/** Pictures and clips made on the host, as the phone's album would hold them. */
object TestMedia {
    fun solid(color: Color, size: Int = 64) = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB).apply {
        createGraphics().apply { this.color = color; fillRect(0, 0, size, size) }
    }

    fun png(file: File, color: Color = Color.RED) = file.also { ImageIO.write(solid(color), "png", it) }

    fun gif(file: File, vararg colors: Color) = file.also {
        val writer = ImageIO.getImageWritersByFormatName("gif").next()
        ImageIO.createImageOutputStream(file).use { out ->
            writer.output = out
            writer.prepareWriteSequence(null)
            colors.forEach { writer.writeToSequence(IIOImage(solid(it), null, null), null) }
            writer.endWriteSequence()
        }
    }

    /** An H.264 clip at 10 frames a second. */
    fun mp4(file: File, frames: Int) = file.also {
        val encoder = AWTSequenceEncoder(NIOUtils.writableChannel(file), Rational.R(10, 1))
        // Frame i has red i×8 and blue 255−i×8; past 32 frames red exceeds 255 and Color throws.
        repeat(frames) { encoder.encodeImage(solid(Color(it * 8, 0, 255 - it * 8))) }
        encoder.finish()
    }
}
