/*
 * Collects pointer input into a fixed ring of 20 reusable events, which callers drain one at a
 * time with pollEvent and the getters. postEvent shifts raw coordinates by the view offset,
 * filters them to a region and repairs hold order before enqueue stores them. Per-pointer arrays
 * track whether a pointer is held and where and when it was last seen. queueLock guards the ring
 * and regionLock the region bounds. initRegion must run before events are posted because it
 * allocates the per-pointer arrays.
 */
package unnamed;

public final class PointerQueue {
   private static final Object queueLock;
   private static final Object regionLock;
   private static boolean queueEnabled;
   private static int regionX;
   private static int regionY;
   private static int regionWidth;
   private static int regionHeight;
   private static int requestedWidth;
   private static int requestedHeight;
   private static final long startTime;
   private static int readIndex;
   private static int writeIndex;
   private static PointerEvent[] events;
   private static boolean[] pressed;
   private static long[] downTime;
   private static int[] lastX;
   private static int[] lastY;
   private static long[] lastTime;
   private static boolean[] held;
   private static boolean pointerEnabled;
   private static boolean paused;
   private static boolean blocked;
   private static int offsetX;
   private static int offsetY;
   private static int queueSize;
   private static int eventX;
   private static int eventY;
   private static byte eventType;
   private static long eventTime;
   private static byte eventPointer;

   private PointerQueue() {
   }

   public static boolean setEnabled(boolean enabled) {
      synchronized(queueLock) {
         if(queueEnabled != enabled) {
            queueEnabled = enabled;
            if(enabled) {
               // Events are allocated once here and reused, with enqueue overwriting their fields.
               events = new PointerEvent[20];

               for(int i = events.length - 1; i >= 0; --i) {
                  events[i] = new PointerEvent(null);
               }

               resetQueue();
            } else {
               events = null;
               queueSize = 0;
            }
         }

         return true;
      }
   }

   public static void setActive(boolean active) {
      pointerEnabled = active;
   }

   public static boolean isEnabled() {
      return queueEnabled;
   }

   public static void updateRegion() {
      // A region requested with a negative size follows the view, so it is recomputed here, and
      // the offset is always refreshed from the canvas.
      if(requestedWidth < 0 || requestedHeight < 0) {
         setRegion(regionX, regionY, requestedWidth, requestedHeight);
      }

      setOffset(BaseGameCanvas.instance.getViewOffsetX(), BaseGameCanvas.instance.getViewOffsetY());
   }

   public static void setOffset(int x, int y) {
      offsetX = x;
      offsetY = y;
   }

   public static boolean setRegion(int x, int y, int width, int height) {
      synchronized(regionLock) {
         requestedWidth = width;
         requestedHeight = height;
         regionX = x;
         regionY = y;
         // a negative size means the full view size
         if(width < 0) {
            regionWidth = BaseGameCanvas.instance.getViewWidth();
         } else {
            regionWidth = width;
         }

         if(height < 0) {
            regionHeight = BaseGameCanvas.instance.getViewHeight();
         } else {
            regionHeight = height;
         }

         return true;
      }
   }

   public static void initRegion() {
      requestedWidth = -1;
      requestedHeight = -1;
      regionWidth = BaseGameCanvas.instance.getViewWidth();
      regionHeight = BaseGameCanvas.instance.getViewHeight();
      // Length-one arrays, so held, last-position and time state covers pointer index 0 only.
      downTime = new long[1];
      lastX = new int[1];
      lastY = new int[1];
      lastTime = new long[1];
      held = new boolean[1];
      pressed = new boolean[1];
   }

