// Stand-in for EasyPhotos' picked item (the library is not served): the chosen file's path or content uri.
package com.huantansheng.easyphotos.models.album.entity

class Photo(var path: String)
