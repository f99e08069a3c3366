/*
 * Shows the signed-in user's VPN configs in a list and lets them connect, disconnect, extend or
 * migrate each one, with a navigation drawer showing account details and a support unread badge.
 * onCreate builds the adapter with callbacks into onToggleClicked, openExtend and openMigrate,
 * then loadConfigs fetches the items and submits them to the adapter. A connect tap may go through
 * the system VPN consent screen via vpnPermissionLauncher before performConnect runs. The pending
 * fields carry data across launcher round trips and are cleared when each result arrives.
 * networkRecoveryAttempted limits the drop-the-tunnel-and-retry step to once per reload.
 */
package online.solvolio.app.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.launch
import online.solvolio.app.KvantApp
import online.solvolio.app.R
import online.solvolio.app.data.DateFormats
import online.solvolio.app.data.api.ApiHttpException
import online.solvolio.app.data.api.ConfigItem
import online.solvolio.app.databinding.ActivityConfigsBinding
import online.solvolio.app.vpn.VpnSession
import online.solvolio.app.vpn.VpnUiState
import java.io.IOException

/**
 * Acts as its own drawer item listener, so every drawer tap is routed to onNavigationItemSelected.
 */
class ConfigsActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var binding: ActivityConfigsBinding
    /**
     * Assigned in onCreate. The launcher callbacks and onResume read it, so they depend on
     * onCreate having already run.
     */
    internal lateinit var adapter: ConfigsAdapter
    /**
     * A getter rather than a stored value, so KvantApp.instance is read again on each access.
     */
    internal val app get() = KvantApp.instance

    /**
     * Holds the item to connect while the VPN consent screen is open, because the launcher result
     * only carries a result code. It is cleared on every path.
     */
    private var pendingConnect: ConfigItem? = null
    /**
     * Together with the next field, this remembers which subscription and devices were being
     * migrated, so the result handler can pass them to reloadAfterMigration.
     */
    private var pendingMigrateSubscriptionId: String? = null
    private var pendingMigrateDeviceIds: Set<String> = emptySet()
    /**
     * Set once a network failure has caused a tunnel drop and retry. It is reset when loadConfigs
     * is called with resetRecovery and on every successful fetch.
     */
    private var networkRecoveryAttempted = false

    private val vpnPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val item = pendingConnect
            pendingConnect = null
            if (result.resultCode == RESULT_OK && item != null) {
                performConnect(item)
            } else {
                Toast.makeText(this, R.string.vpn_permission_denied, Toast.LENGTH_LONG).show()
                // On denial or missing item, the rows are rebound so their toggles show the
                // unchanged session again.
                adapter.notifyDataSetChanged()
            }
        }

    private val subscribeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                loadConfigs()
            }
            // The header is refreshed whatever the result code, while configs reload only on
            // RESULT_OK. The extend launcher below follows the same pattern.
            refreshNavHeader()
        }

    private val extendLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                loadConfigs()
            }
            refreshNavHeader()
        }

    private val migrateLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // Values are copied into locals and the fields cleared before the coroutine
                // starts, so the coroutine works with this migration's data.
                val sourceSubId = pendingMigrateSubscriptionId
                val sourceDevices = pendingMigrateDeviceIds
                pendingMigrateSubscriptionId = null
                pendingMigrateDeviceIds = emptySet()
                // A tunnel still running on a migrated device has to be dropped.
                lifecycleScope.launch { reloadAfterMigration(sourceDevices, sourceSubId) }
            } else {
                // A cancelled migration also clears both fields, so the next openMigrate starts
                // from empty state.
                pendingMigrateSubscriptionId = null
                pendingMigrateDeviceIds = emptySet()
            }
        }

    /**
     * The result is ignored, so a denial has no visible effect here.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfigsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Insets are applied to both the content and the drawer, then an inset pass is requested
        // so the listeners receive them.
        applySafeAreaInsets(binding.contentRoot)
        applySafeAreaInsets(binding.root.findViewById(R.id.navigationDrawer))
        ViewCompat.requestApplyInsets(binding.root)

        setSupportActionBar(binding.toolbar)
        setupDrawer()
        requestNotificationPermission()

        // The session is read through a provider, so each row bind sees the controller's current
        // session rather than a snapshot.
        adapter = ConfigsAdapter(
            sessionProvider = { app.vpnController.session.value },
            onToggle = { item -> onToggleClicked(item) },
            onExtend = { item -> openExtend(item) },
            onMigrate = { item -> openMigrate(item) },
        )
        binding.configsList.layoutManager = LinearLayoutManager(this)
        binding.configsList.adapter = adapter

        // Manual reloads reset the recovery flag, so each user-started reload gets its own single
        // recovery attempt.
        binding.swipeRefresh.setOnRefreshListener { loadConfigs(resetRecovery = true) }
        binding.refreshButton.setOnClickListener {
            loadConfigs(resetRecovery = true)
            refreshNavHeader()
            refreshSupportUnread()
        }
        binding.subscribeButton.setOnClickListener { openSubscribe() }
        binding.retryButton.setOnClickListener { loadConfigs(resetRecovery = true) }

        // Session collection runs only while the activity is at least STARTED and is restarted
        // after each return to that state.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectSession()
            }
        }

        loadConfigs()
        refreshNavHeader()
        refreshSupportUnread()
        applyPendingReferralIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        binding.navigationView.setCheckedItem(R.id.nav_configs)
        refreshSupportUnread()
        lifecycleScope.launch {
            // Compares the session with the adapter's current items, with no refetch, so a
            // subscription that expired in the background drops its tunnel on return.
            disconnectExpiredSessions(adapter.currentItems())
            adapter.notifyDataSetChanged()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // This screen is already the configs screen, so nothing is opened.
            R.id.nav_configs -> {}
            R.id.nav_subscribe -> openSubscribe()
            R.id.nav_topup -> startActivity(Intent(this, TopupActivity::class.java))
            R.id.nav_referral -> startActivity(Intent(this, ReferralActivity::class.java))
            R.id.nav_support -> startActivity(Intent(this, SupportActivity::class.java))
            R.id.nav_logout -> logout()
        }
        // The configs entry is checked again because the other entries open separate activities or
        // log out.
        binding.navigationView.setCheckedItem(R.id.nav_configs)
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    private fun setupDrawer() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_menu_burger)
        binding.toolbar.navigationContentDescription = getString(R.string.nav_open)
        binding.toolbar.setNavigationOnClickListener {
            if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.closeDrawer(GravityCompat.START)
            } else {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            }
        }
        binding.navigationView.setNavigationItemSelectedListener(this)
        binding.navigationView.setCheckedItem(R.id.nav_configs)

        // Back first closes an open drawer. Otherwise the callback disables itself for one
        // dispatch so the default back handling runs, then re-enables so the next press is
        // intercepted again.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        binding.drawerLayout.closeDrawer(GravityCompat.START)
                    } else {
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            },
        )
    }

    private fun requestNotificationPermission() {
        // The POST_NOTIFICATIONS runtime permission exists only from API 33, so older versions
        // skip the request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return
        }
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun refreshSupportUnread() {
        lifecycleScope.launch {
            // A 401 from the unread count logs the user out. Other failures leave the badge
            // unchanged.
            app.apiClient.fetchSupportUnreadCount()
                .onSuccess { updateSupportBadge(it) }
                .onFailure { error ->
                    if (error is ApiHttpException && error.code == 401) {
                        logout()
                    }
                }
        }
    }

    private fun updateSupportBadge(count: Int) {
        val item = binding.navigationView.menu.findItem(R.id.nav_support)
        // The title is reset on each call, and the count is shown only through the action view.
        item.title = getString(R.string.support_menu)
        // The badge width grows with the count: 5 gives 28dp, 42 gives 32dp, and 150 gives 40dp
        // with the text "99+". The height stays at 28dp. A count of zero or less sets null, which
        // removes the badge.
        item.actionView = if (count > 0) {
            TextView(this).apply {
                val dp = resources.displayMetrics.density
                val diameterDp = when {
                    count > 99 -> 40
                    count > 9 -> 32
                    else -> 28
                }
                val diameterPx = (diameterDp * dp).toInt()
                layoutParams = ViewGroup.LayoutParams(diameterPx, (28 * dp).toInt())
                text = if (count > 99) "99+" else count.toString()
                setTextColor(ContextCompat.getColor(this@ConfigsActivity, R.color.kvant_surface))
                textSize = 12f
                gravity = Gravity.CENTER
                typeface = Typeface.DEFAULT_BOLD
                includeFontPadding = false
                setPadding(0, 0, 0, 0)
                background = ContextCompat.getDrawable(this@ConfigsActivity, R.drawable.bg_support_badge)
                contentDescription = getString(R.string.support_unread_count, count)
            }
        } else {
            null
        }
    }

    internal fun refreshNavHeader() {
        val navHeader = binding.navigationView.getHeaderView(0)
        val emailView = navHeader.findViewById<TextView>(R.id.navEmail)
        val verificationView = navHeader.findViewById<TextView>(R.id.navEmailVerification)
        val balanceView = navHeader.findViewById<TextView>(R.id.navBalance)
        // The version view is looked up from the root layout, not from the header view.
        val versionView = binding.root.findViewById<TextView>(R.id.navVersion)
        // The cached email is shown at once and replaced when fetchMe succeeds. A blank value
        // shows a dash.
        val cachedEmail = app.tokenStore.email.orEmpty()
        emailView.text = cachedEmail.ifBlank { "—" }
        verificationView.text = getString(R.string.email_verification_unknown)
        versionView.text = getString(R.string.app_version, "1.0.0")

        lifecycleScope.launch {
            val meResult = app.apiClient.fetchMe()
            meResult.onSuccess { me ->
                val email = me.email ?: app.tokenStore.email.orEmpty()
                emailView.text = email.ifBlank { "—" }
                val verification = me.emailVerified
                // emailVerified has three states, and each maps to its own text and colour. Null
                // means the state is unknown.
                verificationView.text = when (verification) {
                    true -> getString(R.string.email_verified)
                    false -> getString(R.string.email_not_verified)
                    null -> getString(R.string.email_verification_unknown)
                }
                val color = when (verification) {
                    true -> R.color.kvant_success
                    false -> R.color.kvant_warning
                    null -> R.color.brand_text_hint
                }
                verificationView.setTextColor(ContextCompat.getColor(this@ConfigsActivity, color))
                // A missing balance shows as 0, formatted through formatMoney.
                balanceView.text = formatMoney(me.balanceRub ?: 0.0) + " ₽"
            }
            // On failure the email keeps the cached value, and only verification and balance are
            // reset.
            meResult.onFailure {
                verificationView.text = getString(R.string.email_verification_unknown)
                balanceView.text = "— ₽"
            }
        }
    }

    private fun applyPendingReferralIfNeeded() {
        // Runs only when a referral code is stored. The code stays stored until it is applied or
        // found to be redundant.
        val code = app.tokenStore.pendingReferralCode ?: return
        lifecycleScope.launch {
            val meResult = app.apiClient.fetchMe()
            // If fetchMe fails, the code remains pending and is tried again on the next onCreate.
            if (!meResult.isSuccess) return@launch
            val me = meResult.getOrThrow()
            // The account already has a referrer, so the pending code is discarded without calling
            // applyReferral.
            if (!me.referredByCode.isNullOrBlank()) {
                app.tokenStore.pendingReferralCode = null
                return@launch
            }
            app.apiClient.applyReferral(code)
                .onSuccess {
                    app.tokenStore.pendingReferralCode = null
                    Toast.makeText(
                        this@ConfigsActivity,
                        R.string.referral_applied,
                        Toast.LENGTH_LONG,
                    ).show()
                    // The header is refreshed after a successful apply so it shows the account's
                    // updated data.
                    refreshNavHeader()
                }
                .onFailure { error ->
                    Toast.makeText(
                        this@ConfigsActivity,
                        error.message ?: getString(R.string.referral_apply_error),
                        Toast.LENGTH_LONG,
                    ).show()
                }
        }
    }

    private fun logout() {
        lifecycleScope.launch {
            // A failing disconnect is swallowed, so tokens are still cleared and the login screen
            // still opens.
            runCatching { app.vpnController.disconnect() }
            app.tokenStore.clear()
            val intent = Intent(this@ConfigsActivity, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Whole values drop the decimals, so 150.0 gives "150". Others keep two places, so 99.5 gives
     * "99.50", using the default locale's decimal separator.
     */
    private fun formatMoney(value: Double): String {
        return if (value % 1.0 == 0.0) {
            value.toInt().toString()
        } else {
            String.format("%.2f", value)
        }
    }

    /**
     * The checks run in order: expired items are refused and their tunnel dropped, taps during a
     * transition are ignored, tapping the active device disconnects it, and only then is the
     * config validated and connected.
     */
    private fun onToggleClicked(item: ConfigItem) {
        if (DateFormats.isExpired(item.expiresAt)) {
            Toast.makeText(this, R.string.item_status_expired, Toast.LENGTH_SHORT).show()
            lifecycleScope.launch { disconnectIfDevice(item.deviceId) }
            return
        }

        val session = app.vpnController.session.value
        // While a connect or disconnect is in progress, taps do nothing, so calls to the
        // controller cannot overlap.
        if (session.state == VpnUiState.Connecting || session.state == VpnUiState.Disconnecting) {
            return
        }

        // A tap on the device that is currently active acts as a disconnect toggle.
        if (app.vpnController.activeDeviceId() == item.deviceId) {
            lifecycleScope.launch { app.vpnController.disconnect() }
            return
        }

        if (item.config.isBlank()) {
            Toast.makeText(this, "Пустой конфиг", Toast.LENGTH_SHORT).show()
            return
        }

        // An inactive node is refused with the same expired message.
        if (!item.nodeActive) {
            Toast.makeText(this, R.string.item_status_expired, Toast.LENGTH_SHORT).show()
            return
        }

        // The item is stored before asking for permission. A non-null intent opens the consent
        // screen. Null means connecting straight away, so the pending item is cleared first.
        pendingConnect = item
        val permissionIntent = app.vpnController.prepareVpnPermission()
        if (permissionIntent != null) {
            vpnPermissionLauncher.launch(permissionIntent)
        } else {
            pendingConnect = null
            performConnect(item)
        }
    }

    /**
     * Disconnects only when the session belongs to this device and is not already disconnected.
     * Failures are ignored.
     */
    private suspend fun disconnectIfDevice(deviceId: String) {
        val session = app.vpnController.session.value
        if (session.deviceId == deviceId && session.state != VpnUiState.Disconnected) {
            runCatching { app.vpnController.disconnect() }
        }
    }

    /**
     * Returns early when no tunnel is up, when the session has no device, or when the active
     * device is missing from the list. It disconnects only if that device's item has expired.
     */
    private suspend fun disconnectExpiredSessions(items: List<ConfigItem>) {
        val session = app.vpnController.session.value
        if (session.state == VpnUiState.Disconnected) return
        val deviceId = session.deviceId ?: return
        val activeItem = items.firstOrNull { it.deviceId == deviceId } ?: return
        if (!DateFormats.isExpired(activeItem.expiresAt)) return
        // disconnect() always tears the tunnel down locally, whatever the server does.
        runCatching { app.vpnController.disconnect() }
        Toast.makeText(this, R.string.subscription_expired_toast, Toast.LENGTH_LONG).show()
    }

    /**
     * The connect call runs in lifecycleScope, so it is cancelled if the activity is destroyed
     * before it finishes.
     */
    private fun performConnect(item: ConfigItem) {
        lifecycleScope.launch {
            app.vpnController.connect(
                deviceId = item.deviceId,
                serverTitle = item.serverTitle,
                configText = item.config,
                expiresAt = item.expiresAt,
            )
        }
    }

    private fun openSubscribe() {
        subscribeLauncher.launch(Intent(this, SubscribeActivity::class.java))
    }

    /**
     * Every field the extend screen shows is passed as an extra from the tapped item.
     */
    private fun openExtend(item: ConfigItem) {
        extendLauncher.launch(
            Intent(this, ExtendActivity::class.java).apply {
                putExtra(ExtendActivity.EXTRA_SUBSCRIPTION_ID, item.subscriptionId)
                putExtra(ExtendActivity.EXTRA_SERVER_TITLE, item.serverTitle)
                putExtra(ExtendActivity.EXTRA_EXPIRES, item.expiresAt)
                putExtra(ExtendActivity.EXTRA_DEVICE_COUNT, item.deviceCount)
                putExtra(ExtendActivity.EXTRA_NODE_ACTIVE, item.nodeActive)
                putExtra(ExtendActivity.EXTRA_PLAN, item.plan)
            },
        )
    }

    /**
     * The device ids for every row in this subscription are captured before launch, so the result
     * handler knows which tunnels may have moved.
     */
    private fun openMigrate(item: ConfigItem) {
        pendingMigrateSubscriptionId = item.subscriptionId
        pendingMigrateDeviceIds = adapter.deviceIdsForSubscription(item.subscriptionId)
        migrateLauncher.launch(
            Intent(this, MigrateActivity::class.java).apply {
                putExtra(MigrateActivity.EXTRA_SUBSCRIPTION_ID, item.subscriptionId)
                putExtra(MigrateActivity.EXTRA_SERVER_TITLE, item.serverTitle)
                putExtra(MigrateActivity.EXTRA_DEVICE_ID, item.deviceId)
            },
        )
    }

    /**
     * A missing server title shows "…" while connecting and "?" once connected.
     */
    internal fun updateBanner(session: VpnSession) {
        binding.connectionBanner.text = when (session.state) {
            VpnUiState.Disconnected -> getString(R.string.status_disconnected)
            VpnUiState.Connecting -> getString(
                R.string.banner_connecting,
                session.serverTitle ?: "…",
            )
            VpnUiState.Disconnecting -> getString(R.string.banner_disconnecting)
            VpnUiState.Connected -> getString(
                R.string.banner_connected,
                session.serverTitle ?: "?",
            )
        }
    }

    /**
     * The fullscreen loader is shown only when the swipe spinner is not already visible, so two
     * indicators never appear together.
     */
    internal fun loadConfigs(resetRecovery: Boolean = true) {
        if (resetRecovery) {
            networkRecoveryAttempted = false
        }
        if (!binding.swipeRefresh.isRefreshing) {
            binding.fullscreenLoader.root.setFullscreenLoading(true, getString(R.string.loading_configs))
        }

        lifecycleScope.launch {
            // Local expiry is enforced before the fetch, so an expired tunnel is handled even if
            // the request fails.
            app.vpnController.enforceLocalExpiry()
            app.apiClient.fetchConfigItems()
                .onSuccess { items ->
                    networkRecoveryAttempted = false
                    binding.fullscreenLoader.root.setFullscreenLoading(false)
                    binding.swipeRefresh.isRefreshing = false
                    adapter.submit(items)
                    binding.emptyText.text = getString(R.string.empty_configs)
                    // The empty message and the subscribe button appear only for an empty list.
                    // The retry button is always hidden on success.
                    binding.emptyState.isVisible = items.isEmpty()
                    binding.retryButton.isVisible = false
                    binding.subscribeButton.isVisible = items.isEmpty()
                    // The fresh items are checked against the running session, so a server-side
                    // expiry drops the tunnel.
                    disconnectExpiredSessions(items)
                }
                .onFailure { error ->
                    binding.fullscreenLoader.root.setFullscreenLoading(false)
                    binding.swipeRefresh.isRefreshing = false

                    // A running tunnel may be what breaks the network: drop it once and retry.
                    if (isNetworkFailure(error) && shouldRecoverFromVpnFailure()) {
                        networkRecoveryAttempted = true
                        Toast.makeText(
                            this@ConfigsActivity,
                            R.string.vpn_network_failure_disconnect,
                            Toast.LENGTH_SHORT,
                        ).show()
                        lifecycleScope.launch { retryConfigsLoad(error) }
                        return@onFailure
                    }

                    // Auth failures are detected by "401" or "403" appearing in the message.
                    // Tokens are cleared and the login screen replaces this one.
                    if (error.message?.contains("401") == true ||
                        error.message?.contains("403") == true
                    ) {
                        app.tokenStore.clear()
                        startActivity(Intent(this@ConfigsActivity, LoginActivity::class.java))
                        finish()
                        return@onFailure
                    }

                    showConfigsLoadError(error)
                }
        }
    }

    /**
     * Returns false once recovery has been tried. Otherwise it returns true only while a tunnel is
     * connecting or connected.
     */
    private fun shouldRecoverFromVpnFailure(): Boolean {
        if (networkRecoveryAttempted) return false
        return when (app.vpnController.session.value.state) {
            VpnUiState.Connecting,
            VpnUiState.Connected,
            -> true
            VpnUiState.Disconnected,
            VpnUiState.Disconnecting,
            -> false
        }
    }

    /**
     * Looks at the error itself and its direct cause only. An IOException nested deeper does not
     * count.
     */
    private fun isNetworkFailure(error: Throwable): Boolean {
        return error is IOException || error.cause is IOException
    }

    /**
     * With an empty list, the error is shown inline with a retry button. With items already on
     * screen, a toast reports it and the list stays as it was.
     */
    internal fun showConfigsLoadError(error: Throwable) {
        if (adapter.itemCount == 0) {
            binding.emptyText.text = if (isNetworkFailure(error)) {
                getString(R.string.configs_network_error)
            } else {
                error.message ?: getString(R.string.configs_load_error)
            }
            binding.emptyState.isVisible = true
            binding.retryButton.isVisible = true
        } else {
            Toast.makeText(
                this,
                error.message ?: getString(R.string.configs_load_error),
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
