/*
 * Copies a message picture to the public Pictures folder on a background thread, then shows a
 * toast with the outcome on the main thread.
 */
package com.soltetix.messenger.chat

import android.os.AsyncTask
import android.os.Environment
import android.widget.ImageView
import android.widget.Toast
import com.cheektext.mes.sager.tea.R
import com.soltetix.messenger.App
import com.soltetix.messenger.db.Message
import java.io.File

object ImageTasks {
    class SaveImageTask(view: ImageView) : AsyncTask<Message.Part, Unit, File?>() {
        /**
         * Keeps only the application context, so the running task holds no reference to the view
         * or its activity.
         */
        private val context = view.context.applicationContext

        override fun doInBackground(vararg params: Message.Part): File? = try {
            val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
            // Only the first part is saved, and its subtype becomes the extension: image/png gives
            // MMS_<millis>.png.
            val file = File(folder, "MMS_${System.currentTimeMillis()}.${params[0].contentType.substringAfter('/')}")
            context.contentResolver.openInputStream(params[0].data!!)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            file
        } catch (e: Exception) {
            App.logException("SaveImageTask", e)
            null
        }

        override fun onPostExecute(result: File?) {
            val text = result?.let { context.getString(R.string.image_saved, it.path) } ?: context.getString(R.string.image_notSaved)
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }
    }
}
