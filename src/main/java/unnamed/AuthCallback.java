package unnamed;

import android.hardware.biometrics.BiometricPrompt;

import com.galvatra.kids.MainActivity;

/** Answers biometricUnlock once: true on success, false on an error; a failed try keeps the prompt open. */
public final class AuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final MainActivity activity;
    public final MethodResult result;
    private boolean answered;

    public AuthCallback(MainActivity activity, MethodResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
        answer(true);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        answer(false);
    }

    private void answer(boolean ok) {
        if (answered) return;
        answered = true;
        result.success(ok);
    }
}
