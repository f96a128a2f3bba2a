/*
 * Holds the app's socket to the ball as a singleton. connect opens it with a 3-second timeout and
 * stores it in socket. send writes and flushes bytes, receive polls briefly for text, and
 * receiveInt blocks for one byte. Callers pass the socket to each call. IO failures are logged or
 * turned into null, "close" or -1 rather than thrown, and an ended connection also clears the
 * stored socket through close.
 */
package com.valtavel.holoball.utils

import com.valtavel.holoball.constant.CommonConstant
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException

/**
 * The one connection to the ball. Replies are plain text, acknowledgements one byte each.
 */
class NewSendSocket private constructor() {
    var socket: Socket? = null

    /**
     * The system property holoball.device (host:port) points the ball's address at another machine,
     * e.g. this one for runs and tests.
     */
    fun connect(ip: String, port: Int): Socket? {
        val address = System.getProperty("holoball.device", "$ip:$port")
        return try {
            Socket().apply {
                connect(InetSocketAddress(address.substringBeforeLast(":"), address.substringAfterLast(":").toInt()), 3000)
                // The socket is stored only after connecting succeeds, so a failed attempt leaves
                // the previous socket in place.
                socket = this
            }
        } catch (e: IOException) {
            MyLog.e("meixi", "connect e==${e.message}")
            null
        }
    }

    fun isConnect(): Boolean = socket?.let { it.isConnected && !it.isClosed } ?: false

    fun send(socket: Socket?, bytes: ByteArray, offset: Int, length: Int) {
        try {
            socket?.getOutputStream()?.apply {
                write(bytes, offset, length)
                flush()
            }
        } catch (e: IOException) {
            MyLog.e("meixi", "send e==${e.message}")
        }
    }

    /**
     * The text that has arrived, "" while nothing has, "close" once the connection is gone.
     */
    fun receive(socket: Socket?): String {
        if (socket == null || socket.isClosed) return CommonConstant.socket_close
        return try {
            // A 50 ms timeout turns a quiet line into SocketTimeoutException, which is returned as
            // "".
            socket.soTimeout = 50
            val input = socket.getInputStream()
            val buffer = ByteArray(4096)
            var length = input.read(buffer)
            // read returns -1 only once the peer has closed its side.
            if (length < 0) {
                close(socket)
                return CommonConstant.socket_close
            }
            val data = StringBuilder(String(buffer, 0, length))
            // Reads only what is already buffered; text arriving later comes back from the next
            // call.
            while (input.available() > 0) {
                length = input.read(buffer)
                data.append(String(buffer, 0, length))
            }
            data.toString()
        } catch (e: SocketTimeoutException) {
            ""
        } catch (e: IOException) {
            close(socket)
            CommonConstant.socket_close
        }
    }

    fun receive(socket: Socket?, tag: String): String {
        val data = receive(socket)
        MyLog.e("meixi", "$tag receive==$data")
        return data
    }

    /**
     * Blocks for one acknowledgement byte; -1 once the connection is gone.
     */
    fun receiveInt(socket: Socket?): Int {
        return try {
            // A timeout of 0 waits without limit, undoing the 50 ms that receive sets.
            socket?.soTimeout = 0
            socket?.getInputStream()?.read() ?: -1
        } catch (e: IOException) {
            -1
        }
    }

    fun close(socket: Socket?) {
        try {
            socket?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Clears the stored socket only when it is the one being closed; closing any other socket
        // leaves it.
        if (socket == this.socket) this.socket = null
    }

    companion object {
        private val instance = NewSendSocket()

        @JvmStatic
        fun getInstance(): NewSendSocket = instance
    }
}
