// Stand-in for Expo's module API (expo.modules.kotlin.exception): the errors the module throws.
package expo.modules.kotlin.exception

class Exceptions {
  /**
   * Unlike Expo's CodedException-based class, this one carries no error code.
   */
  class ReactContextLost : RuntimeException("The React context has been lost")
}
