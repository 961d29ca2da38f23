// Stand-in for the Fast Android Networking library (com.androidnetworking): a failed request.
package com.androidnetworking.error

/**
 * Unlike the library's ANError, this stub keeps no error code, body or detail.
 */
class ANError : Exception {
    constructor(message: String) : super(message)

    constructor(cause: Throwable) : super(cause)
}
