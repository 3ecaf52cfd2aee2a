/*
 * Builds the notification's fields from a TripStatusRecord at a given moment, and now decides
 * whether the countdown survives, so the same record can give different content as time passes.
 */
package hu.mitenia.futar.tripstatus

// Az értesítésben megjelenő tartalom; az egyenlőség alapján marad el a változatlan újrarajzolás.
data class TripStatusContent(
  val title: String,
  val text: String,
  val bigText: String?,
  val countdownTo: Long?,
  val countdownLabel: String?,
  val shortCriticalText: String?
) {
  companion object {
    fun from(status: TripStatusRecord, now: Long): TripStatusContent {
      // Csak a jövőbeli célidőpont ad visszaszámlálást.
      val countdownTo = status.countdownTo?.toLong()?.takeIf { it > now }
      // Example: subtitle "Még 2" with stops (done, Raktár, Váci út 1.) and (Fő utca 2.) gives
      // "Még 2\n✓ Raktár – Váci út 1.\n○ Fő utca 2.". An empty label or address is dropped
      // together with its dash, and an empty stop list gives null.
      val bigText =
        status.stops.takeIf { it.isNotEmpty() }?.let { stops ->
          val lines = stops.map { stop ->
            (if (stop.done) "✓ " else "○ ") +
              listOf(stop.label, stop.address).filter { it.isNotEmpty() }.joinToString(" – ")
          }
          (listOf(status.subtitle).filter { it.isNotEmpty() } + lines).joinToString("\n")
        }
      // The label goes away together with the countdown, and an empty phase becomes null, so no
      // short critical text is set.
      val label = status.countdownLabel.takeIf { countdownTo != null }
      return TripStatusContent(status.title, status.subtitle, bigText, countdownTo, label, status.phase.ifEmpty { null })
    }
  }
}
