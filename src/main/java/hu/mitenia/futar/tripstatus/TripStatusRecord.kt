package hu.mitenia.futar.tripstatus

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

// A JS oldalról érkező fuvar-állapot kivonat.
class TripStatusRecord : Record {
  /**
   * Every field has a default, so a key missing on the JS side leaves that default.
   */
  @Field
  val stops: List<TripStatusStopRecord> = emptyList()
  @Field
  val phase: String = ""
  @Field
  val title: String = ""
  @Field
  val subtitle: String = ""

  // A visszaszámlálás célidőpontja. Double-ként jön (a JS-Number); hiányozhat (null).
  @Field
  var countdownTo: Double? = null
    /**
     * Only the record conversion writes it.
     */
    private set
  @Field
  val countdownLabel: String = ""
}
