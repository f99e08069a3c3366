// Stand-in for the AmneziaWG tunnel library's Config (org.amnezia.awg), which no registry here
// serves: a small parser of the wg-quick style text the server sends.
package org.amnezia.awg.config

import java.io.InputStream

class Config private constructor(
    val interfaceValues: Map<String, String>,
    val peers: List<Map<String, String>>,
) {
    companion object {
        /**
         * Reads [Interface] and [Peer] sections of `Key = Value` lines; # starts a comment. Throws
         * on any other line, on a key with an empty value, and without an [Interface] PrivateKey or
         * a [Peer] PublicKey.
         */
        fun parse(stream: InputStream): Config {
            var iface: MutableMap<String, String>? = null
            val peers = mutableListOf<MutableMap<String, String>>()
            var current: MutableMap<String, String>? = null
            stream.bufferedReader().readLines().forEachIndexed { index, raw ->
                val line = raw.substringBefore('#').trim()
                if (line.isEmpty()) return@forEachIndexed
                when {
                    line.equals("[Interface]", ignoreCase = true) -> {
                        require(iface == null) { "Line ${index + 1}: a second [Interface]" }
                        current = mutableMapOf<String, String>().also { iface = it }
                    }
                    line.equals("[Peer]", ignoreCase = true) ->
                        current = mutableMapOf<String, String>().also { peers.add(it) }
                    else -> {
                        val section = requireNotNull(current) { "Line ${index + 1}: outside a section" }
                        val key = line.substringBefore('=', "").trim()
                        val value = line.substringAfter('=', "").trim()
                        // This stub stores any key without checking it. The library rejects
                        // unknown attributes, and its parse throws BadConfigException where this
                        // throws IllegalArgumentException.
                        require(key.isNotEmpty() && '=' in line) { "Line ${index + 1}: not a Key = Value line" }
                        require(value.isNotEmpty()) { "Line ${index + 1}: $key has no value" }
                        section[key] = value
                    }
                }
            }
            val found = requireNotNull(iface) { "No [Interface] section" }
            require(!found["PrivateKey"].isNullOrEmpty()) { "[Interface] has no PrivateKey" }
            require(peers.isNotEmpty() && peers.all { !it["PublicKey"].isNullOrEmpty() }) {
                "A [Peer] with a PublicKey is required"
            }
            return Config(found, peers)
        }
    }
}
