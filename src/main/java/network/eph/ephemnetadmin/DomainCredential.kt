package network.eph.ephemnetadmin

// One domain saved on this device: its name and the owner token that goes with it.
data class DomainCredential(
    val id: String,
    val domain: String,
    val ownerToken: String
)
