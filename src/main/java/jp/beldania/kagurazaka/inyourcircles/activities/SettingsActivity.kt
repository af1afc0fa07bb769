/*
 * Settings screen that fills its switches from stored settings on creation, keeps dependent
 * controls enabled or disabled as switches change, and writes every switch state back on each
 * pause. Turning Dropbox on starts authentication, and onResume checks the result when the screen
 * returns. Backup and restore buttons only post an event on RxBus after a confirmation dialog; the
 * subscriptions made at the end of onCreate pick it up, show the progress bubble, run the task and
 * report with a snackbar. The bubble field is shared between that start step and the result
 * handlers.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

import android.os.Bundle
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import butterknife.bindView
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.BuildConfig
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.fragments.AlertDialogFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.BubbleProgressDialogFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.ErrorLogDialogFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.OssLicenseDialogFragment
import jp.beldania.kagurazaka.inyourcircles.managers.DropboxManager
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus
import jp.beldania.kagurazaka.inyourcircles.utils.BackupUtils
import jp.beldania.kagurazaka.inyourcircles.database.DatabaseUtils
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils
import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils
import kotlin.properties.Delegates
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.android.view.OnClickEvent
import rx.android.view.ViewObservable
import rx.schedulers.Schedulers

/**
 * 設定画面
 */
class SettingsActivity : BaseActivity() {
  /**
   * Marker events with no data, posted on RxBus when a backup or restore dialog is confirmed;
   * subscribeStartEvent tells them apart only by type.
   */
  class StartBackupEvent
  class StartRestoreEvent
  /**
   * Set by the injection in onCreate; Delegates.notNull throws if either injected field is read
   * earlier, so every use must come after that call.
   */
  @set:Inject
  var errorLogUtils: ErrorLogUtils by Delegates.notNull()
  @set:Inject
  var dropboxManager: DropboxManager by Delegates.notNull()

  /**
   * Progress dialog of the backup or restore now running, or null when none; it is assigned when
   * an event starts and cleared after the result or error.
   */
  var bubble: BubbleProgressDialogFragment? = null

  /**
   * bindView looks the view up on first access, so none of these may be read before
   * setContentView.
   */
  val rootLayout: View by bindView(R.id.root_layout)
  val toolbar: Toolbar by bindView(R.id.toolbar)
  val useMigiueHeaderSwitch: Switch by bindView(R.id.use_migiue_header_switch)
  val showMigiueHeaderDetailText: TextView by bindView(R.id.show_header_detail_text)
  val showMigiueHeaderDetailSwitch: Switch by bindView(R.id.show_header_detail_switch)
  val fixedPhraseButton: Button by bindView(R.id.fixed_phrase_button)
  val gifAnimeSwitch: Switch by bindView(R.id.gif_anime_switch)
  val useDropboxSwitch: Switch by bindView(R.id.use_dropbox_switch)
  val autoBackupText: TextView by bindView(R.id.auto_backup_text)
  val autoBackupDescription: TextView by bindView(R.id.auto_backup_description)
  val autoBackupSwitch: Switch by bindView(R.id.auto_backup_switch)
  val backupButton: Button by bindView(R.id.backup_dropbox_now_button)
  val restoreButton: Button by bindView(R.id.restore_dropbox_now_button)
  val ossLicenseButton: Button by bindView(R.id.oss_license_button)
  val versionTitle: TextView by bindView(R.id.version_title)
  val versionName: TextView by bindView(R.id.version_name)
  val errorLogContainer: View by bindView(R.id.error_log_container)
  val showErrorLogButton: Button by bindView(R.id.show_error_log_button)
  val clearErrorLogButton: Button by bindView(R.id.clear_error_log_button)

  /**
   * Built once and reused: onResume buffers this stream using a debounced copy of the same stream
   * as the boundary.
   */
  val versionTitleClick: Observable<OnClickEvent> by lazy { ViewObservable.clicks(versionTitle) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_settings)
    val context = applicationContext
    // Must run before any listener or subscription below reads errorLogUtils or dropboxManager.
    App.getComponent(context).inject(this)

    toolbar.setTitle(R.string.action_settings)
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
    toolbar.setNavigationOnClickListener { finish() }

