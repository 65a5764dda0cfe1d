/*
 * Owns one SignalManager for its lifetime and forwards each activity result to it after the
 * platform handling. Listeners must be registered first, for example with
 * ActivitySignals.registerAllChildren.
 */
package com.selverel.libs.signal;

import android.app.Activity;
import android.content.Intent;

/**
 * An Activity that owns a SignalManager and sends its activity results to the registered listeners
 * as the signal "onActivityResult" with params {requestCode, resultCode, Intent}.
 */
public class SignalActivity extends Activity {
    private final SignalManager signals = new SignalManager();

    public SignalManager getSignals() {
        return signals;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two ints are boxed to Integer in the Object[]; listeners read them back with
        // SignalManager.toInt.
        signals.send(this, "onActivityResult", requestCode, resultCode, data);
    }
}
