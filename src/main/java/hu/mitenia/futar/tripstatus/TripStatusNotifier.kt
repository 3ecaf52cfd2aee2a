package hu.mitenia.futar.tripstatus

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

// A fuvar-állapot értesítése: folyamat, megállók és élő visszaszámláló.
// A már kirajzolt értesítés csak akkor frissül, ha a megjelenített tartalom ténylegesen megváltozott.
class TripStatusNotifier(private val context: Context) {
  private val manager = NotificationManagerCompat.from(context)
  private val lock = Any()
  private var channelCreated = false
  private var shownContent: TripStatusContent? = null

  private val smallIcon: Int by lazy { resolveSmallIcon() }
  private val contentIntent: PendingIntent? by lazy { createContentIntent() }

  // A megadott kivonat megjelenítése. Ha az értesítés kitiltva / a tartalom nem változott, nem rajzol újra.
  // A zár a párhuzamos hívások ellen véd.
  fun show(status: TripStatusRecord) {
    synchronized(lock) {
      // Clearing the remembered content makes the next call post again once notifications are
      // re-enabled.
      if (!manager.areNotificationsEnabled()) {
        shownContent = null
        return
      }
      val content = TripStatusContent.from(status, System.currentTimeMillis())
      // Unchanged content is skipped only while it is still posted; one the user or system removed
      // is posted again.
      if (content == shownContent && isShowing()) {
        return
      }
      ensureChannel()
      try {
        manager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, build(content))
        // Csak sikeres kiírás után rögzítjük a tartalmat.
        shownContent = content
      } catch (e: RuntimeException) {
        // A kiírási hiba nem akaszthatja meg a hívót: csak naplózunk.
        Log.w(LOG_TAG, "Az állapotértesítés kiírása nem sikerült", e)
        // Cleared so the next call retries even with identical content.
        shownContent = null
      }
    }
  }

  // Az értesítés törlése.
  fun hide() {
    synchronized(lock) {
      manager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID)
      shownContent = null
    }
  }

  private fun build(content: TripStatusContent): Notification {
    val builder =
      NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(smallIcon)
        .setColor(ACCENT_COLOR)
        .setContentTitle(content.title)
        .setContentText(content.text)
        .setContentIntent(contentIntent)
        .setCategory(NotificationCompat.CATEGORY_STATUS)
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setPriority(NotificationCompat.PRIORITY_LOW)
        .setGroup(GROUP_KEY)
        .setOngoing(true)
        .setOnlyAlertOnce(true)
        .setSilent(true)
        .setShowWhen(false)
        .setRequestPromotedOngoing(true)

    // Élő visszaszámlálás a célidőpontig, visszafelé számoló chronométerrel.
    content.countdownTo?.let {
      // The chronometer counts down to this epoch-millisecond time, so the time display is
      // switched back on here.
      builder
        .setWhen(it)
        .setShowWhen(true)
        .setUsesChronometer(true)
        .setChronometerCountDown(true)
    }

    // An empty label still gives a non-null value here, because the record defaults to an empty
    // string.
    content.countdownLabel?.let { builder.setSubText(it) }
    if (content.bigText != null) {
      builder.setStyle(NotificationCompat.BigTextStyle().bigText(content.bigText))
    }
    // Rövid kritikus szöveg az állapotsávra.
    content.shortCriticalText?.let { builder.setShortCriticalText(it) }
    return builder.build()
  }

  private fun ensureChannel() {
    if (channelCreated) return
    val channel =
      NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
        .setName(CHANNEL_NAME)
        .setDescription(CHANNEL_DESCRIPTION)
        .setSound(null, null)
        .setVibrationEnabled(false)
        .setLightsEnabled(false)
        .setShowBadge(false)
        .build()
    manager.createNotificationChannel(channel)
    // Set only after creation returns, so creation is retried on each show until one succeeds.
    channelCreated = true
  }

  /**
   * Matches on both id and tag, as notify and cancel use the same pair.
   */
  private fun isShowing(): Boolean =
    manager.activeNotifications.any { it.id == NOTIFICATION_ID && it.tag == NOTIFICATION_TAG }

  /**
   * getIdentifier returns 0 for a missing name, so such names are skipped.
   */
  private fun resolveSmallIcon(): Int =
    SMALL_ICON_NAMES
      .asSequence()
      .map { context.resources.getIdentifier(it, "drawable", context.packageName) }
      .firstOrNull { it != 0 }
      ?: context.applicationInfo.icon

  private fun createContentIntent(): PendingIntent? {
    // Without a launch intent the notification gets no tap action.
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return null
    launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    // One request code with FLAG_UPDATE_CURRENT reuses a single PendingIntent; FLAG_IMMUTABLE
    // keeps senders from altering it.
    return PendingIntent.getActivity(
      context,
      NOTIFICATION_ID,
      launch,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  private companion object {
    // Saját értesítés-azonosító, tag és csatorna.
    const val NOTIFICATION_ID = 7402
    const val NOTIFICATION_TAG = "hu.mitenia.futar.tripStatus"
    const val GROUP_KEY = "hu.mitenia.futar.tripStatus"
    const val CHANNEL_ID = "trip-status"

    /**
     * Opaque ARGB; toInt keeps the bit pattern, giving a negative Int.
     */
    const val ACCENT_COLOR = 0xFF1564FF.toInt()

    const val LOG_TAG = "TripStatusNotification"

    const val CHANNEL_NAME = "Fuvar állapota"
    const val CHANNEL_DESCRIPTION = "A futár aktuális állapota és visszaszámlálása, a lezárási képernyőn is."

    // Az első létező drawable lesz a kis ikon, ha egyik sincs meg, az alkalmazás ikonja.
    val SMALL_ICON_NAMES =
      listOf(
        "ic_stat_onesignal_default",
        "location_foreground_service_icon"
      )
  }
}
