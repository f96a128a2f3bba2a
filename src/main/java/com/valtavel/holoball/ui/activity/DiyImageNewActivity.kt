/*
 * Wires the drawing screen's controls to two widgets, the text field and the drawing view. Every
 * change of text, style or colour goes to both, so the canvas repeats the field's text in its
 * current look. Save writes the drawing view's bitmap as a PNG named by the current time. It then
 * posts the file's path and modification time on EventBus for the upload screen and closes.
 */
package com.valtavel.holoball.ui.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.elrifen.bean.event.AddImageEvent
import com.valtavel.holoball.R
import com.valtavel.holoball.base.BaseActivity
import com.valtavel.holoball.ext.onClick
import kotlinx.android.synthetic.main.activity_diy_image_new.*
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Makes a picture: finger drawing and styled text on a square black canvas, saved as a PNG into the
 * upload screen's temp folder.
 */
class DiyImageNewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diy_image_new)
        ivBack.onClick { finish() }
        autoTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Passes the whole field text on every edit, not just the changed part.
                diyImageView.setText(s.toString())
            }
        })
        tvStyle1.onClick { setType(1) }
        tvStyle2.onClick { setType(2) }
        tvStyle3.onClick { setType(3) }
        vColorRed.onClick { setColor(Color.RED) }
        vColorGreen.onClick { setColor(Color.GREEN) }
        vColorBlue.onClick { setColor(Color.BLUE) }
        vColorWhite.onClick { setColor(Color.WHITE) }
        tvUndo.onClick { diyImageView.undo() }
        tvClear.onClick { diyImageView.clearPaint() }
        tvSave.onClick { save() }
    }

    private fun setType(type: Int) {
        autoTextView.setType(type)
        diyImageView.setType(type)
    }

    private fun setColor(color: Int) {
        autoTextView.setColor(color)
        diyImageView.setPaintColor(color)
        // Resends the field's current text after the colour change, because the text watcher fires
        // only on edits.
        diyImageView.setText(autoTextView.text.toString())
    }

    private fun save() {
        // The millisecond timestamp keeps names apart between saves.
        val file = File("${getExternalFilesDir(null)?.path}/temp", "diy_${System.currentTimeMillis()}.png")
        // Creates the temp folder on the first save; mkdirs does nothing when the folder already
        // exists.
        file.parentFile?.mkdirs()
        file.outputStream().use { diyImageView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The modification time is read after the stream has closed, so it reflects the finished
        // PNG.
        EventBus.getDefault().post(AddImageEvent(file.path, file.lastModified()))
        finish()
    }
}
