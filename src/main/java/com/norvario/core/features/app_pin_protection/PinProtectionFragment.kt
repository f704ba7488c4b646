/*
 * Gates the app behind a sign-in screen that is styled from the app manifest. setupViews themes
 * the screen, wires the optional register and forgot-password links, and handles the login tap.
 * Each tap picks one of two paths from manifest.authType: Amplify Cognito sign-in, or a PIN check
 * POSTed to a remote API. Both paths end in loginSuccess, which runs the onSuccess delegate, or in
 * loginFailure, which restores the button so the user can try again. Build it through newInstance
 * so that onSuccess is set before any success can run.
 */
package com.norvario.core.features.app_pin_protection

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.amplifyframework.analytics.AnalyticsEvent
import com.amplifyframework.auth.AuthException
import com.amplifyframework.auth.result.AuthSignInResult
import com.amplifyframework.core.Amplify
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.features.push_3.Push3Handler
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.runners.ManifestActionRunner
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

class PinProtectionFragment : OCVFragment() {

    /**
     * Assigned only in newInstance. loginSuccess calls it, so a fragment built any other way
     * throws UninitializedPropertyAccessException when sign-in succeeds.
     */
    lateinit var onSuccess: Delegate
    private var successText = "Sign in successful."
    private var failureText = "Sign in unsuccessful, please check your credentials."
    private var pinID = ""
    /**
     * Recomputed on every login tap from manifest.authType. It controls whether the success and
     * failure paths record Amplify Analytics events.
     */
    private var cognito = false
    lateinit var myFragment: BaseFragment
    /**
     * Assigned in setupViews. The login tap hides this text and shows the spinner, and
     * loginFailure reverses that. Success leaves the spinner showing.
     */
    private lateinit var buttonText: TextView
    private lateinit var buttonLoad: ProgressBar

    override fun setLayoutID() {
        this.layoutID = R.layout.whole_app_pin_protection
    }

    override fun onViewInflated() {
        mAct.stopLoading()
        this.setupViews()
    }

    /**
     * Back finishes the whole hosting activity instead of leaving only this screen.
     */
    override fun onBackPressed(): Boolean {
        mAct.finish()
        return false
    }

    /**
     * Takes the PIN path. The username must be non-empty, but it is only passed on to the toasts
     * and analytics; the request body holds only the password and pinID.
     */
    private fun controlPanelSignIn(username: String?, password: String) {
        if (username != null && username != "") {
            // The body joins the password and the pin ID with a slash. For example, password
            // "1234" and pinID "abc" give "1234/abc".
            this.mAct.apiCoordinator.POST("https://api.pinservice.example/apps/pin/check/", "$password/$pinID", object : ReturnDelegate<String> {
                override fun receive(value: String?) {
                    // A null response, or one without the "PIN verified" marker, counts as
                    // rejected credentials and not as a network error. On success the PIN is
                    // cached under "login"/"pin" before onSuccess runs.
                    if (value != null && value.contains("PIN verified")) {
                        this@PinProtectionFragment.mAct.transactionCoordinator.cache("login", "pin", password)
                        this@PinProtectionFragment.loginSuccess(successText, username)
                    }
                    else {
                        this@PinProtectionFragment.loginFailure(failureText, username, false)
                    }
                }

                override fun error(error: String?) {
                    // error = true marks a connectivity problem, so loginFailure skips analytics
                    // and push deregistration.
                    this@PinProtectionFragment.loginFailure("Could not verify PIN. Please check your internet connection.", username, true)
                }
            })
        } else {
            // An empty or null username fails at once, with no request. It is treated as bad
            // credentials, so push channels are deregistered.
            this.loginFailure(failureText, username, false)
        }
    }

    /**
     * Takes the Cognito path. Values from setupViews come from toString() and are never null, so
     * empty strings go straight to Amplify.
     */
    private fun authenticateSignIn(username: String?, password: String?) {
        if (username != null && password != null) {
            try {
                Amplify.Auth.signIn(
                    username,
                    password,
                    { result: AuthSignInResult ->
                        Log.i("Amplify.Auth", if (result.isSignInComplete) "Sign in succeeded" else "Sign in not complete")

                        // A sign-in that needs further steps is reported as failed credentials,
                        // just like a wrong password.
                        if (result.isSignInComplete) {
                            this@PinProtectionFragment.loginSuccess(successText, username)
                        } else {
                            this@PinProtectionFragment.loginFailure(failureText, username, false)
                        }
                    },
                    { error: AuthException ->
                        Log.e("Amplify.Auth", "Sign in Error: $error")

                        this@PinProtectionFragment.loginFailure("There was an error with sign in, please check your internet connection and try again.", username, true)
                    }
                )
            } catch (e: Exception) {
                // Covers exceptions thrown while the sign-in call starts, as opposed to the error
                // callback. Both count as errors, not as rejected credentials.
                this.loginFailure("There was an issue setting up authentication, please try again later.", username, true)
                Log.e("Amplify.Auth", e.message)
            }
        } else {
            this.loginFailure(failureText, username, false)
        }
    }

    private fun loginSuccess(message: String?, username: String?) {
        mAct.displayToast(message)

        if (this.cognito) {
            val event = AnalyticsEvent.builder()
                .name("LoginSuccessful")
                .addProperty("username", username ?: "No User ID Provided")
                .build()
            Amplify.Analytics.recordEvent(event)
        }

        this.onSuccess.execute()
    }

