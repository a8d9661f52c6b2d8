/*
 * Plays numbered audio clips through MMAPI players under a priority scheme. load creates and
 * prefetches one player per slot, and requestPlay only records which slot should play next. run,
 * under the same lock, stops the current clip and starts the recorded one. pendingIndex and
 * currentIndex hold -1 when empty. After shutdown closes every player, load, run and requestPlay
 * return early.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundManager
        implements SoundDevice, Runnable {
    private int previousIndex;
    private int spareIndex;
    private Player currentPlayer;

    private BaseGameCanvas host;
    private int[] loopCounts;
    private int[] priorities;
    private int count;
    private int pendingIndex;
    private int currentIndex;
    private int volume = 100;
    private Player players[];

    private static Player createPlayer(byte[] data, int offset, int length, String mimeType)
            throws IOException, MediaException {
        Player player;
        // The array is wrapped in a stream, and Manager picks a player for the given MIME type.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);

        player = Manager.createPlayer(bais, mimeType);

        return player;
    }

    public synchronized void shutdown() {
        if (!this.closed) {
            this.closed = true;
            closePlayer(-1);
        }
    }

    public boolean isReady() {
        // host.initSettings(false) is called on every check, before soundEnabled is read.
        this.host.initSettings(false);
        if (this.closed || !this.host.soundEnabled) {
            return false;
        }
        return true;
    }

    public int getType() {
        return 1;
    }

    public synchronized void run() {
        if (!isReady()) {
            return;
        }
        // The request is copied before stopCurrent runs, because stopCurrent clears pendingIndex.
        int request = this.pendingIndex;
        if (request >= 0) {
            int currentRequest = this.currentIndex;
            if (currentRequest >= 0) {
                stopCurrent(0);
            }
            this.pendingIndex = -1;
            Player tone = this.players[request];
            try {
                // If prefetch or start fails, the clip is dropped and currentIndex stays -1, so
                // nothing counts as playing.
                tone.prefetch();
            } catch (Throwable t) {
                return;
            }

            try {
                // Rewinds so a replayed clip starts from the beginning; failures here and in
                // setLoopCount are ignored and start is still tried.
                tone.setMediaTime(0L);
            } catch (Throwable t) {
            }

            try {
                tone.setLoopCount(this.loopCounts[request]);
            } catch (Throwable t) {
            }

            try {
                tone.start();
            } catch (Throwable t) {
                return;
            }

            this.currentIndex = request;
            this.currentPlayer = tone;
        }
    }

    String getMimeType(byte trackType) {
        // Maps the stored type byte to a MIME type: 2 gives audio/mpeg, and any unlisted code,
        // such as 5, falls back to audio/midi.
        return (trackType == 1) ? "audio/x-wav"
                : (trackType == 2) ? "audio/mpeg"
                : (trackType == 3) ? "audio/amr"
                : (trackType == 8) ? "audio/x-tone-seq"
                : (trackType == 10) ? "application/x-smaf"
                : "audio/midi";
    }

    private volatile boolean closed = false;

    public synchronized void load(int idx, int resId, int loopCount, int priority) {
        if (this.closed) {
            return;
        }
        if (this.players[idx] != null) {
            // Replacing a slot closes the old player first, which also stops it if it is current
            // or pending.
            closePlayer(idx);
        }
        this.loopCounts[idx] = loopCount;
        this.priorities[idx] = priority;
        // Errors are swallowed here; if creating the player fails, the slot stays null and
        // requestPlay ignores it.
        try {
            byte[] audioData = ResourceLoader.getBytes(resId);
            int effectVolume = 0;
            int outputVolume = audioData.length - effectVolume;
            byte trackType = ResourceLoader.getByte(resId);
            this.players[idx] = createPlayer(audioData, effectVolume, outputVolume, getMimeType(trackType));

            this.players[idx].realize();
            this.players[idx].prefetch();
        } catch (Throwable t) {
        }
    }

    public synchronized void closePlayer(int idx) {
        if (idx == -1) {
            // Passing -1 closes every slot from 0 to count-1.
            for (int i = 0; i < this.count; i++) {
                closePlayer(i);
            }
            return;
        }
        if (this.currentIndex == idx || this.pendingIndex == idx) {
            stopCurrent(0);
        }
        if (this.players[idx] != null) {
            this.players[idx].close();
            this.players[idx] = null;
        }
    }

    public synchronized void requestPlay(int unused, int idx) {
        if (!isReady()) {
            return;
        }
        if (this.players[idx] == null) {
            return;
        }
        int pendingIdx = this.pendingIndex;
        // A pending request with strictly higher priority is kept, while an equal one is replaced;
        // for example, pending priority 5 blocks a new 3 but not a new 5.
        if (pendingIdx >= 0 && this.priorities[pendingIdx] > this.priorities[idx]) {
            return;
        }
        int currentIdx = this.currentIndex;
        Player tone = this.currentPlayer;
        // a higher-priority sound that is still playing is not interrupted
        if (tone != null && tone.getState() == 400 && this.priorities[currentIdx] > this.priorities[idx]) {
            return;
        }
        this.pendingIndex = idx;
    }

    public synchronized void stopCurrent(int stopAll) {
        Player tone = this.currentPlayer;
        if (tone != null) {
            try {
                // 400 is Player.STARTED, so only a running player is stopped, and any error from
                // stop is ignored.
                if (tone.getState() == 400) {
                    tone.stop();
                }
            } catch (Throwable t) {
            }
            this.currentPlayer = null;
        }
        // Both indices are cleared even when nothing was playing, which also cancels a queued
        // request.
        this.pendingIndex = -1;
        this.currentIndex = -1;
    }

    public SoundManager(BaseGameCanvas host, int count) {
        this.previousIndex = -1;
        this.spareIndex = -1;
        this.host = host;
        // -1 in both indices means nothing is queued or playing.
        this.pendingIndex = -1;
        this.currentIndex = -1;
        this.count = count;
        this.loopCounts = new int[count];
        this.priorities = new int[count];
        this.players = new Player[count];

        this.host.loop = this;
    }
}
