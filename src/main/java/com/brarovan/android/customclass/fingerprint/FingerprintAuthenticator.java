/*
 * Runs a single fingerprint scan through FingerprintManager and shows its progress on a SwirlView
 * and a status TextView. authenticate starts the scan with a fresh CancellationSignal and a
 * repeating Timer that replays the swirl on the main thread through handler. System callbacks then
 * either show an error for 2000 ms, after which resetTextRunnable restores the hint and restarts
 * the animation, or show success and notify AuthCallback after a short delay. cancel and
 * stopAnimation tear down the signal, the timer and any pending text reset. Instances are built
 * only through AuthenticatorFactory, which holds the FingerprintManager.
 */
package com.brarovan.android.customclass.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.customclass.SwirlView;
import com.brarovan.smartcash.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class runs the fingerprint authentication, animates the swirl while it is waiting
 * and shows the status and error messages
 */
@TargetApi(23)
public class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback {

    private final FingerprintManager fingerprintManager;
    private final SwirlView swirlView;
    private final TextView statusText;
    private final AuthCallback callback;
    /**
     * Created anew by each authenticate call and nulled by cancel, so cancel does nothing before a
     * scan starts or when it is called a second time.
     */
    private CancellationSignal cancelSignal;

    /**
     * Used to prevent dialog dismiss.
     */
    boolean cancelled;

    /**
     * When true, resetTextRunnable blanks the status text instead of restoring the enable hint;
     * the dialog sets it from its login mode.
     */
    boolean hintHidden = false;

    private FingerprintAuthenticator(FingerprintManager fingerprintManager, SwirlView swirlView, TextView statusText, AuthCallback callback) {
        this.fingerprintManager = fingerprintManager;
        this.swirlView = swirlView;
        this.statusText = statusText;
        this.callback = callback;
    }

    /**
     * Stops the animation first so the periodic OFF/ON toggle cannot overwrite the ERROR state.
     * Removing the pending reset before posting it again means repeated errors extend the window:
     * failures at 0 ms and 1500 ms reset the text only at 3500 ms.
     */
    private void showError(CharSequence error) {

        stopAnimation();
        swirlView.setState(SwirlView.SwirlState.ERROR);
        statusText.setText(error);
        statusText.setTextColor(statusText.getResources().getColor(R.color.TEXT_ERROR_COLOR, null));
        statusText.removeCallbacks(resetTextRunnable);
        statusText.postDelayed(resetTextRunnable, 2000);
    }

    /**
     * Runs on the status view's thread once the error window ends; restarting the animation here
     * is what resumes the swirl cycle that showError stopped.
     */
    Runnable resetTextRunnable = new Runnable() {
        @Override
        public void run() {
            statusText.setTextColor(statusText.getResources().getColor(R.color.TEXT_DESC_COLOR, null));
            statusText.setText(hintHidden ? "" : ResourceHelper.getString(statusText.getResources(), R.string.LOGIN_LBL_PRESS_HOME_TO_ENABLE_TOUCHID));

            startAnimation();
        }
    };

    /**
     * Bound to the Looper of the constructing thread; TimerTask code runs on the Timer's
     * background thread, so swirl updates are posted through this handler.
     */
    private Handler handler = new Handler();
    private Timer timer;

    private TimerTask animationTask = new TimerTask() {

        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    swirlView.setState(SwirlView.SwirlState.OFF);
                    swirlView.setState(SwirlView.SwirlState.ON);
                }
            });
        }
    };

    private void startAnimation() {
        // A fresh Timer and TimerTask are needed each time, because a cancelled Timer or TimerTask
        // cannot be scheduled again.
        timer = new Timer();
        animationTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Switching to OFF and then to ON replays the swirl's ON transition at
                        // each tick.
                        swirlView.setState(SwirlView.SwirlState.OFF);
                        swirlView.setState(SwirlView.SwirlState.ON);
                    }
                });
            }
        };
        // First tick runs at once, then every 3000 ms.
        timer.schedule(animationTask, 0, 3000);
    }

    /**
     * The null checks let this run any number of times; purge drops the cancelled task from the
     * timer's queue.
     */
    private void stopAnimation() {

        if (animationTask != null) {
            animationTask.cancel();
            animationTask = null;
        }

        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void authenticate(FingerprintManager.CryptoObject crypto) {
        // Without hardware or an enrolled fingerprint, neither the scan nor the animation starts
        // and no callback will ever reach the caller.
        if (!isAvailable()) {
            return;
        }

        cancelSignal = new CancellationSignal();
        // Cleared so that errors from this new scan are reported again.
        cancelled = false;
        // Flags 0 and a null Handler, so callbacks arrive on the main looper.
        fingerprintManager.authenticate(crypto, cancelSignal, 0 /* flags */, this, null);

        swirlView.setState(SwirlView.SwirlState.ON);

        startAnimation();
    }

    public void setHintHidden(boolean hidden) {
        hintHidden = hidden;
    }

    public boolean isAvailable() {
        return fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public void cancel () {
        if (cancelSignal != null) {
            // Set before cancelSignal.cancel, so the error callback that the cancellation itself
            // triggers is ignored by onAuthenticationError.
            cancelled = true;
            cancelSignal.cancel();
            cancelSignal = null;
            statusText.removeCallbacks(resetTextRunnable);
            stopAnimation();
        }
    }

    @Override
    public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
        // Only the first error is shown; the callback is delayed by 2000 ms so the message stays
        // visible for its full window first.
        if (!cancelled) {
            cancelled = true;
            showError(errString);
            swirlView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errMsgId, errString);
                }
            }, 2000);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that does not match only shows a message; the scan keeps listening.
        showError(ResourceHelper.getString(swirlView.getResources(), R.string.LOGIN_ERR_FINGERPRINT_NOT_RECOGNIZED));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
        stopAnimation();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The success state and text stay visible for 1300 ms before callback.onSuccess runs.
        swirlView.setState(SwirlView.SwirlState.SUCCESS);
        statusText.removeCallbacks(resetTextRunnable);
        statusText.setTextColor(statusText.getResources().getColor(R.color.TEXT_SUCCESS_COLOR, null));
        statusText.setText(ResourceHelper.getString(statusText.getResources(), R.string.LOGIN_FINGERPRINT_SUCCESS));
        swirlView.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        }, 1300);
        stopAnimation();
    }

    public interface AuthCallback {
        void onSuccess();
        void onError(int errMsgId, CharSequence errString);
    }

    /**
     * Holds the FingerprintManager so that callers only supply the views and the callback.
     */
    public static class AuthenticatorFactory {

        private final FingerprintManager fingerprintManager;

        public AuthenticatorFactory(FingerprintManager fingerprintManager) {
            this.fingerprintManager = fingerprintManager;
        }

        public FingerprintAuthenticator create(SwirlView swirlView, TextView statusText, AuthCallback callback) {
            return new FingerprintAuthenticator(fingerprintManager, swirlView, statusText, callback);
        }
    }
}
