/*
 * Runs the module under Robolectric the way the Expo host would. It reads the module class name
 * from expo-module.config.json, builds the module with an AppContext, then replays the JSON list
 * of calls in the file named by the calls system property. After each call it prints the first
 * notification held by the shadow NotificationManager, or notes that none is shown or that the
 * same Notification object is still there. addLauncherActivity registers a launcher activity so
 * the posted notification can get a tap target, and the unit tests reuse it.
 */
package hu.mitenia.futar.tripstatus.example

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.app.NotificationCompat
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import java.io.File
import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Példa host: azt teszi, amit az Expo-alkalmazás a modullal, és minden hívás után kiírja, mit mutat a rendszer.
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication()
    addLauncherActivity(app)
    val config = JSONObject(File("expo-module.config.json").readText()).getJSONObject("android")
    val moduleClass = config.getJSONArray("modules").getString(0)
    val module = Class.forName(moduleClass).getDeclaredConstructor().newInstance() as Module
    module.appContext = AppContext(app)
    val definition = module.definition()
    // Each call is a JSON array holding the function name followed by its arguments; jsValue turns
    // it into the Lists, Maps and nulls that the definition's call expects.
    val calls = jsValue(JSONArray(File(System.getProperty("calls")).readText())) as List<*>
    var last: Notification? = null
    for (call in calls.map { it as List<*> }) {
      definition.call(call[0] as String, call.drop(1))
      // Comparing by reference with last tells an unchanged notification from a repost, because a
      // skipped redraw leaves the very same object in the shadow manager.
      val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.firstOrNull()
      println("\n${definition.name}.${call[0]}()")
      println(if (shown == null) "  no notification" else if (shown === last) "  unchanged (not posted again)" else describe(shown))
      last = shown
    }
  }

  /**
   * when is printed as an instant only if the show-when flag is set; otherwise it prints "hidden".
   * Line breaks in the big text are indented so it stays under its label.
   */
  private fun describe(n: Notification) =
    n.extras.run {
      listOf(
        "channel" to n.channelId,
        "title" to getCharSequence(Notification.EXTRA_TITLE),
        "text" to getCharSequence(Notification.EXTRA_TEXT),
        "sub text" to getCharSequence(Notification.EXTRA_SUB_TEXT),
        "big text" to getCharSequence(Notification.EXTRA_BIG_TEXT)?.toString()?.replace("\n", "\n    "),
        "when" to if (getBoolean(Notification.EXTRA_SHOW_WHEN)) Instant.ofEpochMilli(n.`when`) else "hidden",
        "count-down" to getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN),
        "short critical text" to NotificationCompat.getShortCriticalText(n),
        "promoted request" to NotificationCompat.isRequestPromotedOngoing(n),
        "ongoing" to (n.flags and Notification.FLAG_ONGOING_EVENT != 0),
        "tap opens" to n.contentIntent?.let { shadowOf(it).savedIntent.component?.className }
      ).joinToString("\n") { (label, value) -> "  $label: $value" }
    }

  /**
   * JSONObject.NULL has to become Kotlin null, because convertJsValue would otherwise pass the
   * sentinel object unchanged into a record field.
   */
  private fun jsValue(json: Any?): Any? =
    when (json) {
      is JSONObject -> json.keys().asSequence().associateWith { jsValue(json.get(it)) }
      is JSONArray -> (0 until json.length()).map { jsValue(json.get(it)) }
      JSONObject.NULL -> null
      else -> json
    }
}

// Az alkalmazás indító activity-je, ahogy a valódi alkalmazásnak is van.
fun addLauncherActivity(context: Context) {
  // addActivityIfNotPresent lets the example host and each test call this without registering the
  // activity twice.
  val launcher = ComponentName(context, "hu.mitenia.futar.MainActivity")
  shadowOf(context.packageManager).apply {
    addActivityIfNotPresent(launcher)
    addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
  }
}
