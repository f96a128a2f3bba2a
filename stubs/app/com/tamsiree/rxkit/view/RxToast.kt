// Stand-in for RxTool's toast (the library is not served): a plain Toast.
package com.tamsiree.rxkit.view

import android.widget.Toast
import com.tamsiree.rxkit.RxTool

object RxToast {
    fun normal(text: String) = Toast.makeText(RxTool.getContext(), text, Toast.LENGTH_SHORT).show()
}
