/*
 * Lets the user view and set the device's rotation angle in degrees, using a seek bar and buttons,
 * and converts between degrees and the device's step count. On creation it takes the shared
 * connection from NewSendSocket and the steps-per-turn value stored under line_count. It then
 * queries the current angle on a background thread and, if the reply starts with "angle=", moves
 * the seek bar on the UI thread. Each change converts degrees to steps, sends the steps with
 * set_angle, waits 200 ms, and then sends the save string under the same command.
 */
package com.valtavel.holoball.ui.activity

import android.os.Bundle
import android.widget.SeekBar
import com.valtavel.holoball.R
import com.valtavel.holoball.base.BaseActivity
import com.valtavel.holoball.constant.CommonConstant
import com.valtavel.holoball.ext.onClick
import com.valtavel.holoball.utils.MyLog
import com.valtavel.holoball.utils.NewSendSocket
import com.valtavel.holoball.utils.SendDataUtil
import com.valtavel.holoball.utils.UserSPUtils
import kotlinx.android.synthetic.main.activity_angle_set.*
import java.net.Socket
import kotlin.concurrent.thread
import kotlin.math.roundToInt

class AngleSetActivity : BaseActivity() {
    private var socket: Socket? = null
    private var newSendSocket: NewSendSocket? = null
    /**
     * Steps per full turn, read from stored settings; both conversions divide or multiply by it
     * against 360.
     */
    private var resolution: Int = 0
    private var currentAngle: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_angle_set)
        // initRes must run before getAngle, because the reply is scaled by resolution and read
        // from socket.
        initRes()
        initView()
        getAngle()
    }

    private fun initView() {
        ivBack.onClick {
            finish()
        }
        ivReduce.onClick {
            // Each button tap moves the bar by one degree and sends the new value at once.
            seekBar.incrementProgressBy(-1)
            setAngle(seekBar.progress)
        }
        ivIncrease.onClick {
            seekBar.incrementProgressBy(1)
            setAngle(seekBar.progress)
        }
        tvReset.onClick {
            // Reset moves the bar to 180 and sends 180, which is half of a full turn.
            seekBar.progress = 180
            setAngle(180)
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // This only updates the label while the bar is dragged; nothing is sent until the
                // touch ends.
                tvCurrentValue.text = seekBar?.progress!!.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Sending only when the touch is released means a drag produces a single command.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                setAngle(seekBar?.progress!!)
            }
        })
    }

    private fun initRes() {
        newSendSocket = NewSendSocket.getInstance()
        socket = newSendSocket?.socket
        // If no line_count has been stored, the default of 200 steps per turn applies.
        resolution = UserSPUtils.getInt(CommonConstant.line_count, 200)
        MyLog.e("meixi", "resolution==" + resolution)
    }


    private fun getAngle() {
        // Socket I/O runs on a worker thread because Android disallows network calls on the main
        // thread.
        thread {
            // The query sends an empty payload under set_angle, while a write sends the step data
            // under the same code.
            newSendSocket?.send(
                socket, SendDataUtil.sendCommonData(
                    "", CommonConstant.set_angle
                ), 0, SendDataUtil.getSendDataLength("")
            )
            try {
                // The pause gives the device time to reply before the single receive call reads
                // the result.
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // Calling toString on a null result gives the text "null", so data is never null here
            // and simply fails the prefix check below.
            val data = newSendSocket?.receive(socket).toString()
            if (data.length >= 0 && data != "close") {
                if (data.startsWith("angle=")) {
                    runOnUiThread {
                        // The text after "angle=" is parsed as a step count. A non-numeric
                        // remainder makes toInt throw inside this UI-thread block.
                        showCurrentAngle(data.split("angle=")[1].toInt())
                    }
                }
            }

        }
    }

    private fun setAngle(degrees: Int) {
        MyLog.e("meixi", "degrees==" + degrees)
        val percent = 1.0F
        // Converts degrees to steps: with 90 degrees and a resolution of 200, 90 × 200 × 1.0 / 360
        // = 50 steps. The Float factor keeps the division from truncating before rounding.
        val steps = (degrees * resolution * percent / 360).roundToInt()
        MyLog.e("meixi", "steps==" + steps)
        thread {
            newSendSocket?.send(
                socket, SendDataUtil.sendCommonData(
                    SendDataUtil.getAngleSendData(steps), CommonConstant.set_angle
                ), 0, SendDataUtil.getSendDataLength(SendDataUtil.getAngleSendData(steps))
            )
            try {
                // The pause separates the angle write from the save command that follows.
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // The save string goes out under set_angle after every angle change, so each new value
            // is followed by a save request.
            newSendSocket?.send(
                socket, SendDataUtil.sendCommonData(
                    CommonConstant.save, CommonConstant.set_angle
                ), 0, SendDataUtil.getSendDataLength(CommonConstant.save)
            )
        }
    }


    fun showCurrentAngle(angle: Int) {
        val percent = 1.0F
        // This is the inverse of setAngle: 50 steps with a resolution of 200 gives 50 × 360 / 200
        // = 90 degrees.
        val progress = (angle * 360 * percent / resolution).roundToInt()
        MyLog.e("meixi", "progress==" + progress)
        seekBar.progress = progress
        tvCurrentValue.text = progress.toString()
    }

    override fun onStop() {
        super.onStop()
    }

    private fun saveData() {
        thread {
            newSendSocket?.send(
                socket, SendDataUtil.sendCommonData(
                    CommonConstant.save, CommonConstant.set_angle
                ), 0, SendDataUtil.getSendDataLength(CommonConstant.save)
            )
        }
    }
}