    val isMigiueHeaderShown = SettingsUtils.isMigiueHeaderShown(context)
    useMigiueHeaderSwitch.isChecked = isMigiueHeaderShown
    if (!isMigiueHeaderShown) {
      disableMigiueHeaderComponents()
    }
    // Attached after the initial isChecked assignment, so loading the stored value does not fire
    // it.
    useMigiueHeaderSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
      if (isChecked) {
        enableMigiueHeaderComponents()
      } else {
        disableMigiueHeaderComponents()
      }
    }

    showMigiueHeaderDetailSwitch.isChecked = SettingsUtils.isMigiueHeaderDetailShown(context)

    val fm = supportFragmentManager
    // Fixed phrases are edited in a listener object that is given the fragment manager.
    fixedPhraseButton.setOnClickListener(FixedPhraseClickListener(fm))

    gifAnimeSwitch.isChecked = SettingsUtils.isGifAnimeEnabled(context)

    // Controls are disabled before the listener is attached, so setting the stored value does not
    // start authentication.
    val isDropboxSyncUsed = SettingsUtils.isDropboxSyncUsed(context)
    if (!isDropboxSyncUsed) {
      disableDropboxComponents()
    }
    useDropboxSwitch.isChecked = isDropboxSyncUsed
    useDropboxSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
      if (isChecked) {
        // Authentication leaves the screen; the switch stays checked and onResume decides whether
        // it succeeded.
        dropboxManager.startAuthentication(this)
      } else {
        // Signing out also unchecks and disables auto backup, so the next save stores both as off.
        dropboxManager.signOut()
        disableDropboxComponents()
      }
    }

    autoBackupSwitch.isChecked = SettingsUtils.isAutoBackupUsed(context)

    // The button only confirms; OK posts StartBackupEvent, and the subscription from
    // subscribeBackupEvent does the work.
    backupButton.setOnClickListener {
      val title = resources.getString(R.string.backup_dropbox_title)
      val content = resources.getString(R.string.backup_dropbox_message)
      val dialog = AlertDialogFragment.newInstance(title, content)
      dialog.setOnOkButtonClickListener { RxBus.send(StartBackupEvent()) }
      dialog.show(supportFragmentManager)
    }

    restoreButton.setOnClickListener {
      val title = resources.getString(R.string.restore_dropbox_title)
      val content = resources.getString(R.string.restore_dropbox_message)
      val dialog = AlertDialogFragment.newInstance(title, content)
      dialog.setOnOkButtonClickListener { RxBus.send(StartRestoreEvent()) }
      dialog.show(supportFragmentManager)
    }

    ossLicenseButton.setOnClickListener {
      val fragment = OssLicenseDialogFragment()
      fragment.show(supportFragmentManager)
    }

    versionName.text = BuildConfig.VERSION_NAME

    showErrorLogButton.setOnClickListener {
      // The log is read at click time, so the dialog shows entries written up to that moment.
      val fragment = ErrorLogDialogFragment.newInstance(errorLogUtils.getAllErrorLog())
      fragment.show(supportFragmentManager)
    }

    clearErrorLogButton.setOnClickListener {
      errorLogUtils.clearErrorLog()
      showSnackBar(R.string.clear_error_log_done)
    }

    // Both subscriptions are made once per onCreate and stay ready for any number of events.
    subscribeBackupEvent()
    subscribeRestoreEvent()
  }

  override fun onResume() {
    super.onResume()
    // This state occurs after authentication was started from the switch. On success the backup
    // controls open and auto backup is turned on; on failure unchecking the switch fires its
    // listener, which signs out and disables the controls.
    if (!dropboxManager.isAuthenticated && useDropboxSwitch.isChecked) {
      if (dropboxManager.handleAuthenticationResult()) {
        enableDropboxComponents()
        autoBackupSwitch.isChecked = true
        showSnackBar(R.string.success_dropbox_authentication)
      } else {
        useDropboxSwitch.isChecked = false
        disableDropboxComponents()
        showSnackBar(R.string.failed_dropbox_authentication)
      }
    }

    // エラーログ表示ボタン
    val source = versionTitleClick.buffer(versionTitleClick.debounce(250, TimeUnit.MILLISECONDS))
            .map { it.size }
            .filter { it > 4 }
    // Clicks on the version title are grouped into bursts, each closed after 250 ms without a
    // click. A burst of five or more clicks reveals the error-log controls; four do nothing.
    subscribe(source, {
      errorLogContainer.visibility = View.VISIBLE
    }, {
      // Errors in the click stream are only logged.
      errorLogUtils.writeErrorLog(it)
    })
  }

  override fun onPause() {
    // Saving before super.onPause stores the current switch states, including ones changed by
    // code, on every pause.
    saveSettings()
    super.onPause()
  }

  override fun onDestroy() {
    // The listeners are lambdas that capture this activity, so they are dropped before
    // destruction.
    fixedPhraseButton.setOnClickListener(null)
    useMigiueHeaderSwitch.setOnCheckedChangeListener(null)
    useDropboxSwitch.setOnCheckedChangeListener(null)
    backupButton.setOnClickListener(null)
    restoreButton.setOnClickListener(null)
    ossLicenseButton.setOnClickListener(null)
    showErrorLogButton.setOnClickListener(null)
    clearErrorLogButton.setOnClickListener(null)
    super.onDestroy()
  }

  fun subscribeBackupEvent() {
    // The backup observable is built once here and subscribed again for every StartBackupEvent.
    subscribeStartEvent({ event -> event is StartBackupEvent },
            BackupUtils.backupToDropbox(applicationContext, dropboxManager),
            R.string.backup_proceeding,
            R.string.backup_success,
            R.string.backup_failed)
  }

  fun subscribeRestoreEvent() {
    val context = applicationContext
    subscribeStartEvent({ event -> event is StartRestoreEvent },
            BackupUtils.restoreFromDropbox(context, dropboxManager),
            R.string.restore_proceeding,
            R.string.restore_success,
            R.string.restore_failed,
            {
              ResetLastFetchTimeAction(context).invoke()
              if (App.isDebug()) DatabaseUtils.debugPrintDatabaseSize(context)
            })
  }

  fun subscribeStartEvent(predicate: (Any?) -> Boolean, task: Observable<Boolean>,
                          @StringRes messageResId: Int, @StringRes successResId: Int, @StringRes failResId: Int,
                          action: (() -> Unit)? = null) {
    // Only bus events accepted by the predicate start the task. The progress bubble is shown on
    // the main thread, then the task runs on a new thread. The same task observable is subscribed
    // again for each event; an error it throws is logged and taken as a failed result, so it does
    // not end the subscription.
    val source = RxBus.asObservable()
            .filter { predicate(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .map {
              // The value of this map is ignored by the flatMap below; it only opens the bubble.
              val message = resources.getString(messageResId)
              bubble = BubbleProgressDialogFragment.newInstance(message)
              // The bubble is shown under the TAG defined by its own fragment class.
              bubble?.show(supportFragmentManager, BubbleProgressDialogFragment.TAG)
            }
            .observeOn(Schedulers.newThread())
            .flatMap { task.doOnError { errorLogUtils.writeErrorLog(it) }.onErrorReturn { false } }
    subscribe(source, {
      action?.invoke()
      // A false result means the task failed, so the failure message is shown.
      if (it) {
        showSnackBar(successResId)
      } else {
        showSnackBar(failResId)
      }
      // Clearing the field after dismissal lets the next event store its own bubble.
      bubble?.dismiss()
      bubble = null
    }, {
      // An error outside the task is logged and reported as a failure. The bubble is dismissed on
      // both paths so it never stays open.
      errorLogUtils.writeErrorLog(it)
      showSnackBar(failResId)
      bubble?.dismiss()
      bubble = null
    })
  }

  /**
   * 設定を保存する
   */
  fun saveSettings() {
    // Each stored flag is taken from the switch as it is now, so a switch turned off by a disable
    // helper is saved as off.
    val context = applicationContext
    SettingsUtils.setIsMigiueHeaderShown(context, useMigiueHeaderSwitch.isChecked)
    SettingsUtils.setIsMigiueHeaderDetailShown(context, showMigiueHeaderDetailSwitch.isChecked)
    SettingsUtils.setIsGifAnimeEnabled(context, gifAnimeSwitch.isChecked)
    SettingsUtils.setIsDropboxSyncUsed(context, useDropboxSwitch.isChecked)
    SettingsUtils.setIsAutoBackupUsed(context, autoBackupSwitch.isChecked)
  }

  /**
   * 右上ヘッダーの詳細表示に関する設定を有効にする
   */
  fun enableMigiueHeaderComponents() {
    // Restores the normal text colour and lets the detail switch be changed again.
    showMigiueHeaderDetailText.setTextColor(resources.getColor(R.color.primary_text))
    showMigiueHeaderDetailSwitch.isEnabled = true
  }

  /**
   * 右上ヘッダーの詳細表示に関する設定を無効にする
   */
  fun disableMigiueHeaderComponents() {
    showMigiueHeaderDetailText.setTextColor(resources.getColor(R.color.disabled_text))
    showMigiueHeaderDetailSwitch.isEnabled = false
    // Unchecking here means the detail setting is saved as off while the header is off.
    showMigiueHeaderDetailSwitch.isChecked = false
  }

  /**
   * Dropbox用のUI設定を有効にする
   */
  fun enableDropboxComponents() {
    // Auto-backup text returns to the primary colour and its description to the secondary colour.
    autoBackupText.setTextColor(resources.getColor(R.color.primary_text))
    autoBackupDescription.setTextColor(resources.getColor(R.color.secondary_text))
    autoBackupSwitch.isEnabled = true
    backupButton.isEnabled = true
    restoreButton.isEnabled = true
  }

  /**
   * Dropbox用のUI設定を無効にする
   */
  fun disableDropboxComponents() {
    val textColorDisabled = resources.getColor(R.color.disabled_text)
    autoBackupText.setTextColor(textColorDisabled)
    autoBackupDescription.setTextColor(textColorDisabled)
    // Unchecked before being disabled, so saveSettings stores auto backup as off whenever Dropbox
    // is off.
    autoBackupSwitch.isChecked = false
    autoBackupSwitch.isEnabled = false
    backupButton.isEnabled = false
    restoreButton.isEnabled = false
  }

  fun showSnackBar(@StringRes id: Int) {
    // Anchored to the root layout and shown for the long duration.
    Snackbar.make(rootLayout, id, Snackbar.LENGTH_LONG).show()
  }
}
