/*
 * Exercises FileUtil against real files in the app's cache and its external temp folder.
 * createFile renames within the folder and keeps the old extension. copyFile and
 * getRealPathFromUri copy sources into temp and return the new path, or return the source path
 * when the source is missing. Content uris resolve through a fake provider. getPath gives null for
 * document uris that name no file, and renameFolder moves a folder with its contents.
 */
package com.valtavel.holoball

import android.content.ContentProvider
import android.content.ComponentName
import android.content.ContentValues
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import com.valtavel.holoball.utils.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileUtilTest {
    /** The phone's media store: a content uri whose _data column names the file. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(file(uri).path)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        private fun file(uri: Uri) = File(context!!.cacheDir, uri.lastPathSegment!!)
    }

    @Test
    fun renamesCopiesAndResolvesPaths() {
        val app = RuntimeEnvironment.getApplication()
        val temp = File(app.getExternalFilesDir(null), "temp").apply { mkdirs() }
        File(temp, "a.png").writeText("A")
        assertEquals(File(temp, "b.png"), FileUtil.createFile(File(temp, "a.png").path, "b"))
        // The rename moves the content: b holds "A" and a is gone.
        assertEquals("A" to false, File(temp, "b.png").readText() to File(temp, "a.png").exists())
        // A path to a file that doesn't exist yet still yields a file that exists.
        assertTrue(FileUtil.createFile(File(temp, "new.jpg").path, "made").exists())
        File(temp, "plain").writeText("P")
        // Without an extension, the new name is used as it stands.
        assertEquals(File(temp, "named"), FileUtil.createFile(File(temp, "plain").path, "named"))

        val outside = File(app.cacheDir, "c.mp4").apply { writeText("C") }
        assertEquals(File(temp, "c.mp4").path, FileUtil.copyFile(outside.path))
        assertEquals("C", File(temp, "c.mp4").readText())
        // A missing source gives back its own path and nothing is copied.
        assertEquals(File(app.cacheDir, "gone.png").path, FileUtil.copyFile(File(app.cacheDir, "gone.png").path))
        assertFalse(File(temp, "gone.png").exists())

        File(app.cacheDir, "d.gif").writeText("D")
        // A file uri's file is copied into temp too, and the temp path is returned.
        assertEquals(File(temp, "d.gif").path, FileUtil.getRealPathFromUri(app, Uri.fromFile(File(app.cacheDir, "d.gif")).toString()))
        Robolectric.setupContentProvider(Media::class.java, "media")
        File(app.cacheDir, "e.png").writeText("E")
        assertEquals(File(temp, "e.png").path, FileUtil.getRealPathFromUri(app, "content://media/external/images/media/e.png"))
        assertEquals("E", File(temp, "e.png").readText())
        // f.png doesn't exist, so the row's path comes back without a copy.
        assertEquals(File(app.cacheDir, "f.png").path, FileUtil.getRealPathFromUri(app, "content://media/external/images/media/f.png"))
        assertFalse(File(temp, "f.png").exists())

        // documents that name no file: a Downloads id that is not a number, a media type other than image, video, audio
        for (authority in listOf("com.android.providers.downloads.documents", "com.android.providers.media.documents")) {
            // Registers both authorities with the document-provider intent filter, so
            // DocumentsContract treats their uris as documents.
            shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().also { it.authority = authority; it.packageName = app.packageName; it.name = authority })
            shadowOf(app.packageManager).addIntentFilterForProvider(ComponentName(app.packageName, authority), IntentFilter(DocumentsContract.PROVIDER_INTERFACE))
        }
        assertNull(FileUtil.getPath(app, DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:12")))
        assertNull(FileUtil.getPath(app, DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "document:12")))

        val old = File(app.cacheDir, "old").apply { mkdir() }
        File(old, "g.txt").writeText("G")
        // Destination first, source second.
        FileUtil.renameFolder(File(temp, "moved").path, old.path)
        assertEquals("G" to false, File(temp, "moved/g.txt").readText() to old.exists())
    }
}
