/*
 * Routing screen: it shows the splash layout, then opens MainActivity if the session manager
 * reports a logged-in user, or LoginActivity otherwise.
 */
package com.example.controlacceso.presenter.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.controlacceso.R
import com.example.controlacceso.util.SessionManager
import org.koin.android.ext.android.inject

class Splash : AppCompatActivity() {

    val sessionManager: SessionManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        if (sessionManager.isUserLoggedIn()) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        // Removes the splash from the back stack, so pressing Back on the next screen does not
        // return here.
        finish()
    }
}
