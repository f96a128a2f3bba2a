// Stand-in for the EasyPhotos album (the library is not served): opens the system picker for the filtered
// kinds of media and hands the chosen file back through SelectCallback.onResult.
package com.huantansheng.easyphotos

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.engine.ImageEngine
import com.huantansheng.easyphotos.models.album.entity.Photo

object EasyPhotos {
    fun createAlbum(activity: FragmentActivity, isShowCamera: Boolean, imageEngine: ImageEngine) = AlbumBuilder(activity)

    class AlbumBuilder(private val activity: FragmentActivity) {
        private var types = arrayOf("*")

        // The count is ignored and one file comes back, where EasyPhotos lets up to count be
        // chosen.
        fun setCount(count: Int) = this

        fun enableSystemCamera(enable: Boolean) = this

        fun filter(vararg types: String) = apply { this.types = arrayOf(*types) }

        fun start(callback: SelectCallback) {
            val fragment = AlbumFragment()
            fragment.callback = callback
            fragment.types = types
            activity.supportFragmentManager.beginTransaction().add(fragment, "album").commitNow()
        }
    }

    class AlbumFragment : Fragment() {
        var callback: SelectCallback? = null
        var types = arrayOf("*")

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types.map { "$it/*" }.toTypedArray())
            startActivityForResult(intent, 1)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val uri = data?.data
            if (resultCode == Activity.RESULT_OK && uri != null) {
                val path = if (uri.scheme == "file") uri.path!! else uri.toString()
                callback?.onResult(arrayListOf(Photo(path)), arrayListOf(path), false)
            }
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }
}
