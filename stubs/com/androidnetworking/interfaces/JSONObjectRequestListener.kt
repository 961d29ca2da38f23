// Stand-in for the Fast Android Networking library (com.androidnetworking): a JSON object answer.
package com.androidnetworking.interfaces

import com.androidnetworking.error.ANError

import org.json.JSONObject

interface JSONObjectRequestListener {
    fun onResponse(response: JSONObject?)

    fun onError(anError: ANError?)
}
