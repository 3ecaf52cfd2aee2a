/*
 * Bridges JavaScript to a single TripStatusNotifier: showTripStatus passes the converted record to
 * show, and hideTripStatus calls hide.
 */
package hu.mitenia.futar.tripstatus

import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

// Fuvar-állapot értesítés JS-híd: szinkron showTripStatus/hideTripStatus függvények.
class TripStatusNotificationModule : Module() {
  /**
   * Built on the first call. It throws ReactContextLost when there is no React context, and
   * because lazy retries after a failure, a later call can still succeed.
   */
  private val notifier by lazy {
    TripStatusNotifier(appContext.reactContext?.applicationContext ?: throw Exceptions.ReactContextLost())
  }

  override fun definition() = ModuleDefinition {
    Name("TripStatusNotification")

    Function("showTripStatus") { status: TripStatusRecord ->
      notifier.show(status)
    }

    Function("hideTripStatus") {
      notifier.hide()
    }
  }
}
