/*
 * Grid of phone contacts, name over number, that reloads through a cursor loader when the search
 * text changes. Tapping a contact opens the send screen with an smsto: Uri. The loader starts when
 * the view is built, using any query set earlier.
 */
package com.soltetix.messenger.main

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.GridView
import android.widget.SimpleCursorAdapter
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.soltetix.messenger.BaseActivity

class ContactListFragment : Fragment(), LoaderManager.LoaderCallbacks<Cursor> {
    private var query = ""
    /**
     * CursorAdapter needs an _id column, which is why the loader asks for Phone._ID.
     */
    private val adapter by lazy {
        SimpleCursorAdapter(
            context, android.R.layout.simple_list_item_2, null,
            arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), intArrayOf(android.R.id.text1, android.R.id.text2), 0
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        GridView(context).also { grid ->
            grid.numColumns = requireArguments().getInt("columnCount")
            grid.adapter = adapter
            grid.setOnItemClickListener { _, _, position, _ ->
                val number = (adapter.getItem(position) as Cursor).getString(2)
                startActivity(Intent(context, (activity as BaseActivity).navigator().sendActivity()).setData(Uri.parse("smsto:$number")))
            }
            LoaderManager.getInstance(this).initLoader(0, null, this)
        }

    fun search(text: String) {
        query = text
        // Before the view exists, only the query is stored; onCreateView's initLoader picks it up.
        if (view != null) LoaderManager.getInstance(this).restartLoader(0, null, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Empty text lists all phones; otherwise the encoded text is appended, so bob gives
        // .../phones/filter/bob.
        val uri = if (query.isEmpty()) Phone.CONTENT_URI else Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(query))
        return CursorLoader(requireContext(), uri, arrayOf(Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER), null, null, Phone.DISPLAY_NAME)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // swapCursor, unlike changeCursor, leaves the old cursor open, because the loader owns it.
        adapter.swapCursor(data)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Releases the cursor before the loader closes it.
        adapter.swapCursor(null)
    }

    companion object {
        fun newInstance(columnCount: Int) = ContactListFragment().apply { arguments = Bundle().apply { putInt("columnCount", columnCount) } }
    }
}
