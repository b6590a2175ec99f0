/*
 * Collects a domain and owner token and saves them through DomainRepository, either as a new
 * credential or as an update to an existing one. When started with a domain id that the repository
 * can resolve, the form is prefilled, the screen is retitled and the button is relabelled;
 * otherwise it starts blank as an add screen. Saving trims both fields and shows an inline error
 * while keeping the screen open if either is empty. Otherwise it writes to the repository and
 * closes.
 */
package network.eph.ephemnetadmin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Add-or-edit screen for a stored domain + owner token, mirroring
 * [AddAgentActivity]'s shared add/edit approach.
 */
class AddDomainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_domain)

        val repository = DomainRepository(this)

        val editingId = intent.getStringExtra(EXTRA_DOMAIN_ID)
        // If the extra is absent or repository.get finds nothing for it, this is null and the
        // screen falls back to adding a new credential.
        val editingCredential = editingId?.let { repository.get(it) }

        val domainInput = findViewById<EditText>(R.id.input_domain)
        val tokenInput = findViewById<EditText>(R.id.input_owner_token)
        val errorText = findViewById<TextView>(R.id.error_message)
        val saveButton = findViewById<Button>(R.id.save_button)

        if (editingCredential != null) {
            title = getString(R.string.edit_domain_title)
            domainInput.setText(editingCredential.domain)
            tokenInput.setText(editingCredential.ownerToken)
            saveButton.setText(R.string.action_update)
        }

        saveButton.setOnClickListener {
            val domain = domainInput.text.toString().trim()
            // The token is trimmed as well, so leading or trailing spaces typed here are never
            // stored.
            val ownerToken = tokenInput.text.toString().trim()

            if (domain.isEmpty() || ownerToken.isEmpty()) {
                errorText.text = getString(R.string.error_missing_domain_fields)
                errorText.visibility = android.view.View.VISIBLE
                return@setOnClickListener
            }

            // The id captured in onCreate is reused, so the update always targets the credential
            // that was loaded when the screen opened.
            if (editingCredential != null) {
                repository.update(editingCredential.id, domain, ownerToken)
            } else {
                repository.add(domain, ownerToken)
            }
            finish()
        }
    }

    companion object {
        /**
         * onCreate reads this key and editIntent writes it, so both must use the same name.
         */
        private const val EXTRA_DOMAIN_ID = "domain_id"

        /** Intent for adding a brand-new domain credential. */
        fun addIntent(context: Context): Intent =
            Intent(context, AddDomainActivity::class.java)

        /** Intent for editing the domain credential with the given [domainId]. */
        fun editIntent(context: Context, domainId: String): Intent =
            Intent(context, AddDomainActivity::class.java)
                .putExtra(EXTRA_DOMAIN_ID, domainId)
    }
}
