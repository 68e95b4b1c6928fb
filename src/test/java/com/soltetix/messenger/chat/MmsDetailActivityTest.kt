package com.soltetix.messenger.chat

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import com.cheektext.mes.sager.tea.R
import com.soltetix.messenger.Contacts
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.waitUntil
import kotlinx.android.synthetic.main.activity_mms_detail.image_detail
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MmsDetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val image = File(app.filesDir, "picture.png")

    /** A message whose text part comes before its picture, twice as wide as high (the placeholder is square). */
    private fun message(picture: File = image): Long {
        image.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val id = app.contentResolver.insert(Provider.messagesUri, ContentValues().apply { put("address", "6505550100") })!!.lastPathSegment
        for ((type, data) in listOf("text/plain" to null, "image/png" to Uri.fromFile(picture).toString())) {
            app.contentResolver.insert(Provider.partsUri, ContentValues().apply {
                put("message_id", id)
                put("content_type", type)
                put("data", data)
            })
        }
        return id!!.toLong()
    }

    private fun start(id: Long?, number: String? = "6505550100"): MmsDetailActivity {
        val intent = Intent(app, MmsDetailActivity::class.java)
        id?.let { intent.putExtra(MmsDetailActivity.EXTRA_MESSAGE_ID, it) }
        number?.let { intent.putExtra(MmsDetailActivity.EXTRA_NUMBER, it) }
        return Robolectric.buildActivity(MmsDetailActivity::class.java, intent).setup().get()
    }

    private fun showsPicture(activity: MmsDetailActivity) =
        activity.image_detail.drawable?.run { intrinsicWidth == 2 * intrinsicHeight } == true

    private fun showsPlaceholder(activity: MmsDetailActivity) =
        activity.image_detail.drawable?.let { shadowOf(it).createdFromResId } == R.drawable.ic_image_circle

    private fun pictures() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles().orEmpty()

    @Test
    fun showsThePictureAndNamesTheSender() {
        val unknown = start(message())
        waitUntil { showsPicture(unknown) }
        assertEquals("(650) 555-0100", unknown.supportActionBar!!.title)

        Contacts.install("Ada Lovelace" to "+1 650-555-0100")
        val known = start(message())
        waitUntil { known.supportActionBar!!.title == "Ada Lovelace" }
        assertEquals("(650) 555-0100", known.supportActionBar!!.subtitle)
    }

    @Test
    fun errorPaths() {
        assertTrue(start(message(), null).isFinishing)
        assertTrue(start(null).isFinishing)
        assertEquals("MmsDetailActivity.onCreate", ShadowLog.getLogsForTag("App").last().msg)

        val missing = start(1234)
        waitUntil { showsPlaceholder(missing) }
        val broken = start(message(File("gone.png")))
        waitUntil { showsPlaceholder(broken) }
    }

    @Test
    fun savesThePictureOnceStorageIsGranted() {
        val empty = start(1234)
        shadowOf(empty).clickMenuItem(R.id.action_download)
        assertNull(shadowOf(empty).lastRequestedPermission)

        val activity = start(message())
        waitUntil { showsPicture(activity) }
        shadowOf(activity).clickMenuItem(R.id.action_download)
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        assertEquals(0, pictures().size)

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.image_saved, pictures().single().path), ShadowToast.getTextOfLatestToast())
        assertArrayEquals(image.readBytes(), pictures().single().readBytes())
        shadowOf(activity).clickMenuItem(R.id.action_download)
        waitUntil { pictures().size == 2 }
    }
}
