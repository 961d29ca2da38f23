// Stand-in for the Fast Android Networking library (com.androidnetworking), which no registry
// serves: the calls this app makes, a GET through OkHttp whose JSON answer reaches the listener on
// the main thread.
package com.androidnetworking

import android.os.Handler
import android.os.Looper

import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

object AndroidNetworking {
    private val client = OkHttpClient()

    fun get(url: String): GetRequestBuilder {
        return GetRequestBuilder(url)
    }

    class GetRequestBuilder(private val url: String) {
        /**
         * This stub ignores the tag, so a request cannot be cancelled by it; the library keeps
         * tags for cancelling.
         */
        fun setTag(tag: Any): GetRequestBuilder {
            return this
        }

        /**
         * This stub ignores priority, while the library uses it to order queued requests.
         */
        fun setPriority(priority: Priority): GetRequestBuilder {
            return this
        }

        fun build(): ANRequest {
            return ANRequest(url)
        }
    }

    class ANRequest(private val url: String) {
        fun getAsJSONArray(listener: JSONArrayRequestListener) {
            get({ JSONArray(it) }, { listener.onResponse(it) }, { listener.onError(it) })
        }

        fun getAsJSONObject(listener: JSONObjectRequestListener) {
            get({ JSONObject(it) }, { listener.onResponse(it) }, { listener.onError(it) })
        }

        /**
         * Fetches and parses off the main thread; an unreachable server, an error status or a body
         * that does not parse reaches onError.
         */
        private fun <T> get(parse: (String) -> T, onResponse: (T) -> Unit, onError: (ANError) -> Unit) {
            val main = Handler(Looper.getMainLooper())
            client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    main.post { onError(ANError(e)) }
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        val body = response.use { it.body()!!.string() }
                        if (!response.isSuccessful) {
                            throw ANError("HTTP " + response.code() + ": " + body)
                        }
                        val result = parse(body)
                        main.post { onResponse(result) }
                    } catch (e: Exception) {
                        main.post { onError(e as? ANError ?: ANError(e)) }
                    }
                }
            })
        }
    }
}
