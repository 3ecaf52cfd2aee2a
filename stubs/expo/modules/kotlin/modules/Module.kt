// Stand-in for Expo's module API (expo.modules.kotlin.modules): the module base class and its
// definition, whose functions the host calls by name with a list of JS values.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.records.convertJsValue

abstract class Module {
  // A host állítja be.
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData
}

class ModuleDefinitionData {
  var name = ""
    private set
  val functions = mutableMapOf<String, (List<Any?>) -> Any?>()

  fun Name(name: String) {
    this.name = name
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = { body() }
  }

  inline fun <reified P0> Function(name: String, crossinline body: (P0) -> Any?) {
    // Only args[0] is converted and any extra arguments are ignored; Expo checks the argument
    // count and throws on a mismatch.
    functions[name] = { args -> body(convertJsValue(args[0], P0::class.java) as P0) }
  }

  fun call(function: String, args: List<Any?>): Any? = functions.getValue(function)(args)
}

fun ModuleDefinition(block: ModuleDefinitionData.() -> Unit) = ModuleDefinitionData().apply(block)
