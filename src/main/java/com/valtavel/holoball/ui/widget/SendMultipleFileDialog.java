/*
 * A dialog that can't be cancelled, showing a circular progress bar with its own label and a text
 * line for the current position. Callers push values through the three setters.
 */
package com.valtavel.holoball.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valtavel.holoball.R;

/**
 * 发送文件的进度对话框
 */
public class SendMultipleFileDialog extends Dialog {

    private final CirclePgBar pgBar;
    private final TextView tvPosition;

    public SendMultipleFileDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_send_multiple_file);
        // Back presses and outside taps can't close it, so the caller must dismiss it.
        setCancelable(false);
        pgBar = findViewById(R.id.pgBar);
        tvPosition = findViewById(R.id.tvPosition);
    }

    public void setProgress(int progress) {
        pgBar.setProgress(progress);
    }

    public void setProgressBarText(String text) {
        pgBar.setText(text);
    }

    public void setCurrentPosition(String position) {
        tvPosition.setText(position);
    }
}
