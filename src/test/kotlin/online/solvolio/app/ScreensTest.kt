/*
 * Smoke-tests the app's packaging under Robolectric: every activity declared in the manifest must
 * start, and R constants must equal the ids resolved by name at runtime. The first test buys a
 * real subscription so that screens needing subscription extras receive valid ones.
 */
package online.solvolio.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import kotlinx.coroutines.runBlocking
import online.solvolio.app.ui.SupportTicketActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensTest : BackendTest() {
    @Test
    fun everyActivityOfTheManifestOpens() {
        // Enough balance for the one-month DE purchase, whose row supplies real extras for the
        // extend and migrate screens.
        signUp(balanceRub = 1000)
        runBlocking { app.apiClient.subscribe("DE", "1m") }.getOrThrow()
        val row = runBlocking { app.apiClient.fetchConfigItems() }.getOrThrow().single()
        // Extras are keyed by activity simple name; activities not listed get an empty intent.
        val extras = mapOf(
            "ExtendActivity" to Intent().putExtra("subscriptionId", row.subscriptionId).putExtra("serverTitle", row.serverTitle)
                .putExtra("expires", row.expiresAt).putExtra("deviceCount", row.deviceCount)
                .putExtra("nodeActive", row.nodeActive).putExtra("plan", row.plan),
            "MigrateActivity" to Intent().putExtra("subscriptionId", row.subscriptionId)
                .putExtra("serverTitle", row.serverTitle).putExtra("deviceId", row.deviceId),
            "ResetPasswordActivity" to Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.example/reset-password?token=t")),
            "SupportTicketActivity" to Intent().putExtra(SupportTicketActivity.EXTRA_TICKET_ID, "none"),
        )
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        // The count pins the manifest, so adding or removing an activity means changing this
        // number.
        assertEquals(13, activities.size)
        for (info in activities) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<out Activity>
            // Copying the template and then setting the class keeps its action, data and extras
            // while targeting the manifest entry.
            val intent = Intent(extras[type.simpleName] ?: Intent()).setClassName(app, info.name)
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // The activity name is the assertion message, so a failure names the screen whose
            // content view is missing.
            assertNotNull(info.name, activity.findViewById(android.R.id.content))
        }
    }

    @Test
    fun linkedResourcesKeepTheIdsOfR() {
        val res = app.resources
        val pkg = app.packageName
        assertEquals(R.string.app_name, res.getIdentifier("app_name", "string", pkg))
        assertEquals(R.layout.activity_configs, res.getIdentifier("activity_configs", "layout", pkg))
        assertEquals(R.id.navigationDrawer, res.getIdentifier("navigationDrawer", "id", pkg))
        // The style is looked up by its dotted name, while its R field uses underscores in place
        // of the dots.
        assertEquals(R.style.Theme_SolvoLio, res.getIdentifier("Theme.SolvoLio", "style", pkg))
        assertEquals(R.color.kvant_primary, res.getIdentifier("kvant_primary", "color", pkg))
        assertEquals(R.drawable.ic_nav_configs, res.getIdentifier("ic_nav_configs", "drawable", pkg))
        assertEquals(R.plurals.days_left, res.getIdentifier("days_left", "plurals", pkg))
        assertEquals(R.menu.menu_drawer, res.getIdentifier("menu_drawer", "menu", pkg))
    }
}
