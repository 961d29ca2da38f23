// Stand-in for the Fast Android Networking library (com.androidnetworking): request priority.
package com.androidnetworking.common

/**
 * Only LOW exists in this stub; the library also has MEDIUM, HIGH and IMMEDIATE.
 */
enum class Priority {
    LOW
}
