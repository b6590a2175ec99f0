package network.eph.ephemnetadmin

import java.net.URI

/**
 * One stored agent: a user-chosen [label] plus the address and credentials
 * used to reach that agent.
 */
data class AgentEntry(
    val id: String,
    val label: String,
    val url: String,
    val username: String,
    val password: String,
) {
    /** The host part of [url] (e.g. `abc123.agents.example`), or null if it can't be parsed. */
    fun getHost(): String? = runCatching { URI(url).host }.getOrNull()
}