    /**
     * error separates setup and connectivity problems (true) from rejected credentials (false).
     * Only rejected credentials record LoginFailure and deregister every push channel. The toast
     * and the button reset happen in both cases.
     */
    private fun loginFailure(message: String?, username: String?, error: Boolean) {
        mAct.displayToast(message)
        this.buttonText.visibility = View.VISIBLE
        this.buttonLoad.visibility = View.INVISIBLE

        if (!error) {
            if (this.cognito) {
                val event = AnalyticsEvent.builder()
                    .name("LoginFailure")
                    .addProperty("username", username ?: "No User ID Provided")
                    .build()
                Amplify.Analytics.recordEvent(event)
            }

            try {
                // Any exception here is printed and swallowed, so a deregistration failure cannot
                // undo the button reset above.
                Push3Handler.deregisterAllChannels(mAct)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setupViews() {
        val loginText = this.findViewById<TextView>(R.id.login_text)
        val usernameEdit = this.findViewById<EditText>(R.id.edit_username)
        val passwordEdit = this.findViewById<EditText>(R.id.edit_password)
        val loginColorLayout = this.findViewById<ConstraintLayout>(R.id.button_login_color)
        val pinLogo = this.findViewById<ImageView>(R.id.pin_logo)
        val loginButton = this.findViewById<CardView>(R.id.button_login_card)
        this.buttonText = loginButton.findViewById<View>(R.id.button_login_text) as TextView
        this.buttonLoad = loginButton.findViewById<View>(R.id.button_login_spinner) as ProgressBar
        // The hosting activity must be a ManifestActivity, or this cast throws.
        val manifest = (this.mAct as ManifestActivity).manifest
        // A "pinID" String argument is required. If it is missing, the cast of null to String
        // throws.
        this.pinID = this.arguments["pinID"] as String

        // A null or empty loginLogo falls back to the bundled splash drawable.
        if (manifest.loginLogo != null && manifest.loginLogo != "") {
            Glide.with(mAct).load(manifest.loginLogo).into(pinLogo)
        } else {
            Glide.with(mAct).load(this.resources.getDrawable(R.drawable.splashImage)).into(pinLogo)
        }

        // primaryHex must be a format Color.parseColor accepts, such as "#RRGGBB"; otherwise it
        // throws IllegalArgumentException.
        loginText.setBackgroundColor(Color.parseColor(manifest.primaryHex))
        loginColorLayout.setBackgroundColor(Color.parseColor(manifest.primaryHex))

        if (manifest.usernameText != null && manifest.usernameText != "") {
            usernameEdit.hint = manifest.usernameText
        }

        if (manifest.passwordText != null && manifest.passwordText != "") {
            passwordEdit.hint = manifest.passwordText
        }

        // The register card is made visible only when a non-empty featureID is configured. The
        // feature is looked up in manifest.features each time the card is clicked, not once during
        // setup.
        if (manifest.registerButton != null) {
            val registerCard = this.findViewById<CardView>(R.id.button_register_card)

            if (manifest.registerButton.buttonText != null && manifest.registerButton.buttonText != "") {
                (registerCard.findViewById<View>(R.id.button_register_text) as TextView).text = manifest.registerButton.buttonText
            }

            if (manifest.registerButton.featureID != null && manifest.registerButton.featureID != "") {
                registerCard.setOnClickListener { v: View? ->
                    val feature = manifest.features[manifest.registerButton.featureID]
                    ManifestActionRunner.getInstance(this.mAct).runFeature(manifest, feature, null)
                }
                registerCard.visibility = View.VISIBLE
            }
        }

        // Works like the register card: the link is shown only when it has a non-empty target
        // feature.
        if (manifest.forgotPasswordButton != null) {
            val forgotView = this.findViewById<TextView>(R.id.forgot_password)

            if (manifest.forgotPasswordButton.buttonText != null && manifest.forgotPasswordButton.buttonText != "") {
                forgotView.text = manifest.forgotPasswordButton.buttonText
            }

            if (manifest.forgotPasswordButton.featureID != null && manifest.forgotPasswordButton.featureID != "") {
                forgotView.setOnClickListener { v: View? ->
                    val feature = manifest.features[manifest.forgotPasswordButton.featureID]
                    ManifestActionRunner.getInstance(this.mAct).runFeature(manifest, feature, null)
                }
                forgotView.visibility = View.VISIBLE
            }
        }

        // Each tap hides the keyboard, swaps the label for the spinner, reads both fields and
        // dispatches to one of the two sign-in paths.
        loginButton.setOnClickListener { view: View? ->
            this.mAct.hideKeyboard()

            this.buttonText.visibility = View.INVISIBLE
            this.buttonLoad.visibility = View.VISIBLE

            val password = passwordEdit.text.toString()
            val username = usernameEdit.text.toString()

            // Only the exact value "cognito" selects Amplify. A null or any other value uses the
            // PIN check.
            this.cognito = manifest.authType != null && manifest.authType == "cognito"

            if (this.cognito) {
                // Analytics is enabled before sign-in, so the LoginSuccessful and LoginFailure
                // events recorded afterward are not dropped.
                Amplify.Analytics.enable()
                authenticateSignIn(username, password)
            } else {
                this.controlPanelSignIn(username, password)
            }
        }
    }

    /**
     * Intentionally left empty, because every click handler is attached directly in setupViews.
     */
    override fun onClick(v: View?) {}

    companion object {
        /**
         * Stores args in the Bundle under "args", turns off the toolbar, sets the success delegate
         * and points myFragment at the new instance.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, mAct: CoordinatorActivity, onSuccess: Delegate): BaseFragment {
            val fragment: BaseFragment = PinProtectionFragment()
            fragment.setCoordinatorAct(mAct)
            val bun = Bundle()
            bun.putSerializable("args", args)
            fragment.setArguments(bun)
            fragment.usesToolbar = false
            val pinFragment = fragment as PinProtectionFragment
            pinFragment.onSuccess = onSuccess
            pinFragment.myFragment = pinFragment
            return fragment
        }
    }
}
