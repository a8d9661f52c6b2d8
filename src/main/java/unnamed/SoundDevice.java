/*
 * Declares a sound backend: loading into slots, playing, stopping, closing players, shutting down,
 * and reporting its type.
 */
package unnamed;

public interface SoundDevice {
   void load(int idx, int resId, int loopCount, int priority);

   void closePlayer(int idx);

   void requestPlay(int unused, int idx);

   void stopCurrent(int stopAll);

   void shutdown();

   int getType();
}