   public static void postEvent(byte pointer, int x, int y, byte type, long time) {
      // Pointers other than 0 pass only after setActive(true).
      if(!blocked && (pointerEnabled || pointer == 0)) {
         x -= offsetX;
         y -= offsetY;
         int inside;
         synchronized(regionLock) {
            if(x >= regionX && y >= regionY && x < regionX + regionWidth && y < regionY + regionHeight) {
               inside = 1;
            } else {
               inside = 0;
               // a held pointer leaving the region is released at its edge
               if(pressed[pointer]) {
                  // Type 3 ends a hold. Example: with region 0,0,240,400, a held pointer moving to
                  // x 250, y -5 becomes type 3 at 239, 0.
                  type = 3;
                  if(x < regionX) {
                     x = regionX;
                  } else if(x >= regionX + regionWidth) {
                     x = regionX + regionWidth - 1;
                  }

                  if(y < regionY) {
                     y = regionY;
                  } else if(y >= regionY + regionHeight) {
                     y = regionY + regionHeight - 1;
                  }

                  inside = 1;
               }
            }
         }

         if(inside != 0) {
            // Type 1 or 2 marks a pointer held. A type 3 for a pointer that is not held is
            // dropped, and type 2 becomes type 1, so each hold starts with type 1.
            if(!pressed[pointer]) {
               if(type == 3) {
                  return;
               }

               if(type == 2) {
                  type = 1;
               }
            }

            // A second type 1 while held first closes the earlier hold with type 3 at its last
            // position and time.
            if(type == 1 && pressed[pointer]) {
               enqueue(pointer, lastX[pointer], lastY[pointer], (byte)3, lastTime[pointer]);
            }

            enqueue(pointer, x, y, type, time);
         }
      }
   }

   public static void setPaused(boolean value) {
      paused = value;
   }

   public static void refreshPressed() {
      long now = System.currentTimeMillis();

      // Queues type 3 at the last position for every held pointer, and enqueue then clears
      // pressed.
      for(int i = 0; i < pressed.length; ++i) {
         if(pressed[i]) {
            enqueue((byte)i, lastX[i], lastY[i], (byte)3, now);
         }
      }

   }

   public static void setBlocked(boolean value) {
      blocked = value;
   }

   private static void enqueue(byte pointer, int x, int y, byte type, long time) {
      synchronized(queueLock) {
         if(queueEnabled) {
            dropOldest();
            ++queueSize;
            PointerEvent event = events[writeIndex];
            event.x = (short)x;
            event.y = (short)y;
            event.type = type;
            event.pointer = pointer;
            // Times are stored as int milliseconds since class load, and pollEvent adds startTime
            // back.
            event.time = (int)(time - startTime);
         }
      }

      // Held state and last position update even when the queue is disabled.
      pressed[pointer] = type == 1 || type == 2;
      lastX[pointer] = x;
      lastY[pointer] = y;
      lastTime[pointer] = time;
   }

   private static void dropOldest() {
      writeIndex = (writeIndex + 1) % 20;
      // when the ring is full, drop the oldest event but keep press/release pairs consistent
      if(queueSize > 0 && writeIndex == readIndex) {
         int dropped = 1;
         int index = readIndex;
         byte type = events[index].type;
         boolean skippedRelease = false;
         if(type == 3) {
            index = (index + 1) % 20;
            type = events[index].type;
            skippedRelease = true;
         }

         if(type == 1) {
            int next = (index + 1) % 20;
            if(events[next].type == 3) {
               dropped = 2;
            } else {
               swapEvents(index, next);
            }
         }

         if(skippedRelease) {
            if(dropped == 2) {
               index = (index + 1) % 20;
            }

            swapEvents(readIndex, index);
         }

         readIndex = (readIndex + dropped) % 20;
         queueSize -= dropped;
      }

   }

   private static void swapEvents(int first, int second) {
      PointerEvent temp = events[first];
      events[first] = events[second];
      events[second] = temp;
   }

   public static boolean pollEvent() {
      // Returns false without locking when the queue is empty or paused. On true, the event
      // getters hold the polled event until the next poll.
      if(queueSize > 0 && !paused) {
         boolean polled = false;
         synchronized(queueLock) {
            if(queueEnabled) {
               PointerEvent event = events[readIndex];
               eventX = event.x;
               eventY = event.y;
               eventType = event.type;
               eventTime = event.time + startTime;
               eventPointer = event.pointer;
               --queueSize;
               readIndex = (readIndex + 1) % 20;
               polled = true;
            }

            return polled;
         }
      } else {
         return false;
      }
   }

   public static void resetQueue() {
      synchronized(queueLock) {
         queueSize = 0;
         // Starts one before slot 0 because dropOldest advances writeIndex before every write.
         writeIndex = 20 - 1;
         readIndex = 0;
         eventX = 0;
         eventY = 0;
         eventType = 0;
         eventTime = -1L;
      }

   }

   public static int getEventX() {
      return eventX;
   }

   public static int getEventY() {
      return eventY;
   }

   public static byte getEventType() {
      return eventType;
   }

   public static byte getEventPointer() {
      return eventPointer;
   }

   static {
      queueLock = new Object();
      regionLock = new Object();
      startTime = System.currentTimeMillis();
   }
}
