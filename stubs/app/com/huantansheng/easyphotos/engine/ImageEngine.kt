// Stand-in for EasyPhotos' image loader type (the library is not served); this album shows no thumbnails.
package com.huantansheng.easyphotos.engine

interface ImageEngine
