// Stand-in for the AmneziaWG tunnel library's Tunnel (org.amnezia.awg), which no registry here
// serves: only the members the app calls.
package org.amnezia.awg.backend

interface Tunnel {
    enum class State { DOWN, TOGGLE, UP }

    fun getName(): String

    fun onStateChange(newState: State)
}
