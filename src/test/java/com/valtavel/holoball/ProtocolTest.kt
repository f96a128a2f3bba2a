/*
 * Pins the frames SendDataUtil builds and how NewSendSocket reads. A frame is 0x7e, a 4-byte
 * little-endian payload length, a type byte, the payload and 0x7f, the layout Ball.serve parses.
 * The socket test puts a loopback ServerSocket in the ball's place and walks reads through no
 * data, text, one int and the peer's close.
 */
package com.valtavel.holoball

import com.valtavel.holoball.utils.NewSendSocket
import com.valtavel.holoball.utils.SendDataUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetAddress
import java.net.ServerSocket

class ProtocolTest {
    @Test
    fun framesCarryTheLittleEndianLengthTheTypeAndTheUtf8Payload() {
        val angle = SendDataUtil.sendCommonData("angle=90", 11)
        assertArrayEquals(byteArrayOf(0x7e, 8, 0, 0, 0, 11) + "angle=90".toByteArray() + 0x7f, angle)
        val name = SendDataUtil.getDeviceNameSendData("球")
        // 球 is 3 UTF-8 bytes, so 14 fits DeviceName= (11 bytes) plus it.
        assertEquals(14, SendDataUtil.sendCommonData(name, 9)[1].toInt())
        // The 7 framing bytes: start, four length, type, end.
        assertEquals(14 + 7, SendDataUtil.getSendDataLength(name))
        assertArrayEquals(byteArrayOf(0x7e, 0, 0, 0, 0, 6, 0x7f), SendDataUtil.sendCommonData(6))
        val chunk = SendDataUtil.sendCommonData(ByteArray(0x10203) { 5 }, 2)
        // 0x10203 goes out low byte first: 03 02 01 00.
        assertArrayEquals(byteArrayOf(0x7e, 3, 2, 1, 0, 2, 5), chunk.copyOfRange(0, 7))
        assertEquals(0x10203 + 7, chunk.size)
        assertArrayEquals(byteArrayOf(0x78, 0x56, 0x34, 0x12), SendDataUtil.littleIntToByte(0x12345678))
    }

    @Test
    fun socketAnswersNothingYetTextAcksAndTheEnd() {
        val sockets = NewSendSocket.getInstance()
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            System.setProperty("holoball.device", "127.0.0.1:${server.localPort}")
            val socket = sockets.connect("192.168.20.10", 9900)
            assertTrue(sockets.isConnect())
            val ball = server.accept()
            assertEquals("", sockets.receive(socket))
            ball.getOutputStream().write("playing=a.png".toByteArray())
            Thread.sleep(100)
            assertEquals("playing=a.png", sockets.receive(socket, "test"))
            ball.getOutputStream().write(3)
            assertEquals(3, sockets.receiveInt(socket))
            ball.close()
            assertEquals(-1, sockets.receiveInt(socket))
            assertEquals("close", sockets.receive(socket))
            assertFalse(sockets.isConnect())
        }
        assertNull(sockets.connect("192.168.20.10", 9900))
    }
}
