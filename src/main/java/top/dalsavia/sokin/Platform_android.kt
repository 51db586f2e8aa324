/*
 * Stores the application context and builds the OkHttp-backed Ktor client with a fixed user agent
 * and millisecond timeouts.
 */
package top.dalsavia.sokin

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent

private lateinit var appContext: Context

fun getAppContext(): Context = appContext

/**
 * Must run before getAppContext, since reading the unset lateinit throws.
 */
fun initAndroid(ctx: Context) { appContext = ctx.applicationContext }

fun createHttpClient(): HttpClient = HttpClient(OkHttp) {
    install(UserAgent) { agent = "SokinSound/1.0 (Android)" }
    install(HttpTimeout) { requestTimeoutMillis = 20_000; connectTimeoutMillis = 12_000; socketTimeoutMillis = 20_000 }
}
