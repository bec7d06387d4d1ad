/*
 * Starts the app. With a stored token it goes straight to MainActivity; otherwise it shows a form,
 * posts the credentials to the login endpoint, saves the returned token and user in TokenStore and
 * then opens MainActivity. Errors, whether from the local check or the server, appear in
 * inputError.
 */
package com.fenralin.absensi.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenralin.absensi.MainActivity
import com.fenralin.absensi.data.ApiProvider
import com.fenralin.absensi.data.LoginRequest
import com.fenralin.absensi.data.TokenStore
import com.fenralin.absensi.databinding.ActivityLoginBinding
import kotlinx.coroutines.launch

/** The launcher: signs in, or goes straight on while a session is stored. */
class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the token's presence is checked, not whether the server still accepts it.
        if (TokenStore.token(this) != null) {
            openMain()
            return
        }
        // The binding is set up only on this path, which is the only one where login() and
        // showError can run.
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnLogin.setOnClickListener { login() }
    }

    private fun login() {
        // The email is trimmed but the password is sent exactly as typed.
        val email = binding.email.text.toString().trim()
        val password = binding.password.text.toString()
        if (email.isEmpty() || password.isEmpty()) {
            showError("Email dan kata sandi wajib diisi.")
            return
        }
        binding.inputError.visibility = View.GONE
        binding.progress.visibility = View.VISIBLE
        // The button stays disabled while the call runs, so a second tap cannot send a second
        // login.
        binding.btnLogin.isEnabled = false
        lifecycleScope.launch {
            try {
                val result = ApiProvider.get(this@LoginActivity).login(LoginRequest(email, password))
                // The session is saved before MainActivity starts, so its first requests carry the
                // token through ApiProvider's interceptor.
                TokenStore.save(this@LoginActivity, result.token, result.user)
                openMain()
            } catch (e: Exception) {
                showError(ApiProvider.friendlyError(this@LoginActivity, e))
            } finally {
                binding.progress.visibility = View.GONE
                binding.btnLogin.isEnabled = true
            }
        }
    }

    private fun showError(text: String) {
        binding.inputError.text = text
        binding.inputError.visibility = View.VISIBLE
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the login screen from the back stack.
        finish()
    }
}
