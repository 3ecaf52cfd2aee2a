// Stand-in for Expo's module API (expo.modules.kotlin.records): records and their conversion
// from JS values (objects as Map<String, Any?>, arrays as List, numbers as any Number).
package expo.modules.kotlin.records

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

interface Record

// A mező kulcsa a property neve; a hiányzó kulcs az alapértéket hagyja.
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field

// Egy JS érték átalakítása a megadott típusra.
fun convertJsValue(value: Any?, type: Type): Any? {
  val raw = (if (type is ParameterizedType) type.rawType else type) as Class<*>
  return when {
    value == null -> null
    Record::class.java.isAssignableFrom(raw) -> {
      val map = value as Map<*, *>
      val record = raw.getDeclaredConstructor().newInstance()
      for (field in raw.declaredFields.filter { it.isAnnotationPresent(Field::class.java) && map.containsKey(it.name) }) {
        field.isAccessible = true
        field.set(record, convertJsValue(map[field.name], field.genericType))
      }
      record
    }
    value is List<*> && type is ParameterizedType -> value.map { convertJsValue(it, type.actualTypeArguments[0]) }
    value is Number -> when (raw.kotlin.javaObjectType) {
      Long::class.javaObjectType -> value.toLong()
      Int::class.javaObjectType -> value.toInt()
      else -> value.toDouble()
    }
    else -> value
  }
}
