/*
 * Holds one stop of the trip summary sent from JavaScript: whether it is done, plus its label and
 * address.
 */
package hu.mitenia.futar.tripstatus

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class TripStatusStopRecord : Record {
  // Kész (teljesített) megálló-e.
  @Field
  var done: Boolean = false
    private set
  @Field
  val label: String = ""
  @Field
  val address: String = ""
}
