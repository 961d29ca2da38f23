// Stand-in for the Fast Android Networking library (com.androidnetworking): a JSON array answer.
package com.androidnetworking.interfaces

import com.androidnetworking.error.ANError

import org.json.JSONArray

interface JSONArrayRequestListener {
    fun onResponse(response: JSONArray?)

    fun onError(anError: ANError?)
}
