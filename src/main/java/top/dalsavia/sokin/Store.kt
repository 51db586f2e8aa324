package top.dalsavia.sokin

import android.content.Context

/** Small string store kept in the app's SharedPreferences. */
object Store {
    private val prefs by lazy { getAppContext().getSharedPreferences("sokin", Context.MODE_PRIVATE) }

    fun get(key: String): String? = prefs.getString(key, null)

    fun put(key: String, value: String) { prefs.edit().putString(key, value).commit() }
}
