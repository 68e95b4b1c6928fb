package com.soltetix.messenger.chat

import android.Manifest.permission.*
import android.app.Activity
import android.content.*
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.*
import android.telephony.*
import android.view.View
import android.view.ViewGroup
import android.widget.*
import com.cheektext.mes.sager.tea.R
import com.soltetix.messenger.db.Provider
import kotlinx.android.synthetic.main.activity_mms_detail.image_detail
import kotlinx.android.synthetic.main.activity_recipientinput.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File

/** The device's contacts, which Robolectric lacks: PhoneLookup and Phone queries over [rows] (name to number). */
class Contacts : ContentProvider() {
    val rows = mutableListOf<Pair<String, String>>()

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf("_id", "display_name", "data1")).apply {
            val key = uri.lastPathSegment!!
            rows.forEachIndexed { i, (name, number) ->
                val match = when {
                    uri.pathSegments[0] == "phone_lookup" -> PhoneNumberUtils.compare(number, key)
                    uri.pathSegments.size > 3 -> name.contains(key, true) || number.contains(key)
                    else -> true
                }
                if (match) addRow(arrayOf(i, name, number))
            }
        }

    override fun onCreate() = true
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
}

fun contacts(vararg rows: Pair<String, String>) = Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts").rows.addAll(rows)

/** Runs the main looper until [condition] holds, while loaders and tasks work on their threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

val app: Context = RuntimeEnvironment.getApplication()

fun <T : Activity> start(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

fun opensSendScreen(activity: Activity, number: String) = shadowOf(activity).nextStartedActivity.run {
    assertEquals(SendActivity::class.java.name, component!!.className)
    assertEquals("smsto:$number", dataString)
}

@RunWith(RobolectricTestRunner::class)
class MmsDetailActivityTest {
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

    private fun start(id: Long?, number: String? = "6505550100") = start(MmsDetailActivity::class.java, Intent().apply {
        id?.let { putExtra(MmsDetailActivity.EXTRA_MESSAGE_ID, it) }
        number?.let { putExtra(MmsDetailActivity.EXTRA_NUMBER, it) }
    })

    private fun showsPicture(activity: MmsDetailActivity) = activity.image_detail.drawable?.run { intrinsicWidth == 2 * intrinsicHeight } == true

    private fun showsPlaceholder(activity: MmsDetailActivity) =
        activity.image_detail.drawable?.let { shadowOf(it).createdFromResId } == R.drawable.ic_image_circle

    private fun pictures() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles().orEmpty()

    @Test
    fun showsThePictureAndNamesTheSender() {
        val unknown = start(message())
        waitUntil { showsPicture(unknown) }
        assertEquals("(650) 555-0100", unknown.supportActionBar!!.title)

        contacts("Ada Lovelace" to "+1 650-555-0100")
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

        shadowOf(app as android.app.Application).grantPermissions(WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.image_saved, pictures().single().path), ShadowToast.getTextOfLatestToast())
        assertArrayEquals(image.readBytes(), pictures().single().readBytes())
    }
}

@RunWith(RobolectricTestRunner::class)
class RecipientInputActivityTest {
    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN)) = start(RecipientInputActivity::class.java, intent)

    @Test
    fun picksAContactFromTheSearch() {
        contacts("Ada Lovelace" to "6505550100", "Bob Stone" to "6505550199")
        val activity = start()
        val list = activity.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.view as GridView
        waitUntil { list.count == 2 }
        activity.editText_search.setText("bob")
        waitUntil { list.count == 1 }
        list.performItemClick(null, 0, 0)
        opensSendScreen(activity, "6505550199")
    }

    @Test
    fun searchButtonsAndUp() {
        val activity = start()
        fun shown() = listOf(activity.button_clearSearch, activity.button_keyboardNumeric, activity.button_keyboardAlpha)
            .map { it.visibility == View.VISIBLE }
        assertEquals(listOf(false, true, false), shown())
        activity.button_keyboardNumeric.performClick()
        assertEquals(listOf(false, false, true), shown())
        activity.editText_search.setText("650")
        assertEquals(listOf(true, false, false), shown())
        activity.button_clearSearch.performClick()
        assertEquals("", activity.editText_search.text.toString())
        activity.button_keyboardAlpha.performClick()
        assertEquals(listOf(false, true, false), shown())

        activity.editText_search.setText("650")
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertEquals("", activity.editText_search.text.toString())
        assertFalse(activity.isFinishing)
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sendToGoesStraightToTheSendScreen() {
        val activity = start(Intent(Intent.ACTION_SENDTO, Uri.parse("sms:6505550100")))
        opensSendScreen(activity, "6505550100")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sendsTheTypedText() {
        shadowOf(app as android.app.Application).grantPermissions(SEND_SMS)
        val activity = start(SendActivity::class.java, Intent().setData(Uri.parse("smsto:6505550100")))
        assertEquals("(650) 555-0100", activity.supportActionBar!!.title)
        val screen = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (screen.getChildAt(0) as EditText).setText("Hello")
        screen.getChildAt(1).performClick()
        val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("6505550100" to "Hello", sms.destinationAddress to sms.text)
    }
}
