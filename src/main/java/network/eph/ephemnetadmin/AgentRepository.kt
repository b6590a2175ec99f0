/*
 * Every change reads the whole stored list through list(), builds a new list and writes it back
 * through save(). Nothing is cached, so each call decodes the stored JSON again. An AgentEntry is
 * stored as an object with exactly five string fields, which list() and save() must keep in step.
 */
package network.eph.ephemnetadmin

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

// Encrypted local storage for saved node-agents. Everything lives under one key as a
// JSON array, kept in EncryptedSharedPreferences with an AES256-GCM master key.
class AgentRepository(context: Context) {

    /**
     * Built once per repository instance; the file name "agents_encrypted" must stay the same, or
     * agents saved earlier are no longer found.
     */
    private val prefs: SharedPreferences = run {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        EncryptedSharedPreferences.create(
            context,
            "agents_encrypted",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    fun list(): List<AgentEntry> {
        // With nothing stored yet, the list is empty, so first use needs no setup.
        val raw = prefs.getString(KEY_AGENTS, null) ?: return emptyList()
        val array = JSONArray(raw)
        // Entries come back in array order, which is insertion order because add appends; an
        // object missing any field makes getString throw.
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            AgentEntry(
                id = o.getString("id"),
                label = o.getString("label"),
                url = o.getString("url"),
                username = o.getString("username"),
                password = o.getString("password")
            )
        }
    }

    /**
     * Decodes the full list for each lookup and gives null when no entry has this id.
     */
    fun get(id: String): AgentEntry? = list().firstOrNull { it.id == id }

    fun add(label: String, url: String, username: String, password: String): AgentEntry {
        val entry = AgentEntry(
            id = UUID.randomUUID().toString(),
            label = label,
            url = url,
            username = username,
            password = password
        )
        // The new entry goes last, and its random UUID keeps ids distinct.
        save(list() + entry)
        return entry
    }

    fun update(id: String, label: String, url: String, username: String, password: String): AgentEntry {
        val updated = AgentEntry(id = id, label = label, url = url, username = username, password = password)
        // If no entry has this id, the stored list is left as it was, yet the built entry is still
        // returned.
        save(list().map { if (it.id == id) updated else it })
        return updated
    }

    fun remove(id: String) {
        // An unknown id leaves the list unchanged.
        save(list().filterNot { it.id == id })
    }

    private fun save(entries: List<AgentEntry>) {
        val array = JSONArray()
        for (entry in entries) {
            array.put(
                JSONObject().apply {
                    put("id", entry.id)
                    put("label", entry.label)
                    put("url", entry.url)
                    put("username", entry.username)
                    put("password", entry.password)
                }
            )
        }
        // apply() writes to disk in the background but updates the in-memory prefs at once, so the
        // next list() sees the change.
        prefs.edit().putString(KEY_AGENTS, array.toString()).apply()
    }

    companion object {
        private const val KEY_AGENTS = "agents"
    }
}
