package com.fenralin.absensi.data

import android.content.Context
import com.google.gson.Gson

/** The signed-in session: the server's token and the user, kept in SharedPreferences. */
object TokenStore {
    private const val KEY_TOKEN = "token"
    private const val KEY_USER = "user"

    private fun prefs(ctx: Context) = ctx.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun token(ctx: Context): String? = prefs(ctx).getString(KEY_TOKEN, null)

    /** The user as plain Gson wrote it, the way ProfileFragment reads it back. */
    fun userJson(ctx: Context): String? = prefs(ctx).getString(KEY_USER, null)

    fun save(ctx: Context, token: String, user: UserDto) {
        prefs(ctx).edit().putString(KEY_TOKEN, token).putString(KEY_USER, Gson().toJson(user)).apply()
    }

    fun clear(ctx: Context) {
        prefs(ctx).edit().clear().apply()
    }
}
