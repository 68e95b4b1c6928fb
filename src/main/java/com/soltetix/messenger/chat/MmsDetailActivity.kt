/*
 * Shows the first attachment of one MMS message full-screen and lets the user save it. The intent
 * must carry a message id and a phone number, or the activity logs the problem and closes. Two
 * cursor loaders feed onLoadFinished: loader 0 looks the number up in contacts to set the toolbar
 * title, and loader 1 reads the message row. The message's parts are loaded on a background
 * AsyncTask, and then Glide draws the first part into image_detail. That part is kept in a field
 * so the download menu action can save it once storage permission is granted.
 */
package com.soltetix.messenger.chat

import android.Manifest
import android.content.ContentUris
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.ContactsContract
import android.view.Menu
import android.view.MenuItem
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cheektext.mes.sager.tea.R
import com.soltetix.messenger.App
import com.soltetix.messenger.BaseActivity
import com.soltetix.messenger.db.Message
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.utils.ContactUtils
import com.soltetix.messenger.utils.NumberUtils
import com.soltetix.messenger.withPermission
import kotlinx.android.synthetic.main.activity_mms_detail.*

class MmsDetailActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Cursor> {
    // Set in onCreate before either loader starts, because loader 0 builds its lookup URI from it.
    private lateinit var phoneNumber: String
    // Null until the background part load finishes and finds at least one part, so downloadImage
    // does nothing before then.
    private var part: Message.Part? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mms_detail)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Both extras must be present; phoneNumber has to be assigned before initLoader, which
        // reads it in onCreateLoader.
        @Suppress("LiftReturnOrAssignment")
        if (intent.hasExtra(EXTRA_MESSAGE_ID) && intent.hasExtra(EXTRA_NUMBER)) {
            phoneNumber = intent.getStringExtra(EXTRA_NUMBER)!!
            // The formatted number is the fallback title, kept when the contact lookup finds no
            // row.
            supportActionBar?.title = NumberUtils.formatNumber(this, phoneNumber)

            supportLoaderManager.initLoader(0, null, this)
            // restartLoader discards any existing loader 1, so the message row is always queried
            // again on create.
            supportLoaderManager.restartLoader(1, null, this)
        } else {
            App.logException(
                "MmsDetailActivity.onCreate",
                IllegalArgumentException("Intent missing extra data")
            )
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.mms_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_download -> {
                downloadImage()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only this activity's storage request code retries the download, and only when every
        // requested permission was granted.
        if (requestCode == PERMISSIONS_STORAGE_CODE &&
            grantResults.map { it == PackageManager.PERMISSION_GRANTED }.all { it }
        ) {
            downloadImage()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return when (id) {
            0 -> {
                // The number is URI-encoded so characters such as '+' or '#' survive as one path
                // segment.
                val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
                CursorLoader(this, uri, null, null, null, ContactsContract.Data.DISPLAY_NAME)
            }
            else -> {
                // Loader 1 reads the single message row whose id is appended to the provider's
                // messages URI.
                val uri = ContentUris.withAppendedId(
                    Provider.messagesUri,
                    intent.getLongExtra(EXTRA_MESSAGE_ID, 0L)
                )
                CursorLoader(this, uri, null, null, null, null)
            }
        }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        when (loader.id) {
            0 -> {
                // A null cursor or an empty result leaves the title from onCreate unchanged; a
                // match swaps the contact name into the title and moves the number to the
                // subtitle.
                if (cursor?.moveToFirst() == true) {
                    supportActionBar?.title = ContactUtils.getDisplayName(cursor)
                    supportActionBar?.subtitle = NumberUtils.formatNumber(this, phoneNumber)
                }
            }
            1 -> {
                if (cursor?.moveToFirst() == true) {
                    // Part loading may do I/O, so it runs off the main thread and the result is
                    // used in onPostExecute.
                    val mms = Message(cursor)
                    object : AsyncTask<Unit, Unit, Unit>() {
                        override fun doInBackground(vararg params: Unit?) {
                            mms.loadParts(this@MmsDetailActivity, false)
                        }

                        override fun onPostExecute(result: Unit?) {
                            // Only the first part is shown and offered for download; any other
                            // parts are ignored.
                            part = mms.parts?.firstOrNull()

                            // The activity can be destroyed while parts load, so Glide is only
                            // called on a live activity.
                            if (!isDestroyed && part != null) {
                                Glide.with(this@MmsDetailActivity)
                                    .load(part?.data)
                                    .listener(object : RequestListener<Drawable> {
                                        override fun onLoadFailed(
                                            e: GlideException?,
                                            model: Any?,
                                            target: Target<Drawable>?,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            image_detail.setImageResource(
                                                R.drawable.ic_image_circle
                                            )
                                            image_detail.setZoom(1f)
                                            // Returning true keeps Glide from clearing the
                                            // placeholder with its own, empty, error drawable.
                                            return true
                                        }

                                        override fun onResourceReady(
                                            resource: Drawable?,
                                            model: Any?,
                                            target: Target<Drawable>?,
                                            dataSource: DataSource?,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            // Posted so the zoom reset runs on a later main-thread
                                            // pass, after the drawable is in the view.
                                            image_detail.post {
                                                image_detail.setZoom(1f)
                                            }
                                            // False lets Glide put the loaded drawable into
                                            // image_detail itself.
                                            return false
                                        }
                                    })
                                    .into(image_detail)
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } else {
                    // No message row was found, so the placeholder icon is shown instead.
                    image_detail.setImageResource(R.drawable.ic_image_circle)
                }
            }
        }
    }

    // No cursor is kept past onLoadFinished, so there is nothing to release here.
    override fun onLoaderReset(loader: Loader<Cursor>) {}

    private fun downloadImage() {
        // The part is passed as the task argument, and the view is passed to the task's
        // constructor.
        part?.let {
            withPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                PERMISSIONS_STORAGE_CODE,
                getString(R.string.app_permissionRationale_storage) + " 😘"
            ) {
                ImageTasks.SaveImageTask(image_detail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, it)
            }
        }
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to tell this activity's storage request apart from
         * others.
         */
        private const val PERMISSIONS_STORAGE_CODE = 0x1

        const val EXTRA_MESSAGE_ID =
            "com.soltetix.messenger.chat.MmsDetailActivity.MESSAGE_ID"

        const val EXTRA_NUMBER =
            "com.soltetix.messenger.chat.MmsDetailActivity.EXTRA_NUMBER"
    }
}
