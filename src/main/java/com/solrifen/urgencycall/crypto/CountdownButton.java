/*
 * Runs a countdown on a TextView. start disables the view and starts the timer, and each tick
 * shows the seconds left in parentheses. When the timer finishes, the view is enabled again, gets
 * the final text, and the listener is notified if one is set.
 */
package com.solrifen.urgencycall.crypto;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountdownButton {
    private CountDownTimer timer;
    private TextView button;
    private CountdownListener listener;

    public CountdownButton(final TextView view, final String textFinish, final String textTick, int delay, int interval) {
        button = view;

        // Delay and interval are in seconds and are converted to milliseconds here; the tick
        // interval is 10 ms short of whole seconds.
        timer = new CountDownTimer(delay * 1000, interval * 1000 - 10) {
            @Override
            public void onTick(long tick) {
                // Adding 15 ms before the integer division rounds a remaining time just under a
                // whole second up: 2990 ms gives (2990+15)/1000 = 3.
                long tickSecond = (tick + 15L) / 1000L;
                view.setText(textTick + "(" + tickSecond + ")");
            }

            @Override
            public void onFinish() {
                view.setEnabled(true);
                view.setText(textFinish);
                if (listener != null) {
                    listener.onFinished();
                }
            }
        };
    }

    public void start() {
        button.setEnabled(false);
        timer.start();
    }

    public interface CountdownListener {
        void onFinished();
    }
}
