/*
 * Sends JSON requests to a set of HTTP functions over one shared OkHttp client and returns each
 * result as an RxJava Single. Every public call goes through the URL-based makeRequest, which adds
 * common headers and lets the caller add auth, content type and a POST body. Nothing runs until
 * the Single is subscribed, and the call then blocks a BackgroundExecutor thread. Phone auth takes
 * two steps: startPhoneAuth yields a sid, and verifyPhoneAuth trades that sid plus the user's code
 * for a token.
 */
package com.aldenix.core.network.api

import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.helper.AppSignatureHelper
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.model.User
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

object SimpleApi {

    /**
     * One client is shared by all requests; callTimeout caps each whole call at 10 seconds, and
     * readTimeout caps each wait for response data.
     */
    private val client = OkHttpClient.Builder()
        .callTimeout(10_000, TimeUnit.MILLISECONDS)
        .readTimeout(10_000, TimeUnit.MILLISECONDS)
        .build()

    // First app signature hash, sent with phone auth requests
    private val appHash by lazy {
        // Computed on first use; when no signature is found it is null, and Gson's default
        // settings then leave app_hash out of the body.
        AppSignatureHelper(AldenixBuddyApplication.getInstance()).getAppSignatures().firstOrNull()
    }

    /**
     * Built lazily because FirebaseApp must be initialized before its project id can be read.
     */
    // The setting aldenix.functions.url points the functions at another server (the local stand-in)
    private val baseUrl by lazy {
        // When set, the system property wins over the project-id URL; either way the value is
        // fixed after its first use.
        System.getProperty("aldenix.functions.url") ?: "https://us-central1-${FirebaseApp.getInstance().options.projectId}.cloudfunctions.net/app"
    }

    private fun makeRequest(
        request: Request
    ): Single<Response> =
        Single
            .fromCallable {
                // execute() returns a Response for any HTTP status, so only I/O failures and
                // timeouts fail the Single, and each map step decides success from the body.
                client.newCall(request).execute()
            }.subscribeOn(BackgroundExecutor.getScheduler())

    private fun makeRequest(
        url: String,
        callback: ((Request.Builder) -> Unit)? = null
    ): Single<Response> =
        Request.Builder().url(url)
            .addHeader("User-Agent", "Aldenix Android 2.22-prod(122)")
            .addHeader("Accept", "application/json")
            .apply {
                // Runs after the default headers, so callers add to them; without a post() call
                // the request stays a GET.
                callback?.invoke(this)
            }.build().let {
                makeRequest(it)
            }

    @JvmStatic
    fun getContacts(token: String, numbers: List<String>) =
        makeRequest("$baseUrl/getContacts") {
            it.addHeader("Authorization", "Bearer $token")
            it.addHeader("Content-Type", "application/json; charset=utf-8")
            // toRequestBody() encodes UTF-8 with no media type, which is why Content-Type is set
            // by hand; the numbers go out as a JSON array of strings.
            it.post(Gson().toJson(numbers).toRequestBody())
        }.map {
            val body = it.body?.string() ?: ""
            // Gson needs a reflective List<User> type because the generic argument is erased at
            // runtime.
            val type = TypeToken.getParameterized(List::class.java, User::class.java).type
            val res = Gson().fromJson<List<User>>(body, type)
            return@map res
        }

    @JvmStatic
    fun startPhoneAuth(phoneNumber: String, channel: String = "sms") =
        startPhoneAuth("", phoneNumber, channel)

    @JvmStatic
    fun startPhoneAuth(countryCode: String, phoneNumber: String, channel: String) =
        makeRequest("$baseUrl/startPhoneAuth") {
            it.addHeader("Content-Type", "application/json; charset=utf-8")
            it.post(
                Gson().toJson(
                    hashMapOf<String, Any?>(
                        "country_code" to countryCode,
                        "phone_number" to phoneNumber,
                        "app_hash" to appHash,
                        "channel" to channel
                    )
                ).toRequestBody()
            )
        }.map {
            val body = it.body?.string() ?: ""
            val json = JSONObject(body)
            // Only a string sid counts as success; otherwise AuthException carries the HTTP status
            // and the body's numeric code, or -1 when the code is absent. A body that is not JSON
            // throws JSONException instead.
            val sid = json.opt("sid") as? String
            sid ?: throw AuthException(it.code, json.optInt("code", -1))
        }

    @JvmStatic
    fun verifyPhoneAuth(sid: String, code: String) =
        makeRequest("$baseUrl/verifyPhoneAuth") {
            it.addHeader("Content-Type", "application/json; charset=utf-8")
            it.post(
                Gson().toJson(
                    hashMapOf<String, Any>(
                        "verification_sid" to sid,
                        "code" to code
                    )
                ).toRequestBody()
            )
        }.map {
            val body = it.body?.string() ?: ""
            val json = JSONObject(body)
            val token = json.opt("token") as? String
            // Follows the same rule as startPhoneAuth: a reply of status 400 with code 7 and no
            // token fails with AuthException(400, 7).
            token ?: throw AuthException(it.code, json.optInt("code", -1))
        }

    /**
     * status holds the HTTP status, and code holds the server's own error number or -1.
     */
    class AuthException(val status: Int, val code: Int): Exception()

}
