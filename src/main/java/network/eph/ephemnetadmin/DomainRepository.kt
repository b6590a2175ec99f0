/*
 * Keeps domain credentials as one JSON array string in an encrypted SharedPreferences file and
 * rewrites the whole array on each change. Every mutation reads the full list through list,
 * transforms it in memory and writes it back through save, so no copy is cached between calls.
 * toOwnerwebStorageJSON builds a reduced array from the same list for the WebView.
 */
package network.eph.ephemnetadmin

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

class DomainRepository(context: Context) {

    companion object {
        private const val KEY_DOMAINS = "domains"
    }

    /**
     * Preference keys are encrypted with deterministic AES256-SIV, so the same key name always
     * maps to the same stored entry; values use AES256-GCM.
     */
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "domains_encrypted",
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    fun list(): List<DomainCredential> {
        // When nothing has been stored yet, this yields an empty list without parsing anything.
        val json = prefs.getString(KEY_DOMAINS, null) ?: return emptyList()
        val arr = JSONArray(json)
        return (0 until arr.length()).map { i ->
            val obj = arr.getJSONObject(i)
            DomainCredential(obj.getString("id"), obj.getString("domain"), obj.getString("owner_token"))
        }
    }

    fun get(id: String): DomainCredential? = list().find { it.id == id }

    /**
     * The id is a random UUID string, so two entries for the same domain stay distinct.
     */
    fun add(domain: String, ownerToken: String): DomainCredential {
        val entry = DomainCredential(UUID.randomUUID().toString(), domain, ownerToken)
        save(list() + entry)
        return entry
    }

    fun update(id: String, domain: String, ownerToken: String): DomainCredential {
        val entry = DomainCredential(id, domain, ownerToken)
        // If no entry has this id, the list is saved unchanged, but the new entry is still
        // returned.
        save(list().map { if (it.id == id) entry else it })
        return entry
    }

    fun remove(id: String) {
        save(list().filter { it.id != id })
    }

    private fun save(entries: List<DomainCredential>) {
        val arr = JSONArray()
        entries.forEach { entry ->
            arr.put(JSONObject().apply {
                put("id", entry.id)
                put("domain", entry.domain)
                put("owner_token", entry.ownerToken)
            })
        }
        // apply writes to disk in the background while the in-memory value changes at once, so a
        // list call straight after this already sees the new array.
        prefs.edit().putString(KEY_DOMAINS, arr.toString()).apply()
    }

    // Returns a JSON string for injection into
    // localStorage["ephemnet-owner-domains"] in the WebView, with
    // `domain` and `token` keys only.
    fun toOwnerwebStorageJSON(): String {
        val arr = JSONArray()
        list().forEach { entry ->
            arr.put(JSONObject().apply {
                put("domain", entry.domain)
                put("token", entry.ownerToken)
            })
        }
        return arr.toString()
    }
}
