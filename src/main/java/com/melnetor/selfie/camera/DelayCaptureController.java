/*
 * Runs a self-timer countdown on a background thread and reports it to a CaptureCallback through a
 * Handler, so the callbacks run on the thread that built the controller. startCapture posts a
 * start message and launches the thread. The thread beeps and posts one tick per second with the
 * remaining count, beeps twice in each of the last three seconds, and then posts a 0 tick. If it
 * was not cancelled and the shutter is enabled, it then plays the shutter tone and posts a finish
 * message. cancelCapture sets the shared cancelled and capturing flags, drops queued tick and
 * finish messages, joins the thread and releases the tone generator. setCaptureCount must give a
 * positive count before a start, or no ticks run.
 */
package com.melnetor.selfie.camera;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DelayCaptureController {

    /**
     * Countdown length in seconds, set through setCaptureCount; -1 until then, and the loop runs
     * no ticks while it is not positive.
     */
    private int captureCount = -1;
    /**
     * Set by startCapture and cleared by cancelCapture, by the handler's cancel case, or by the
     * thread when it is interrupted or has no handler or listener; while set, startCapture does
     * nothing.
     */
    private boolean capturing = false;
    private Handler handler;
    private Thread captureThread = null;
    /**
     * Read by the countdown thread at the top of each tick; set by cancelCapture and cleared only
     * when startCapture launches a new thread.
     */
    private boolean cancelled = false;
    /**
     * When true, the thread plays neither the countdown beeps nor the shutter tone.
     */
    private boolean toneMuted = false;
    /**
     * Created lazily by playTone, then released and nulled by cancelCapture, so the next tone
     * builds a new one.
     */
    private ToneGenerator toneGenerator = null;

    private CaptureCallback listener = null;

    public DelayCaptureController(CaptureCallback listener) {
        this.listener = listener;
        handler = new CaptureHandler();
    }

    /**
     * Turns the thread's messages into callback calls on the handler's thread; with no listener,
     * every message is ignored, including the cancel case that clears capturing.
     */
    class CaptureHandler extends Handler {

        private static final int DELAY_CAPTURE_STARTED = 1;
        private static final int DELAY_CAPTURE_TICK = 2;
        private static final int DELAY_CAPTURE_FINISHED = 3;
        private static final int DELAY_CAPTURE_CANCELLED = 4;

        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                switch (msg.what) {
                    case DELAY_CAPTURE_STARTED:
                        listener.onCaptureStarted();
                        break;
                    case DELAY_CAPTURE_TICK:
                        listener.onCountdownTick(msg.arg1);
                        break;
                    case DELAY_CAPTURE_FINISHED:
                        listener.onCaptureFinished();
                        break;
                    case DELAY_CAPTURE_CANCELLED:
                        capturing = false;
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    public interface CaptureCallback {
        public boolean isSoundEnabled();
        public boolean isShutterEnabled();
        public void onCaptureCancelled();
        public void onCaptureStarted();
        public void onCountdownTick(int count);
        public void onCaptureFinished();
    }

    public boolean isCapturing() {
        return capturing;
    }

    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }

    public void setCaptureCount(int count) {
        this.captureCount = count;
    }

    /**
     * True only once a positive countdown length has been set; it does not consult the listener's
     * sound setting.
     */
    public boolean isSoundEnabled() {
        return captureCount > 0;
    }

    private void initToneGenerator() {
        toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
    }

    /**
     * Synchronized so that the lazy creation of the generator happens once when the countdown
     * thread and other callers play tones at the same time.
     */
    public synchronized void playTone(int tone) {
        // A missing listener counts as sound on; otherwise the listener's setting decides.
        if ((this.listener == null) || (this.listener.isSoundEnabled())) {
            if (toneGenerator == null) {
                initToneGenerator();
            }
            toneGenerator.startTone(tone);
        }
    }

    /**
     * Shared by all instances and used only to number each countdown thread in the log.
     */
    private static int sequence = 0;

    // Starts the countdown thread unless a countdown is already running.
    public void startCapture() {
        if (!isCapturing()) {
            capturing = true;

            if (handler != null) {
                handler.sendEmptyMessage(CaptureHandler.DELAY_CAPTURE_STARTED);
            }

            captureThread = new Thread(new Runnable() {
                // Never counted down, so each await simply waits out its full timeout, and only an
                // interrupt ends it early.
                CountDownLatch latch = new CountDownLatch(1);

                @Override
                public void run() {

                    final int threadNumber = sequence ++;
                    // Starts at the count and drops by one per tick sent, so a count of 5 sends
                    // ticks 5, 4, 3, 2, 1 and then the final 0.
                    int countDown = captureCount;

                    Log.d("janedoe", "DelayCaptureThread Start" + threadNumber);
                    capturing = true;

                    // One tick per second; the last three seconds beep twice.
                    int i;
                    // The bound reads the field on each pass, so setCaptureCount during a
                    // countdown changes how many ticks run, while countDown keeps its starting
                    // copy.
                    for (i = 0;i < captureCount;i ++) {
                        Log.d("janedoe", "DelayCaptureThread Loop" + threadNumber + " i:" + i + " cancel:" + cancelled);
                        if (!cancelled) {
                            // Inside the loop the first test always holds, so the tick beep
                            // depends only on toneMuted.
                            if ((i <= captureCount - 1) && (!toneMuted)) {
                                playTone(ToneGenerator.TONE_PROP_BEEP);
                            }
                            if (handler != null) {
                                Message message = handler.obtainMessage(CaptureHandler.DELAY_CAPTURE_TICK, countDown, 0);
                                handler.sendMessage(message);
                                countDown --;
                            }
                        } else {
                            // The flag stays set so no photo follows; the next start clears it.
                            break;
                        }
                        try {
                            // With a count of 5, passes i = 0 and 1 wait one second; i = 2, 3 and
                            // 4 (5 - i of 3, 2, 1) wait 500 ms, beep, then wait 500 ms more.
                            if (captureCount - i > 3) {
                                latch.await(1000, TimeUnit.MILLISECONDS);
                            } else {
                                latch.await(500, TimeUnit.MILLISECONDS);
                                if (!toneMuted) {
                                    playTone(ToneGenerator.TONE_PROP_BEEP);
                                }
                                latch.await(500, TimeUnit.MILLISECONDS);
                            }
                        } catch (InterruptedException e) {
                            // An interrupt still posts the final 0 tick but skips the shutter tone
                            // and the finish message.
                            sendCaptureMessage();
                            capturing = false;
                            return;
                        }
                    }

                    // Posted whether the loop ran out or broke on a cancel.
                    sendCaptureMessage();

                    if (!cancelled) {
                        if (listener != null) {
                            // The shutter tone and the finish message come only when the listener
                            // allows the shutter.
                            if (listener.isShutterEnabled()) {
                                if (!toneMuted) {
                                    playTone(ToneGenerator.TONE_PROP_BEEP2);
                                }
                                if (handler != null) {
                                    handler.sendEmptyMessage(CaptureHandler.DELAY_CAPTURE_FINISHED);
                                } else {
                                    capturing = false;
                                }
                            }
                        } else {
                            capturing = false;
                        }
                    }

                    Log.d("janedoe", "DelayCaptureThread End" + threadNumber);

                }

                public void sendCaptureMessage() {
                    if (handler != null) {
                        Message message = handler.obtainMessage(CaptureHandler.DELAY_CAPTURE_TICK, 0, 0);
                        handler.sendMessage(message);
                    }
                }
            });
            captureThread.setName("Delay Capture Thread");
            // Cleared just before the thread starts so that it does not see an earlier cancel.
            cancelled = false;
            captureThread.start();
        }
    }

    // Cancels a running countdown and waits for its thread to end.
    public void cancelCapture() {
        // Does nothing if no thread was ever started, or after an earlier cancel has nulled it.
        if (captureThread != null) {
            cancelled = true;
            capturing = false;
            if (handler != null) {
                // Dropping queued ticks and the finish message keeps stale counts and the capture
                // from reaching the listener after a cancel.
                handler.removeMessages(CaptureHandler.DELAY_CAPTURE_TICK);
                handler.removeMessages(CaptureHandler.DELAY_CAPTURE_FINISHED);
            }
            if (captureThread != null) {
                try {
                    Log.d("janedoe", "DelayCaptureThread Cancel");
                    cancelled = true;
                    capturing = false;
                    // Blocks the caller until the thread next checks cancelled, which can take up
                    // to a second of latch waiting.
                    captureThread.join();
                } catch (InterruptedException ie) {
                    Log.e("DelayCaptureProcess", "Thread.join:" + ie.getMessage());
                }
            }
            captureThread = null;
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
            if (listener != null) {
                listener.onCaptureCancelled();
            }
        }
    }
}
