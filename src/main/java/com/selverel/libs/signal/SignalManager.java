/*
 * Holds the listeners in a list and delivers each signal to all of them synchronously, in
 * registration order. Every listener gets every signal and filters by name itself. send is
 * package-private, so only classes in this package, such as SignalActivity, can send.
 */
package com.selverel.libs.signal;

import java.util.ArrayList;

/**
 * A registry of signal listeners. A signal is named by a Comparable (for example "onActivityResult")
 * and carries its parameters in an Object[].
 */
public class SignalManager {
    public interface SignalListener {
        void onSignal(Object caller, Comparable<?> signalName, Object[] params);
    }

    /**
     * Duplicates are detected with equals through contains.
     */
    private final ArrayList<SignalListener> listeners = new ArrayList<>();

    /** Registers the listener for every signal; registering it again changes nothing. */
    public void registerAll(SignalListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /** Sends the signal to every registered listener, in registration order. */
    void send(Object caller, Comparable<?> signalName, Object... params) {
        // Iterates over a snapshot array, so a listener that registers others during a send causes
        // no ConcurrentModificationException; listeners added that way first receive the next
        // signal.
        for (SignalListener listener : listeners.toArray(new SignalListener[0]))
            listener.onSignal(caller, signalName, params);
    }

    /** A signal parameter (a boxed number) as an int. */
    public static int toInt(Object param) {
        // A param that is not a Number throws ClassCastException; a null param throws
        // NullPointerException.
        return ((Number) param).intValue();
    }
}
