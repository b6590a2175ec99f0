/*
 * Launcher screen that shows the splash screen and offers two buttons, one opening the agent list
 * and one opening the domain list.
 */
package network.eph.ephemnetadmin

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen must precede super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Each button starts its screen as a new activity, leaving this one in the back stack.
        findViewById<Button>(R.id.open_agents_button).setOnClickListener {
            startActivity(Intent(this, AgentListActivity::class.java))
        }

        findViewById<Button>(R.id.open_domains_button).setOnClickListener {
            startActivity(Intent(this, DomainListActivity::class.java))
        }
    }
}
