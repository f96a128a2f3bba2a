// Stand-in for EasyPhotos' result callback (the library is not served).
package com.huantansheng.easyphotos.callback

import com.huantansheng.easyphotos.models.album.entity.Photo
import java.util.ArrayList

abstract class SelectCallback {
    abstract fun onResult(photos: ArrayList<Photo>?, paths: ArrayList<String>?, isOriginal: Boolean)
}
