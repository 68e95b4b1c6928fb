/*
 * Runs an action at once if a runtime permission is already held. Otherwise it asks for the
 * permission, shows the rationale toast only when Android advises one, and drops the action, so
 * the caller must run it again after the grant.
 */
package com.soltetix.messenger

import android.app.Activity
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.app.ActivityCompat

fun withPermission(activity: Activity, permission: String, requestCode: Int, rationale: String, block: () -> Unit) {
    if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
        block()
    } else {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show()
        }
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }
}
