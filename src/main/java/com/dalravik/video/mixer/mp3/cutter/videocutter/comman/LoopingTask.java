/*
 * Runnable whose run calls doWork exactly once: the volatile stop flag is cleared on entry and set
 * after each pass, so a stop requested before run starts is discarded.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

public abstract class LoopingTask implements Runnable {
    private volatile boolean stopRequested = false;

    public abstract void doWork();

    @Override
    public void run() {
        setStopRequested(false);
        while (!this.stopRequested) {
            doWork();
            requestStop();
        }
    }

    private void setStopRequested(boolean stopRequested) {
        if (this.stopRequested != stopRequested) {
            this.stopRequested = stopRequested;
        }
    }

    public void requestStop() {
        setStopRequested(true);
    }
}
