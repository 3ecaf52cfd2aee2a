/*
 * Calls TripStatusNotificationModule through its definition, by function name and with Map
 * arguments as the host does, and checks what Robolectric's shadow NotificationManager then holds.
 * Each test runs on a fresh application, so posted notifications, channels and the enabled switch
 * start clean. js is built once per test instance from that application, and show and shown wrap
 * the call and the lookup that the checks share.
 */
package hu.mitenia.futar.tripstatus

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.Exceptions
import hu.mitenia.futar.tripstatus.example.addLauncherActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// A modul úgy, ahogy a host hívja: név szerint, JS objektumokkal.
@RunWith(RobolectricTestRunner::class)
class TripStatusNotificationModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val manager = app.getSystemService(NotificationManager::class.java)!!
  /**
   * Ten minutes ahead, so from() keeps the countdown; the same value is later compared with when.
   */
  private val countdownTo = System.currentTimeMillis() + 600_000
  /**
   * The second stop has neither done nor label, so it renders as an open circle followed by the
   * address alone.
   */
  private val status = mapOf(
    "title" to "Úton", "subtitle" to "Még 2", "phase" to "Felvétel", "countdownTo" to countdownTo, "countdownLabel" to "Érkezés",
    "stops" to listOf(mapOf("done" to true, "label" to "Raktár", "address" to "Váci út 1."), mapOf("address" to "Fő utca 2."))
  )

  /**
   * Passing a null context lets lostReactContextThrows reach the module's check for a missing
   * context.
   */
  private fun module(context: Context? = app) = TripStatusNotificationModule().apply { appContext = AppContext(context) }.definition()

  private val js = module()

  private fun show(status: Map<String, Any?>) = js.call("showTripStatus", listOf(status))

  /**
   * This gives null when more than one notification is posted, so a duplicate post also fails the
   * checks.
   */
  private fun shown() = shadowOf(manager).allNotifications.singleOrNull()

  private fun Notification.extra(key: String) = extras.getCharSequence(key)?.toString()

  @Test
  fun showPostsTheStatus() {
    show(status)
    val n = shown()!!
    assertEquals("Úton", n.extra(Notification.EXTRA_TITLE))
    assertEquals("Még 2", n.extra(Notification.EXTRA_TEXT))
    assertEquals("Még 2\n✓ Raktár – Váci út 1.\n○ Fő utca 2.", n.extra(Notification.EXTRA_BIG_TEXT))
    // The countdown label is shown as the sub text.
    assertEquals("Érkezés", n.extra(Notification.EXTRA_SUB_TEXT))
    assertEquals(countdownTo, n.`when`)
    assertTrue(n.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER))
    assertTrue(n.extras.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN))
    assertEquals("Felvétel", NotificationCompat.getShortCriticalText(n))
    assertTrue(NotificationCompat.isRequestPromotedOngoing(n))
    assertTrue(n.flags and Notification.FLAG_ONGOING_EVENT != 0)
    assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(n.channelId).importance)
    assertEquals("trip-status", n.channelId)
  }

  @Test
  fun hideRemovesTheStatus() {
    show(status)
    js.call("hideTripStatus", emptyList())
    assertNull(shown())
  }

  @Test
  fun redrawsOnlyChangedOrRemovedContent() {
    show(status)
    val first = shown()
    show(status)
    // The same object means the equal content was not posted again.
    assertSame(first, shown())
    // A felhasználó törölte: ugyanaz a tartalom újra kiíródik.
    manager.cancelAll()
    // Equal content is posted again here, because after cancelAll nothing is shown.
    show(status)
    assertNotNull(shown())
    show(status + ("title" to "Átadás"))
    assertEquals("Átadás", shown()!!.extra(Notification.EXTRA_TITLE))
  }

  @Test
  fun postsNothingWhileNotificationsAreOff() {
    shadowOf(manager).setNotificationsEnabled(false)
    show(status)
    assertNull(shown())
    shadowOf(manager).setNotificationsEnabled(true)
    // The same status posts now, so the call made while notifications were off left nothing that
    // would suppress it.
    show(status)
    assertEquals("Úton", shown()!!.extra(Notification.EXTRA_TITLE))
  }

  @Test
  fun lostReactContextThrows() {
    assertThrows(Exceptions.ReactContextLost::class.java) { module(null).call("hideTripStatus", emptyList()) }
  }

  @Test
  fun pastCountdownAndAbsentKeysShowNoExtras() {
    // countdownTo 1000 is long past, so both the countdown and its label are dropped. With no
    // phase, no stops and no launcher activity, the remaining extras and the tap intent stay
    // empty.
    show(mapOf("title" to "Úton", "countdownTo" to 1000, "countdownLabel" to "Érkezés"))
    val n = shown()!!
    assertFalse(n.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER))
    assertNull(n.extra(Notification.EXTRA_SUB_TEXT))
    assertNull(n.extra(Notification.EXTRA_BIG_TEXT))
    assertNull(NotificationCompat.getShortCriticalText(n))
    assertNull(n.contentIntent)
  }

  @Test
  fun tapOpensTheLaunchActivity() {
    addLauncherActivity(app)
    show(status)
    assertEquals("hu.mitenia.futar.MainActivity", shadowOf(shown()!!.contentIntent).savedIntent.component!!.className)
  }
}
