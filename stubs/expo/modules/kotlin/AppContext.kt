// Stand-in for Expo's module API (expo.modules.kotlin): the host hands the module this context.
package expo.modules.kotlin

import android.content.Context

class AppContext(val reactContext: Context?)
