/*
 * Builds one shared Retrofit client for ApiService on first use and turns failed calls into
 * user-facing text. Every request passes through an interceptor that asks for JSON and, when
 * TokenStore holds a token, adds it as a Bearer Authorization header. get must run before any
 * call, since it sets the context that the lazy builder and the interceptor read.
 */
package com.fenralin.absensi.data

import android.content.Context
import com.fenralin.absensi.R
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.io.IOException
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiProvider {

    /** The context whose stored token goes with each request. */
    private lateinit var appContext: Context

    private val api: ApiService by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder().header("Accept", "application/json")
                // The token is read on each request, so signing in or clearing the session takes
                // effect without rebuilding the client.
                TokenStore.token(appContext)?.let { request.header("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }
            .build()
        // The snake_case policy maps a field such as employeeCode to employee_code in both
        // directions.
        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
        Retrofit.Builder()
            .baseUrl(appContext.getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }

    fun get(ctx: Context): ApiService {
        appContext = ctx.applicationContext
        return api
    }

    /** The text a screen shows for a failed call. */
    fun friendlyError(ctx: Context, e: Throwable): String = when (e) {
        is HttpException -> runCatching {
            // A missing body, non-JSON text or a missing message field throws inside runCatching,
            // so the generic text with the HTTP code is used instead.
            JsonParser.parseString(e.response()?.errorBody()?.string()).asJsonObject["message"].asString
        }.getOrNull() ?: "Terjadi kesalahan pada server (${e.code()})."
        is IOException -> "Tidak dapat terhubung ke server. Periksa koneksi internetmu, lalu coba lagi."
        else -> e.message ?: "Terjadi kesalahan."
    }
}
