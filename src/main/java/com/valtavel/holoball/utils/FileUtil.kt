/*
 * Helpers for files under the app's external files folder: size formatting, recursive listing by
 * name ending, renaming, and clearing a scratch folder at tempPath/temp. getRealPathFromUri and
 * copyFile put copies into that scratch folder, and the no-argument deleteFolderFile empties it,
 * so the three depend on the same folder. getPath turns a document, content or file Uri into a
 * filesystem path by branching on authority and scheme, then reading the _data column through
 * getDataColumn. Many failures come back as null, false or the unchanged input path rather than as
 * an exception.
 */
package com.valtavel.holoball.utils

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import com.tamsiree.rxkit.RxTool
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat
import java.util.ArrayList

object FileUtil {

    /**
     * This is read once, when the object is first used. It is null when shared storage is
     * unavailable, and every scratch path below is built by appending to it.
     */
    val tempPath: String? = RxTool.getContext().getExternalFilesDir(null)?.path

    /**
     * 删除文件
     */
    fun deleteFile(file: File) {
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * 格式化单位（传入的大小以KB为单位）
     */
    fun fileSize(size: Double): Array<String> {
        // Divides by 1024 up to three times while the value stays at or above 1024. For example,
        // 1536 gives 1.5 and MB, 2097152 gives 2.0 and GB, and anything from 1024 GB up is shown
        // in T. Values below 1024, including zero and negatives, stay in KB.
        var size = size
        val kiloByte = 1024.toDouble()
        val unit: String
        if (size >= kiloByte) {
            size /= 1024.0
            if (size >= kiloByte) {
                size /= 1024.0
                if (size >= kiloByte) {
                    size /= 1024.0
                    unit = "T"
                } else {
                    unit = "GB"
                }
            } else {
                unit = "MB"
            }
        } else {
            unit = "KB"
        }
        // One decimal place is always kept, so 500 becomes "500.0". The array holds the number
        // first and the unit second.
        val result = DecimalFormat("0.0")
        result.groupingSize = 3
        return arrayOf(result.format(size), unit)
    }

    /**
     * 获取指定目录下的所有文件
     */
    fun getAllFiles(dirPath: String, type: String): List<File>? {
        // Walks the tree depth-first. Files whose names end with type are kept, and each
        // subfolder's matches are appended at the point where it appears in the listing. A missing
        // dirPath gives null. The test is a plain suffix, so type "jpg" also matches "ajpg".
        val f = File(dirPath)
        if (!f.exists()) {
            return null
        }
        // listFiles gives null when the path is not a readable folder, and the result is then
        // null. A null from a subfolder is just skipped.
        val files = f.listFiles()
        if (files != null) {
            val list = ArrayList<File>()
            for (file in files) {
                if (file.isFile && file.name.endsWith(type)) {
                    try {
                        list.add(file)
                    } catch (e: Exception) {
                    }

                }

                if (file.isDirectory) {
                    getAllFiles(file.absolutePath, type)?.let { list.addAll(it) }

                }
            }
            return list
        }
        return null
    }

    /**
     * 删除指定的文件 不删除 指定名 文件
     */
    fun deleteDirFile(dirPath: String, fileName: String) {
        // Only direct entries of dirPath are touched, and only an entry whose name equals fileName
        // exactly is kept. File.delete removes a subfolder only if it is already empty, and its
        // results are ignored.
        var f = File(dirPath)
        if (!f.exists()) {
            return
        }
        var files = f.listFiles()
        for (file in files) {
            if (file.name != fileName) {
                file.delete()
            }
        }
    }


    /**
     * 创建文件
     */
    fun createFile(oldPath: String, newName: String): File {
        // Whether oldPath exists or not, the file is renamed to newName with its extension kept,
        // and a missing file is first created empty. The new File is returned only when the rename
        // succeeds.
        val oldfile = File(oldPath)
        var newPath = oldPath
        if (!oldfile.exists()) {
            try {
                oldfile.createNewFile()
                // Keeps the extension and swaps the name: "/d/x.jpg" with newName "y" becomes
                // "/d/y.jpg", and a name without a dot gets none. replace changes every occurrence
                // of the name in the path.
                newPath = oldPath.replace(oldfile.name, newName + oldfile.name.substring(oldfile.nameWithoutExtension.length))
                MyLog.e("meixi", "createFile newPath==" + newPath)
                if (renameFile(oldPath, newPath)) {
                    return File(newPath)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        } else if (!TextUtils.isEmpty(oldPath)) {
            newPath = oldPath.replace(oldfile.name,  newName + oldfile.name.substring(oldfile.nameWithoutExtension.length))
            MyLog.e("meixi", "createFile newPath==" + newPath)
            if (renameFile(oldPath, newPath)) {
                return File(newPath)
            }
        }
        // Reached when creating the file throws or when renameTo reports false.
        return File(oldPath)
    }

    /**
     * 复制文件
     */
    fun copyFile(oldPath: String): String {
        // Copies always go to tempPath/temp under the source file's name, so an earlier copy with
        // that name is overwritten; a missing source gives its own path back, as a failure does.
        var tempDir = tempPath + "/temp"
        try {
            val oldfile = File(oldPath)
            MyLog.e("meixi","oldfile.size=="+oldfile.length())
            val newDir = File(tempDir)
            val newPath: String = tempDir + "/" + oldfile.name
            MyLog.e("meixi","newPath=="+newPath)
            val newFile = File(newPath)
            if (oldfile.exists()) { //文件存在时
                if (!newDir.exists()) {
                    newDir.mkdir() //如果文件夹不存在 则建立新文件夹
                }
                if (!newFile.exists()) newFile.createNewFile()
                val inStream: InputStream =
                    FileInputStream(oldPath) //读入原文件
                // Opening the output stream truncates any earlier copy of the same name, so no old
                // trailing bytes remain.
                val fs = FileOutputStream(newPath)
                // Copies in 1024-byte chunks: read returns how many bytes it filled, or -1 at the
                // end, and only that many bytes are written.
                val buffer = ByteArray(1024)
                var byteread = 0
                MyLog.e("meixi","newFile.size=="+newFile.length())

                while (inStream.read(buffer).also { byteread = it } != -1) {
                    fs.write(buffer, 0, byteread)

                }
                MyLog.e("meixi","newFile.size=="+newFile.length())
                inStream.close()
                fs.close()
                return newPath
            }else{
                return oldPath
            }

        } catch (e: Exception) {
            e.printStackTrace()
            MyLog.e("meixi","e===${e.message}")
            return oldPath
        }

    }

    /**
     * An empty path gives false before the disk is touched. Otherwise the boolean from
     * File.renameTo is returned as is, with no exception on failure.
     */
    fun renameFile(oldPath: String, newPath: String): Boolean {
        if (TextUtils.isEmpty(oldPath)) {
            return false
        }
        if (TextUtils.isEmpty(newPath)) {
            return false
        }
        val oldfile = File(oldPath)
        val newfile = File(newPath)
        return oldfile.renameTo(newfile)
    }


    /**
     * 将旧文件夹下的文件移到新文件夹，并删除旧文件夹
     * @param newPath String 新文件夹路径
     * @param oldPath String 旧文件夹路径
     */
    fun renameFolder(newPath: String, oldPath: String) {
        // The target comes first in the arguments. mkdir creates only the last level, so the
        // parent of newPath must already exist for the moves to land.
        var newDir = File(newPath)
        if (!newDir.exists()) {
            newDir.mkdir() //如果文件夹不存在 则建立新文件夹
        }
        val file = File(oldPath)
        val files = file.listFiles() //文件名字放入filelist
        var temp: File? = null
        for (i in files.indices) {
            temp = files[i]
            // Each file keeps its name in the new folder, e.g. "/p/old/a.txt" becomes
            // "/q/new/a.txt" for newPath "/q/new".
            var newTemp = File(newDir, temp.name)
            temp.renameTo(newTemp)
        }
        // Removes the old folder together with any entry that stayed in it, down to the depth the
        // private deleteFolderFile reaches.
        deleteFolderFile(oldPath)
    }

    /**
     * 删除temp文件夹下的文件
     */
    fun deleteFolderFile() {
        try {
            // Clears the scratch folder two levels deep. Top-level files and each subfolder's
            // direct entries are deleted, but the subfolders themselves remain. An exception is
            // printed and ends the sweep early, and a missing folder does nothing.
            var newPath = tempPath + "/temp"
            val file = File(newPath)
            val files = file.listFiles()
            if (files != null) {
                val l = files.size
                for (i in 0 until l) {
                    //如果是文件   删除
                    if (files[i].isFile) {
                        File(files[i].path).delete()
                        //如果是文件夹  删除其下子文件
                    } else if (files[i].isDirectory) {
                        val files2 = files[i].listFiles()
                        for (j in files2.indices) {
                            File(files2[j].path).delete()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 删除指定路径下的文件
     */
    private fun deleteFolderFile(path: String) {
        // Uses the same two-level sweep as the no-argument version, on any folder. The final
        // delete of the folder itself works only if the sweep left it empty.
        try {
            val file = File(path)
            val files = file.listFiles()

            if (files != null) {
                val l = files.size
                for (i in 0 until l) {
                    //如果是文件   删除
                    if (files[i].isFile) {
                        File(files[i].path).delete()
                        //如果是文件夹  删除其下子文件
                    } else if (files[i].isDirectory) {
                        val files2 = files[i].listFiles()
                        for (j in files2.indices) {
                            File(files2[j].path).delete()
                        }
                    }
                }
            }
            file.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 通过Uri 获取 文件的真实路径，并复制到temp文件夹
     */
    fun getRealPathFromUri(context: Context, string: String): String {
        // The resolved path only decides whether a copy is made and what it is named, while the
        // bytes are read through the ContentResolver from the Uri itself. When getPath gives null,
        // toString yields "null". No file has that path, so "null" is returned.
        val uri = Uri.parse(string)
        val oldPath = getPath(context,uri).toString()
        MyLog.e("meixi","oldPath=="+oldPath)
        var tempDir = tempPath + "/temp"
        try {
            val oldfile = File(oldPath)
            MyLog.e("meixi","oldfile.size=="+oldfile.length())
            val newDir = File(tempDir)
            val newPath: String = tempDir + "/" + oldfile.name
            MyLog.e("meixi","newPath=="+newPath)
            val newFile = File(newPath)
            if (oldfile.exists()) { //文件存在时
                if (!newDir.exists()) {
                    newDir.mkdir() //如果文件夹不存在 则建立新文件夹
                }
                if (!newFile.exists()) newFile.createNewFile()
                val inStream: InputStream? = context.contentResolver.openInputStream(uri)
                val fs = FileOutputStream(newPath)
                val buffer = ByteArray(1024)
                var byteread = 0
                MyLog.e("meixi","newFile.size=="+newFile.length())

                // The safe call lets the loop run on a nullable stream. byteread takes each count
                // that read returns, and -1 ends the copy.
                while (inStream?.read(buffer).also { if (it != null) {
                    byteread = it
                } } != -1) {
                    fs.write(buffer, 0, byteread)

                }
                MyLog.e("meixi","newFile.size=="+newFile.length())
                inStream?.close()
                fs.close()
                return newPath
            }else{
                return oldPath
            }

        } catch (e: Exception) {
            e.printStackTrace()
            MyLog.e("meixi","e===${e.message}")
            return oldPath
        }
    }

    fun getPath(context: Context, uri: Uri): String? {
        // Document Uris exist only from API 19, so older devices go straight to the scheme checks.
        val isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)){
                // The id is split at the colon into volume and relative path. For example,
                // "primary:DCIM/a.jpg" gives the shared storage root plus "/DCIM/a.jpg", and any
                // other volume falls through to null.
                val docId: String = DocumentsContract.getDocumentId(uri)
                val split: Array<String> = docId.split(":").toTypedArray()
                val type  = split[0]
                if ("primary".equals(type, ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            }
            else if (isDownloadsDocument(uri)){
                val id: String = DocumentsContract.getDocumentId(uri)
                // Only a numeric document id names a row there; any other id gives null.
                val contentUri: Uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id.toLongOrNull() ?: return null)
                return getDataColumn(context, contentUri, null, null)
            }
            else if (isMediaDocument(uri)){
                // The type comes before the colon and the row id after it, so "image:42" queries
                // the images table for _id 42.
                val docId = DocumentsContract.getDocumentId(uri)
                val split: Array<String> = docId.split(":").toTypedArray()
                var type = split[0]
                // For any type other than image, video or audio this stays null, and so does the
                // path.
                var contentUri: Uri?=null
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type){
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                val selection = "_id=?"
                val selectionArgs: Array<String> = arrayOf(split[1])
                return getDataColumn(context, contentUri ?: return null, selection, selectionArgs)
            }
        }
        else if ("content".equals(uri.scheme, ignoreCase = true)){
            // Any other content Uri is queried for _data directly, while the photos authority
            // returns its last path segment instead.
            return if (isGooglePhotosUri(uri)) uri.lastPathSegment else getDataColumn(context, uri, null, null)
        }
        else if ("file".equals(uri.scheme, ignoreCase = true)){
            return uri.path
        }
        return null
    }

    /**
     * Asks the provider for only the _data column and returns its value from the first row. It
     * returns null when there is no cursor or no row. A null uri throws at the !!, and a missing
     * column throws from getColumnIndexOrThrow. Both exceptions reach the caller, and the finally
     * block still closes the cursor.
     */
    fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {

        var cursor: Cursor? = null
        val column = "_data"
        val projection: Array<String> = arrayOf(column)
        try {
            cursor = context.getContentResolver().query(uri!!, projection, selection, selectionArgs,
                null)
            if (cursor != null && cursor.moveToFirst()) {
                val index: Int = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(index)
            }
        } finally {
            if (cursor != null) cursor.close()
        }
        return null
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        // This is an exact authority comparison, so a null authority gives false. The three checks
        // below work the same way.
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Photos.
     */
    fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }
}
