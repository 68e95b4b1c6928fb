/*
 * Robolectric tests of the message detail, recipient search and send screens, run against a fake
 * contacts provider and against rows inserted into the app's own provider. Pictures, contact
 * lookups and loaders finish off the main thread, so the tests poll with waitUntil before they
 * check titles, list counts, started intents, permission requests, saved files or the sent SMS.
 */
package com.soltetix.messenger.chat

import android.Manifest.permission.*
import android.app.Activity
import android.content.*
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.*
import android.telephony.*
import android.view.*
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

/** The device's contacts, which Robolectric lacks. */
class Contacts : SearchRecentSuggestionsProvider() {
    /**
     * Rows are name-to-number pairs, and a row's _id is its index.
     */
    val rows = mutableListOf<Pair<String, String>>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf("_id", "display_name", "data1")).apply {
            // A full-list URI ends in phones, so every row matches. A filter or lookup URI ends in
            // the search text, which matches an exact number or a case-insensitive part of a name.
            val key = uri.lastPathSegment!!
            rows.forEachIndexed { i, (name, number) ->
                if (key in listOf("phones", number) || name.contains(key, true)) addRow(arrayOf(i, name, number))
            }
        }
}

/**
 * Registers the fake under the contacts authority and adds the rows to it.
 */
fun contacts(vararg rows: Pair<String, String>) = Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts").rows.addAll(rows)

/**
 * The condition is checked before each idle, so one that is already true returns at once; 1000
 * tries of 10 ms give about ten seconds before failing.
 */
fun waitUntil(condition: () -> Boolean) {
    repeat(1000) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    fail("timed out")
}

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()!!
    private val image = File(app.filesDir, "picture.png")

    /** A text part, then a picture twice as wide as high (the placeholder is square). */
    private fun message(picture: File = image): Long {
        // Always writes the 40 by 20 bitmap to image, so message(File("gone.png")) stores a Uri to
        // a file that does not exist.
        image.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val id = ContentUris.parseId(app.contentResolver.insert(Provider.messagesUri, ContentValues().apply { put("address", "") })!!)
        // The text part has null data; the picture part's data is a file Uri.
        for ((type, data) in listOf("text/plain" to null, "image/png" to Uri.fromFile(picture).toString())) {
            app.contentResolver.insert(Provider.partsUri, ContentValues().apply {
                put("message_id", id)
                put("content_type", type)
                put("data", data)
            })
        }
        return id
    }

    /**
     * Points the intent at the given class and runs create, start, resume and visible before
     * returning the activity.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent) = Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    private fun start(intent: Intent = Intent()) = start(RecipientInputActivity::class.java, intent)

    private fun assertOpensSendScreen(activity: Activity, number: String) = shadowOf(activity).nextStartedActivity.run {
        assertEquals(SendActivity::class.java.name to "smsto:$number", component!!.className to dataString)
    }

    private fun start(id: Long) = start(MmsDetailActivity::class.java,
        Intent().putExtra(MmsDetailActivity.EXTRA_MESSAGE_ID, id).putExtra(MmsDetailActivity.EXTRA_NUMBER, "6505550100"))

    /**
     * True once the image view's drawable has this intrinsic width, which tells the picture apart
     * from the square placeholder.
     */
    private fun MmsDetailActivity.shows(width: Int) = image_detail.drawable?.intrinsicWidth == width

    @Test
    fun showsThePictureAndNamesTheSender() {
        val unknown = start(message())
        waitUntil { unknown.shows(320) }
        assertEquals("(650) 555-0100", unknown.supportActionBar!!.title)

        contacts("Ada Lovelace" to "6505550100")
        val known = start(message())
        // The name comes from a background lookup, so the test polls instead of checking at once.
        waitUntil { known.supportActionBar!!.title == "Ada Lovelace" }
        assertEquals("(650) 555-0100", known.supportActionBar!!.subtitle)
    }

    @Test
    fun errorPaths() {
        // Without EXTRA_NUMBER the detail screen finishes and logs through App.logException.
        assertTrue(start(MmsDetailActivity::class.java, Intent().putExtra(MmsDetailActivity.EXTRA_MESSAGE_ID, 1L)).isFinishing)
        assertEquals("MmsDetailActivity.onCreate", ShadowLog.getLogsForTag("App").last().msg)

        val placeholder = app.getDrawable(R.drawable.ic_image_circle)!!.intrinsicWidth
        // An unknown message id and an unreadable picture both leave the placeholder in place.
        for (activity in listOf(start(1234), start(message(File("gone.png"))))) waitUntil { activity.shows(placeholder) }
    }

    @Test
    fun savesThePictureOnceStorageIsGranted() {
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val activity = start(message())
        waitUntil { activity.shows(320) }
        // Without storage permission the download only asks for it, so nothing is saved yet.
        shadowOf(activity).clickMenuItem(R.id.action_download)
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        assertTrue(pictures.list().isNullOrEmpty())

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // Delivers the grant the way Android would after the dialog (0 is PERMISSION_GRANTED),
        // which lets the save run.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertArrayEquals(image.readBytes(), pictures.listFiles()!!.single().readBytes())
    }

    @Test
    fun picksAContactFromTheSearch() {
        contacts("Ada Lovelace" to "6505550100", "Bob Stone" to "6505550199")
        val activity = start()
        val list = activity.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.view as GridView
        // Both contacts load before the search; bob then matches only Bob Stone, by name.
        waitUntil { list.count == 2 }
        activity.editText_search.setText("bob")
        waitUntil { list.count == 1 }
        // The click reads the number from the cursor row at position 0.
        list.performItemClick(null, 0, 0)
        assertOpensSendScreen(activity, "6505550199")
    }

    @Test
    fun searchButtonsAndUp() {
        val activity = start()
        fun shown() = listOf(activity.button_clearSearch, activity.button_keyboardNumeric, activity.button_keyboardAlpha).map { it.isShown }
        activity.button_keyboardNumeric.performClick()
        // With the numeric keyboard, only the alpha switch shows; typing shows only clear, and
        // clearing brings back the alpha switch.
        assertEquals(listOf(false, false, true), shown())
        activity.editText_search.setText("650")
        assertEquals(listOf(true, false, false), shown())
        activity.button_clearSearch.performClick()
        assertEquals(listOf(false, false, true), shown())

        activity.editText_search.setText("650")
        // The first Up clears the search and stays; the second finishes.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertEquals("" to false, activity.editText_search.text.toString() to activity.isFinishing)
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sendToGoesStraightToTheSendScreen() {
        // An ACTION_SENDTO sms: intent is passed on as smsto:, and the search screen closes.
        val activity = start(Intent(Intent.ACTION_SENDTO, Uri.parse("sms:6505550100")))
        assertOpensSendScreen(activity, "6505550100")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sendsTheTypedText() {
        shadowOf(app).grantPermissions(SEND_SMS)
        val activity = start(SendActivity::class.java, Intent().setData(Uri.parse("smsto:6505550100")))
        assertEquals("(650) 555-0100", activity.supportActionBar!!.title)
        // The send screen is the first child of the content view, and its children are the edit
        // box and the button.
        val screen = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (screen.getChildAt(0) as EditText).setText("Hello")
        screen.getChildAt(1).performClick()
        val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("6505550100" to "Hello", sms.destinationAddress to sms.text)
    }
}
