/*
 * Runs a full-screen MIDP game canvas on its own thread: the constructor starts the thread, and
 * run waits for the first showNotify, sets up the touch and pointer subsystems, then loops until
 * runState reaches 4. Each frame applies any pending hide or show request, paces itself with
 * throttleFrame, runs queued tasks, calls the subclass's updateLogic, then paints through
 * drawScene into the off-screen buffer and flushes it. Key input is double-buffered: event
 * callbacks write pendingKeyStates under keyLock and swapKeyStates publishes them once per frame
 * into keyStates. Static helpers cover big-endian byte-buffer serialisation, record-store save and
 * load, integer formatting and clipped line drawing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class BaseGameCanvas extends GameCanvas implements Runnable {
  private static Painter painter;
  public static BaseGameCanvas instance;
  private long startTime;
  static Thread gameThread;
  /**
   * Lifecycle value: the constructor sets 0, run sets 3 once set-up ends, and 4 means shut down;
   * every loop and handler stops or refuses work once it is 4.
   */
  private static volatile byte runState;
  private static volatile boolean wasShown;
  private long lastFrameTime;
  protected MIDlet midlet;
  SoundManager loop;
  private Vector pendingTasks;
  private volatile boolean hasPendingTasks;
  private volatile boolean hasPendingMessage;
  private volatile int pendingMessageId;
  private volatile byte[] pendingMessageData;
  private Object taskLock;
  /**
   * Shared cursor-based buffers: the read and write helpers advance readPos and writePos with no
   * bounds check, so running past the end throws ArrayIndexOutOfBoundsException.
   */
  public static byte[] readBuffer;
  public static byte[] writeBuffer;
  public static int readPos;
  public static int writePos;
  private boolean settingsLoaded;
  boolean soundEnabled;
  private boolean vibrateEnabled;
  private boolean effectsEnabled;
  private boolean sizeChangePending;
  private static int clipLeft;
  private static int clipBottom;
  private static int clipRight;
  private static int clipTop;
  private Object keyLock = new Object();
  /**
   * Maps each key slot from 1 to 63 to the device key code that drives it; a zero entry is never
   * matched because handleKeyCode drops key code 0.
   */
  private static final int[] keyCodes = new int[64];
  /**
   * Indexed by mapKeyIndex: slots 1 to 63 come from positive action codes, and 64 to 127 from
   * negative codes -1 to -64.
   */
  private byte[] keyStates = new byte[128];
  private byte[] pendingKeyStates = new byte[128];
  private int pressCount = 1;
  private int releaseCount = 1;
  private int repeatCount = 1;
  private boolean anyKeyPressed;
  private boolean anyKeyPressedLastFrame;
  private static int[] ignoredKeyCodes;
  private static byte maxKeyTicks = 63;
  private final Object frameLock = new Object();
  private static int initLevel;
  private HitBox[] hitBoxes;
  private int frameTime = 10;
  private int minFrameTime = 10;
  private int maxFrameTime = 100;
  private boolean resetTiming;
  /**
   * Running surplus in milliseconds of frames shorter than minFrameTime, clamped to ±500; once it
   * passes 40, throttleFrame sleeps part of it away.
   */
  private int frameBalance;
  private int targetFrameTime = this.minFrameTime;
  private int frameTimeLimit = this.maxFrameTime;
  private boolean profileReset;
  private boolean profilingEnabled;
  /**
   * Written by throttleFrame only when profilingEnabled: slot 1 holds raw elapsed time, 2 the
   * sleep actually credited, 3 how much earlier than expected the wake came, 4 how much later, and
   * 5 the reported frame time.
   */
  private int[] profileData;
  private int viewWidth;
  private int viewHeight;
  private int viewOffsetX;
  private int viewOffsetY;
  private boolean viewSizeSet;
  /**
   * -1 means no request; 1 is hide and 2 is show. It is written under the gameThread monitor once
   * the thread exists, so the value and pendingStateTime change together.
   */
  private volatile int pendingState = -1;
  private volatile boolean repaintBorders;
  private volatile boolean repaintRequested;
  private volatile long pendingStateTime;
  /**
   * 2 while the game is active, 1 after handleStateChange has suspended it; it stops a suspend
   * from being applied twice.
   */
  private int visibilityState = 2;

  public abstract void drawScene(Graphics g);

  public abstract void updateLogic();

  public static Painter getPainter() {
     // Created lazily on first use, so every caller shares one GradientFill.
     if (painter == null) painter = new GradientFill();
     return painter;
  }

  // First char holds the length; following chars are bytes, extra chars supply the high bits
  public static byte[] packedToBytes(String s) {
     // The output length is the first char itself, so a char value of 300 yields a 300-byte array.
     byte[] p = new byte[s.charAt(0)];
     int o = 0;
     for (int i = 1; i < s.length(); ++i) {
        char c = s.charAt(i);
        if (i <= p.length)
        p[i - 1] = (byte)c;
        else for (int b = 7; b > 0 && o < p.length; --b) {
           p[o] |= (byte)(c << b & 0x80);
           o++;
        }
     }
     return p;
  }


  private Object getLock() {
     if (taskLock == null) taskLock = new Object();
     return taskLock;
  }

  void runPendingTasks() {
     // Unlocked check of the volatile flags, so frames with no queued work skip the lock entirely.
     if (!hasPendingMessage && !hasPendingTasks) return;
     synchronized (getLock()) {
        Runnable task;
        // A pending message is delivered before any queued task; its data reference is dropped
        // afterwards so the array can be collected.
        if (hasPendingMessage) {
           hasPendingMessage = false;
           onMessage(pendingMessageId, pendingMessageData);
           pendingMessageData = null;
        }
        if (hasPendingTasks && pendingTasks != null) {
           // Tasks run in FIFO order while the lock is held, so a task that queues another under
           // the same lock does so from this thread and is drained in this pass.
           while (!pendingTasks.isEmpty()) {
              task = (Runnable)pendingTasks.elementAt(0);
              pendingTasks.removeElementAt(0);
              task.run();
           }
           hasPendingTasks = false;
        }
     }
  }

  public static void sleep(int ms) {
     if (ms > 0) {
        // Yields before long sleeps; an interrupt only cuts the sleep short and is swallowed.
        if (ms >= 50) Thread.yield();
        try { Thread.sleep(ms); } catch (InterruptedException ie) {}
     }
  }

  public static void writeBoolean(boolean value) {
     writeByte((byte)(value ? 1 : 0));
  }

  public static void writeByte(byte b) {
     writeBuffer[writePos] = b;
     writePos++;
  }

  /**
   * Big-endian: 0x01020304 is written as the bytes 1, 2, 3, 4 and advances writePos by 4.
   */
  public static void writeInt(int i) {
     writeBuffer[writePos] = (byte)(i >> 24);
     writePos++;
     writeBuffer[writePos] = (byte)(i >> 16);
     writePos++;
     writeBuffer[writePos] = (byte)(i >> 8);
     writePos++;
     writeBuffer[writePos] = (byte)i;
     writePos++;
  }

  public static boolean readBoolean() {
     byte b = readByte();
     boolean r = true;
     // Any non-zero byte reads as true, not just the 1 that writeBoolean stores.
     if (b == 0) r = false;
     return r;
  }

  public static byte readByte() {
     return readBuffer[readPos++];
  }

  public static int readInt() {
     // The top byte keeps its sign through the shift to bit 24, while the lower three are masked
     // to 0 to 255, so the four bytes FF FF FF FE give -2.
     return readBuffer[readPos++] << 24 | (readBuffer[readPos++] & 0xFF) << 16 | (readBuffer[readPos++] & 0xFF) << 8 | readBuffer[readPos++] & 0xFF; 
  }

  public static int parseInt(String string, int i) {
     return parseIntOrDefault(string, i, 10);
  }

  public static int parseIntOrDefault(String string, int i, int radix) {
     try {
        // On any parse failure, including a null string, the caller's default is returned
        // unchanged; for example parseInt("12x", 5) gives 5.
        i = Integer.parseInt(string, radix);
     } catch (Exception e) { }
     return i;
  }

  public static void appendInt(StringBuffer b, int i) {
     appendInt(b, i, 0);
  }

  public static void appendInt(StringBuffer b, int i, int dec) {
     appendInt(b, i, dec, b.length());
  }

  public static void appendInt(StringBuffer b, int i, int dec, int pos) {
     // The sign is inserted first and pos moves past it, so the digits are inserted after the '-'.
     if (i < 0) {
        i = -i;
        b.insert(pos, '-');
        pos++;
     }
     if (i < 65536) {
        // i * 52429 >>> 19 is i / 10 for values below 65536
        do {
           // Worked example: for i = 1234, g = 123, and i - (g*8 + g*2) = 4 gives the last digit;
           // each digit is inserted at the same pos, so earlier digits push later ones right and
           // the number reads in order.
           int g = i * 52429 >>> 19;
           b.insert(pos, (char)(48 + (i - ((g << 3) + (g << 1)))));
           dec--;
           i = g;
        } while (i != 0);
        // dec is a minimum digit count: appendInt(b, 7, 3) yields "007". On the wide path dec has
        // no effect.
        while (dec > 0) {
           dec--;
           b.insert(pos, '0');
        }
     } else {
        b.insert(pos, i);
     }
  }

  public byte[] loadRecord(int recordId) {
     RecordStore store = null;
     byte[] data;
     try {
        // The store name is the id in decimal; if no such store exists, openRecordStore with false
        // throws and the catch turns that into a null result.
        store = RecordStore.openRecordStore(String.valueOf(recordId), false);
        if (store != null) {
           int count = store.getNumRecords();
           int size = 0;
           // Records are read by ids 1 to count and joined in id order, which matches how
           // saveRecord writes into a freshly created store, where ids start at 1.
           for (int i = 1; i <= count; ++i)
           size += store.getRecordSize(i);
           data = new byte[size];
           int offset = 0;
           for (int i = 1; i <= count; ++i)
           offset += store.getRecord(i, data, offset);
        } else data = (byte[])null;
     } catch (Throwable t) {
        data = (byte[])null;
     }
     // The store is closed on both success and failure paths; errors on close are ignored.
     if (store != null) try {
        store.closeRecordStore();
     } catch (Throwable t) {
        
     }
     return data;
  }

  public boolean saveRecord(int recordId, byte[] data) {
     String name = String.valueOf(recordId);
     RecordStore store = null;
     boolean success = true;
     try {
        // Any existing store with this name is deleted first, so a save replaces all earlier data
        // and passing null only deletes.
        String[] names = RecordStore.listRecordStores();
        if (names != null) for (int i = 0; i < names.length; ++i)
        if (name.equals(names[i])) {
           RecordStore.deleteRecordStore(name);
           break;
        }
        if (data != null) {
           store = RecordStore.openRecordStore(name, true);
           // Data is split into records of at most 786432 bytes: a 1,000,000-byte array becomes 2
           // records, of 786432 and 213568 bytes.
           int chunks = (data.length + 786432 - 1) / 786432;
           int offset = 0;
           for (int i = 1; i <= chunks; ++i) {
              int len = data.length - offset;
              if (len > 786432) len = 786432;
              store.addRecord(data, offset, len);
              offset += len;
           }
        }
     } catch (Throwable t) {
        // Any failure, including during the delete, reports false; records already added stay in
        // the store.
        success = false;
     }
     if (store != null) try {
        store.closeRecordStore();
     } catch (Throwable t) { }
     return success;
  }

  /**
   * Sets all three flags to true on the first call only; later calls leave the current values
   * alone.
   */
  synchronized void initSettings(boolean changed) {
     if (!settingsLoaded) {
        settingsLoaded = true;
        soundEnabled = true;
        vibrateEnabled = true;
        effectsEnabled = true;
     }
  }
  public final boolean isVibrateEnabled() {
     initSettings(false);
     return vibrateEnabled;
  }
  public final void setVibrateEnabled(boolean b) {
     // Reading through isVibrateEnabled loads the defaults first, so the defaults cannot later
     // overwrite the new value.
     if (isVibrateEnabled() != b) {
        vibrateEnabled = b;
        initSettings(true);
     }
  }

  public final void vibrate(int duration) {
     if (isVibrateEnabled()) try {
        // Failures from the device vibrator are swallowed, so vibration is best-effort.
        Display.getDisplay(midlet).vibrate(duration);
     } catch (Throwable t) {
     }
  }

  private void initWindow() { }

  private void initTimers() {
  }

  public static void drawThroughRenderer(Graphics g, int x, int y, int width, int height, int mode, int value) {
     getPainter().fillGradient(g, x, y, width, height, mode, value, false);
  }

  public static void drawRectOutline(Graphics g, int x, int y, int width, int height) {
     // Each side runs to x + width and y + height inclusive, so the outline covers width + 1 by
     // height + 1 pixels, and every side is clipped on its own.
     drawClippedLine(g, x, y, x + width, y);
     drawClippedLine(g, x + width, y, x + width, y + height);
     drawClippedLine(g, x + width, y + height, x, y + height);
     drawClippedLine(g, x, y + height, x, y);
  }

  public static void drawPixels(Graphics g, int[] rgbData, int offset, int stride, int x, int y, int width, int height, boolean processAlpha) {
     g.drawRGB(rgbData, offset, stride, x, y, width, height, processAlpha);
  }

  // Cohen-Sutherland outcode: 8 above, 4 below, 2 right, 1 left of the clip
  private static int outCode(int x, int y) {
     int code = 0;
     if (y < clipTop) code |= 8;
     if (y > clipBottom) code |= 4;
     if (x > clipRight) code |= 2;
     if (x < clipLeft) code |= 1;
     return code;
  }

  public static void drawClippedLine(Graphics g, int x1, int y1, int x2, int y2) {
     // The clip edges are inclusive: a clip at x 0 with width 240 gives clipRight 239.
     clipLeft = g.getClipX();
     clipTop = g.getClipY();
     clipRight = clipLeft + g.getClipWidth() - 1;
     clipBottom = clipTop + g.getClipHeight() - 1;
     boolean visible = false;
     boolean done = false;
     int out1 = outCode(x1, y1);
     int out2 = outCode(x2, y2);
     do {
        // Both ends inside: draw as is. Both ends outside on a shared side: nothing is visible.
        // Otherwise one outside end is moved onto the clip edge and the test repeats.
        if ((out1 | out2) == 0) {
           visible = true;
           done = true;
        } else if ((out1 & out2) != 0) {
           done = true;
        } else {
           int outside = out1 != 0 ? out1 : out2;
           int nx;
           int ny;
           if ((outside & 8) != 0) {
              // y2 - y1 cannot be zero here: a horizontal line with one end above the clip has
              // both ends above, and the shared-side test already rejected it.
              nx = x1 + (x2 - x1) * (clipTop - y1) / (y2 - y1);
              ny = clipTop;
           } else if ((outside & 4) != 0) {
              nx = x1 + (x2 - x1) * (clipBottom - y1) / (y2 - y1);
              ny = clipBottom;
           } else if ((outside & 2) != 0) {
              nx = clipRight;
              ny = y1 + (y2 - y1) * (clipRight - x1) / (x2 - x1);
           } else {
              nx = clipLeft;
              ny = y1 + (y2 - y1) * (clipLeft - x1) / (x2 - x1);
           }
           if (outside == out1) {
              x1 = nx;
              y1 = ny;
              out1 = outCode(x1, y1);
           } else {
              x2 = nx;
              y2 = ny;
              out2 = outCode(x2, y2);
           }
        }
     } while (!done);
     if (visible) g.drawLine(x1, y1, x2, y2);
  }

  public void drawRegion(Graphics g, int x, int y, int w, int h, int mode, int value) {
     drawThroughRenderer(g, x, y, w, h, mode, value);
  }

  public Image createImage(int w, int h, boolean alpha, int fillColor) {
     // Only opaque images are supported; asking for alpha throws.
     if (alpha) throw new IllegalArgumentException();
     return createFilledImage(w, h, fillColor);
  }

  private static Image createFilledImage(int w, int h, int fillColor) {
     Image img = Image.createImage(w, h);
     int c = fillColor & 0xffffff;
     // A new mutable image starts white, so filling is skipped when the colour, with its alpha
     // byte masked off, is already 0xFFFFFF.
     if (c != 16777215) {
        Graphics g = img.getGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
     } 
     return img;
  }

  public static void readImagePixels(Image image, int[] pixels, int offset, int stride, int x, int y, int width, int height) {
     image.getRGB(pixels, offset, stride, x, y, width, height);
  }

  public void swapKeyStates() {
     synchronized (keyLock) {
        // Swaps the buffers so the states gathered since the last frame become visible, then seeds
        // the new pending buffer with just the held bit, so a key still down stays down without
        // counting a fresh press.
        beginFrameInput();
        byte[] tmp = keyStates;
        keyStates = pendingKeyStates;
        pendingKeyStates = tmp;
        for (int i = 0; i < 128; ++i) {
           pendingKeyStates[i] = (byte)(keyStates[i] & 0x40);
           if ((keyStates[i] & 0x3f) != 0)
           keyStates[i] |= 0x40;
        }
        anyKeyPressedLastFrame = anyKeyPressed;
        anyKeyPressed = false;
        pressCount = 1;
        releaseCount = 1;
        repeatCount = 1;
        endFrameInput();
     }
     TouchManager.updateBoxes();
  }

  public void resetKeyStates() {
     synchronized (keyLock) {
        // A key held at reset is queued as released (0x80), so the next swap reports its release
        // once; slot 0 is left untouched.
        for (int i = 1; i < 128; ++i) {
           if ((keyStates[i] & 0x40) != 0)
           pendingKeyStates[i] = (byte)128;
           else
           pendingKeyStates[i] = 0;
           keyStates[i] = 0;
        }
        anyKeyPressed = false;
        anyKeyPressedLastFrame = false;
        pressCount = 1;
        releaseCount = 1;
        repeatCount = 1;
     }
     // Touch state is cleared after the key lock is released.
     TouchManager.reset();
  }

  public boolean isKeyPressed(byte flags) {
     // True when the press counter in the low six bits is non-zero, meaning at least one press
     // arrived during the last frame.
     return hasFlag(flags, (byte)63);
  }

  public boolean isKeyDown(byte flags) {
     return hasFlag(flags, (byte)64);
  }

  public boolean isKeyReleased(byte flags) {
     return hasFlag(flags, (byte)128);
  }

  public void pressAction(byte actionCode) {
     int key = mapKeyIndex(actionCode);
     if (key > 0)
     setKeyState(key, true);
  }

  public void releaseAction(byte actionCode) {
     int key = mapKeyIndex(actionCode);
     if (key > 0)
     setKeyState(key, false);
  }

  private int mapKeyIndex(int code) {
     // Worked example: 5 stays 5, -1 becomes 64, -64 becomes 127, and 0, 64 or -65 become -1;
     // pressAction and releaseAction act only on results above 0.
     if (code == 0 || code >= 64 || code < -64) code = -1; else if (code < 0) code = 63 - code; return code;
  }

  private boolean hasFlag(byte flags, byte mask) {
     return (getKeyState(flags) & mask) != 0;
  }

  private byte getKeyState(byte actionCode) {
     int index = mapKeyIndex(actionCode);
     byte result = 0;
     if (index >= 0)
        result = keyStates[index];
     return result;
  }

  protected void keyPressed(int keyCode) {
     int mapped = mapKeyCode(keyCode);
     handleKeyCode(mapped, true);
     // The superclass receives the code after mapKeyCode, which currently passes it through
     // unchanged.
     super.keyPressed(mapped);
  }

  protected void keyReleased(int keyCode) {
     int mapped = mapKeyCode(keyCode);
     handleKeyCode(mapped, false);
     super.keyReleased(mapped);
  }

  protected void keyRepeated(int keyCode) {
     super.keyRepeated(keyCode);
  }

  private void handleKeyCode(int keyCode, boolean pressed) {
    if (keyCode == 0) return;
    synchronized (keyLock) {
       if (pressed) {
          boolean ignored = false;
          // Codes in ignoredKeyCodes still update their key slots, but do not mark that some key
          // was pressed.
          if (ignoredKeyCodes != null) {
             for (int i = ignoredKeyCodes.length - 1; i >= 0; --i)
             if (keyCode == ignoredKeyCodes[i]) {
                ignored = true;
                break;
             }
          }
          if (!ignored) anyKeyPressed = true;
       }
       // One device code may drive several slots. A press is applied only to slots not already
       // held in the pending buffer, so auto-repeat does not raise the counter.
       for (int i = 1; i < 64; ++i)
       if (keyCodes[i] == keyCode && (!pressed || (pendingKeyStates[i] & 0x40) == 0))
       setKeyState(i, pressed);
    }
 }

 // Low 6 bits count presses, 0x40 marks held, 0x80 marks released
 private void setKeyState(int index, boolean pressed) {
    synchronized (keyLock) {
       // The counter saturates at 63, and a release keeps it, so a press followed by a release in
       // the same frame reports both.
       int tickValue = pendingKeyStates[index] & 0x3f;
       if (pressed) {
          if (tickValue < 63) ++tickValue;
          pendingKeyStates[index] = (byte)(64 | tickValue);
          anyKeyPressed = true;
       } else if ((pendingKeyStates[index] & 0x40) != 0)
       pendingKeyStates[index] = (byte)(128 | tickValue);
    }
 }

 private int mapKeyCode(int keyCode) {
    return keyCode;
 }

  private void beginFrameInput() { }

  private void endFrameInput() { }

  private void initGraphics() { }

  private void startSubsystems() {
      TouchManager.init();
      PointerQueue.initRegion();
  }

  private void onViewChanged() {
      TouchManager.updateOffset();
      PointerQueue.updateRegion();
   }

  protected void pointerPressed(int screenX, int screenY) {
      // Pointer id 0 is used for all events. The queue action codes are 1 for down, 2 for drag and
      // 3 for up, and TouchManager gets (true, true) for down, (false, true) for up and (true,
      // false) for drag.
      dispatchPointerDown(screenX, screenY, 0, 0L);
      super.pointerPressed(screenX, screenY);
  }

  protected void pointerReleased(int screenX, int screenY) {
      dispatchPointerUp(screenX, screenY, 0, 0L);
      super.pointerReleased(screenX, screenY);
  }

  protected void pointerDragged(int screenX, int screenY) {
      dispatchPointerDrag(screenX, screenY, 0, 0L);
      super.pointerDragged(screenX, screenY);
  }

  final void dispatchPointerDown(int screenX, int screenY, int unused, long timestamp) {
     int pointerId = 0;
     TouchManager.processInput(pointerId, screenX, screenY, true, true, hitBoxes);
      if (PointerQueue.isEnabled()) PointerQueue.postEvent((byte)pointerId, screenX, screenY, (byte)1, timestamp);
   }

  final void dispatchPointerUp(int screenX, int screenY, int unused, long timestamp) {
     int pointerId = 0;
     TouchManager.processInput(pointerId, screenX, screenY, false, true, hitBoxes);
      if (PointerQueue.isEnabled()) PointerQueue.postEvent((byte)pointerId, screenX, screenY, (byte)3, timestamp);
   }

  final void dispatchPointerDrag(int screenX, int screenY, int unused, long timestamp) {
     int pointerId = 0;
     TouchManager.processInput(pointerId, screenX, screenY, true, false, hitBoxes);
      if (PointerQueue.isEnabled()) PointerQueue.postEvent((byte)pointerId, screenX, screenY, (byte)2, timestamp);
   }

  private void resetInput() {
  }

  public void setTargetFrameTime(int ms) {
     this.targetFrameTime = ms;
     clampFrameTimes();
  }

  public int getFrameTime() {
     return this.frameTime;
  }

  private void clampFrameTimes() {
     // Target and limit are reordered so min never exceeds max: target 33 with limit 100 gives min
     // 33 and max 100; min is kept at least 0 and max at least 1.
     this.minFrameTime = Math.min(this.targetFrameTime, this.frameTimeLimit);
     this.minFrameTime = Math.max(this.minFrameTime, 0);
     this.maxFrameTime = Math.max(this.targetFrameTime, this.frameTimeLimit);
     this.maxFrameTime = Math.max(this.maxFrameTime, 1);
  }

  private long currentTime() {
     return System.currentTimeMillis();
  }

  // Sleeps to keep frames near the minimum frame time, carrying the time balance over frames
  private void throttleFrame() {
     long now = currentTime();
     // After a reset, such as a resume or hidden frames, the next frame reports minFrameTime and
     // clears the balance instead of measuring a long gap.
     if (resetTiming) {
        resetTiming = false;
        this.frameTime = this.minFrameTime;
        this.frameBalance = 0;
        if (profilingEnabled)
           profileReset = true;
     } else {
        int elapsed = (int)(now - this.lastFrameTime);
        int clamped = elapsed;
        if (clamped < this.minFrameTime)
           clamped = this.minFrameTime;
        if (profilingEnabled)
           this.profileData[1] = elapsed;
        if (elapsed < 0)
           elapsed = 0;
        // Positive when the frame ran shorter than minFrameTime: an elapsed of 4 with a minimum of
        // 10 adds 6 to the balance. A frame that ran longer adds 0.
        int offset = clamped - elapsed;
        if (offset > 250)
           offset = 250;
        else if (offset < -250)
           offset = -250;
        this.frameBalance += offset;
        if (this.frameBalance > 500)
           this.frameBalance = 500;
        else if (this.frameBalance < -500)
           this.frameBalance = -500;
        // Worked example: a balance of 44 after a 4 ms frame becomes 48, sleeps 48 / 8 = 6 ms, and
        // if 10 ms have then passed since the last frame, the balance drops back to 38.
        if (this.frameBalance > 40) {
           this.frameBalance -= -elapsed;
           sleep(this.frameBalance / 8);
           now = currentTime();
           // Measured from the previous frame's timestamp, so it covers both the frame work and
           // the sleep; a clock that went backwards counts as 0.
           int drift = Math.max((int)(now - this.lastFrameTime), 0);
           if (profilingEnabled) {
              int expected = this.frameBalance / 8;
              int expectedTotal = this.profileData[1] + expected;
              if (drift >= expectedTotal) {
                 this.profileData[4] = drift - expectedTotal;
                 this.profileData[3] = 0;
              } else {
                 this.profileData[4] = 0;
                 this.profileData[3] = expectedTotal - drift;
                 expected -= expectedTotal - drift;
              }
              this.profileData[2] = expected;
           }
           this.frameBalance += -drift;
        } else if (profilingEnabled) {
           this.profileData[2] = 0;
           this.profileData[4] = 0;
           this.profileData[3] = 0;
        }
        // The reported frame time lies between minFrameTime and maxFrameTime, so one slow frame is
        // capped for game logic that scales by it.
        if (clamped > this.maxFrameTime)
           this.frameTime = this.maxFrameTime;
        else
           this.frameTime = clamped;
        if (profilingEnabled)
           this.profileData[5] = this.frameTime;
     }
     this.lastFrameTime = now;
  }

  private final void preUpdate() { }

  private void initTimer() { }

  private void updateHud() { }

  private void loadAssets() {
  }

  public final void paint(Graphics g) { super.paint(g); }

  private void paintCanvas(Graphics g) {
      // With no graphics available, the next frame is flagged to repaint fully.
      if (g == null) {
         repaintRequested = true;
         return;
      }
      int cw = getCanvasWidth();
      int ch = getCanvasHeight();
      boolean offsetChanged = cw != viewWidth || ch != viewHeight;
      if (offsetChanged) {
         if (repaintBorders) {
            // (x + 1) >>> 1 rounds half the spare space up: a 400-pixel canvas with a 320-pixel
            // view gives 40 pixels for each bar.
            int sideBarH = ch - viewHeight + 1 >>> 1;
            // setColor uses only the low 24 bits, so this paints black.
            g.setColor(0xff000000);
            if (sideBarH > 0) {
               if (viewOffsetY > 0)
                  g.fillRect(0, 0, cw, viewOffsetY);
               g.fillRect(0, ch - sideBarH, cw, sideBarH);
            }
            int sideBarW = cw - viewWidth + 1 >>> 1;
            if (sideBarW > 0) {
               if (viewOffsetX > 0)
                  g.fillRect(0, viewOffsetY, viewOffsetX, viewHeight);
               g.fillRect(cw - sideBarW, viewOffsetY, sideBarW, viewHeight);
            }
         }
         // Drawing then uses view coordinates: (0, 0) is the top-left of the centred view, and
         // setClipToView limits drawScene to the view rectangle.
         g.translate(viewOffsetX, viewOffsetY);
      }
      setClipToView(g);
      drawScene(g);
   }

  public void setViewSize(int viewWidth, int viewHeight) {
     viewSizeSet = true;
     repaintRequested = true;
     int canvasW = getCanvasWidth();
     int canvasH = getCanvasHeight();
     // A non-positive size means the whole canvas, which is fixed at 240 by 400.
     if (viewWidth <= 0)
        viewWidth = canvasW;
     if (viewHeight <= 0)
        viewHeight = canvasH;
     this.viewWidth = viewWidth;
     this.viewHeight = viewHeight;
     viewOffsetX = canvasW - this.viewWidth;
     viewOffsetY = canvasH - this.viewHeight;
     // When the view is larger than the canvas, adding 1 before the arithmetic shift rounds the
     // negative offset toward zero: -81 becomes -40, not -41.
     if (viewOffsetX < 0)
        viewOffsetX++;
     if (viewOffsetY < 0)
        viewOffsetY++;
     // Centres the view: a 200 by 300 view on the 240 by 400 canvas gets offsets 20 and 50.
     viewOffsetX >>= 1;
     viewOffsetY >>= 1;
     onViewChanged();
  }

  public void setClipToView(Graphics g) {
     g.setClip(0, 0, viewWidth, viewHeight);
  }

  public int getCanvasWidth() {
     return 240;
  }

  public int getCanvasHeight() {
     return 400;
  }

  public int getViewWidth() {
     return viewWidth;
  }

  public int getViewHeight() {
     return viewHeight;
  }

  public int getViewOffsetX() {
     return viewOffsetX;
  }

  public int getViewOffsetY() {
     return viewOffsetY;
  }

  public void setViewOffset(int offsetX, int offsetY) {
     viewOffsetX = offsetX;
     viewOffsetY = offsetY;
     onViewChanged();
  }

  public void requestRepaint() {
     repaintRequested = true;
  }

  protected void sizeChanged(int w, int h) {
     requestRepaint();
     sizeChangePending = true;
  }

  private void checkPending() { }

  private boolean shouldExit() {
     return false;
  }

  public void onStateEvent(int kind) {
     // Kind 3 shuts everything down and ends the MIDlet unless shutdown has already run. Kinds 0
     // to 2 force a full repaint, restart frame timing and clear held keys, so input from before a
     // pause cannot carry over.
     if (kind == 3) {
        if (runState == 4)
           return;
        shutdownAll();
        midlet.notifyDestroyed();
     }
     if (kind == 0 || kind == 1 || kind == 2) {
        repaintRequested = true;
        resetTiming = true;
        resetKeyStates();
        resetInput();
     }
  }

  private void shutdownAll() {
     // Setting runState to 4 makes run leave its loop and makes setPendingState ignore further
     // requests.
     runState = 4;
     gameThread = null;
     ResourceLoader.resetCache();
     if (loop != null)
        loop.shutdown();
  }

  public final void hideNotify() {
     setPendingState(1);
  }

  public final void showNotify() {
     setPendingState(2);
     // run waits for this flag before doing any set-up.
     wasShown = true;
  }

  public void setPendingState(int state) {
     if (runState == 4)
        return;
     if (state == 3) {
        onStateEvent(state);
     } else if (state == 1 || state == 2) {
        // Hide and show are queued only once the loop is running; a hide also pauses the pointer
        // queue at once instead of waiting for the game thread.
        if (runState == 3) {
           if (state == 1)
              PointerQueue.setPaused(true);
           if (gameThread == null) {
              pendingState = state;
              pendingStateTime = System.currentTimeMillis();
           } else {
              // Locks on the thread object, the same monitor handleStateChange uses, so a request
              // and its timestamp are never seen half-written.
              synchronized (gameThread) {
                 pendingState = state;
                 pendingStateTime = System.currentTimeMillis();
              }
           }
        }
     } else {
        onStateEvent(state);
     }
  }

  // Applies hide/show requests; a show is applied once the canvas has been visible for 750 ms
  private void handleStateChange() {
     while (pendingState != -1) {
        // Any request, hide or show, first suspends the game once: sound stops, pointer input is
        // blocked, and the hide event fires.
        if (visibilityState != 1) {
           if (loop != null) {
              loop.stopCurrent(-1);
           }
           PointerQueue.setBlocked(true);
           PointerQueue.refreshPressed();
           PointerQueue.setPaused(false);
           onStateEvent(1);
           visibilityState = 1;
        }
        Thread thread = gameThread;
        if (thread == null)
           return;
        synchronized (thread) {
           if (pendingState == 1)
              pendingState = -1;
        }
        // A show request first waits until the canvas is actually visible, then until 750 ms have
        // passed since the request, checking every 250 ms.
        while (pendingState == 2 && !isShown())
           sleep(50);
        while (pendingState == 2 && isShown()) {
           long elapsed = System.currentTimeMillis() - pendingStateTime;
           if ((int)elapsed < 750) {
              sleep(250);
           } else {
              synchronized (thread) {
                 // A hide that arrives during the wait replaces the show; continue re-tests the
                 // loop condition, which then exits to the outer loop.
                 if (pendingState != 2)
                    continue;
                 pendingState = -1;
              }
              if (loop != null)
                 loop.stopCurrent(-1);
              onStateEvent(2);
              PointerQueue.setPaused(false);
              PointerQueue.setBlocked(false);
              visibilityState = 2;
              // Event 5 fires after input is unblocked and visibilityState is back to 2.
              onStateEvent(5);
           }
        }
     }
  }

  private final void processMessages() {
  }

  private final void syncAudio() {
  }

  public void onMessage(int i, byte[] data) { }

  public final void run() {
     while (!wasShown) sleep(50);
     initWindow();
     startSubsystems();
     loadAssets();
     initGraphics();
     // Applies the full-canvas view unless a size was chosen before the thread got here.
     if (!viewSizeSet) this.setViewSize(-1, -1);
     sizeChangePending = false;
     shouldExit();
     runState = 3;
     // runState is 3 before event 0, so requests made from that event are queued, not dropped.
     onStateEvent(0);
     while (runState != 4) {
        checkPending();
        initTimers();
        processMessages();
        // Pending hide or show requests are handled on this thread at the start of each frame,
        // before logic or painting.
        handleStateChange();
        if (isShown()) {
           throttleFrame();
           syncAudio();
           updateHud();
           runPendingTasks();
           updateLogic();
           // updateLogic may end the game; returning here skips painting and the cleanup below.
           if (runState == 4) return;
           if (loop != null && isShown()) {
              preUpdate();
              loop.run();
           }
           if (runState == 4) return;
           if (isShown()) {
              // Border repaint is requested for one frame only; a request made during painting
              // carries over to the next frame.
              repaintBorders = repaintRequested;
              repaintRequested = false;
              paintCanvas(this.getGraphics());
              // getGraphics draws into the GameCanvas off-screen buffer, and nothing shows until
              // flushGraphics copies it to the display.
              flushGraphics();
           }
        } else {
           sleep(100);
           // While hidden, the loop polls every 100 ms and marks timing for reset, so the time
           // spent hidden is never counted as frame time.
           resetTiming = true;
        }
        Thread.yield();
     }
     if (runState == 4) {
        TouchManager.removeBoxesOfType((byte)0);
        PointerQueue.setActive(false);
        PointerQueue.setEnabled(false);
        PointerQueue.resetQueue();
        PointerQueue.setBlocked(false);
        PointerQueue.setPaused(false);
        instance = null;
     }
  }

  public static long currentTimeMillis() {
   return System.currentTimeMillis();
}

  public BaseGameCanvas(MIDlet midlet) {
     super(false);
     this.setFullScreenMode(true);
     this.startTime = System.currentTimeMillis();
     instance = this;
     this.midlet = midlet;
     runState = 0;
     wasShown = false;
     // The new thread blocks until showNotify sets wasShown, so it does not run the game loop
     // before the canvas is shown.
     gameThread = new Thread(this);
     gameThread.start();
     clampFrameTimes();
     initTimer();
     // Gives the view a default size for code that runs before the loop; clearing viewSizeSet
     // afterwards lets run apply the default again unless a subclass sets its own.
     setViewSize(-1, -1);
     this.viewSizeSet = false;
  }

  static {
     keyCodes[1] = -1;
     keyCodes[2] = -3;
     // 35, 42 and 48 to 57 are the character codes of '#', '*' and the digits '0' to '9'; the
     // digits go into slots 16 to 25.
     keyCodes[3] = 35;
     keyCodes[4] = -8;
     keyCodes[5] = -4;
     keyCodes[6] = -2;
     keyCodes[8] = -5;
     keyCodes[9] = -10;
     keyCodes[10] = 42;
     for (int key = 0; key < 10; ++key)
        keyCodes[16 + key] = 48 + key;
     keyCodes[27] = -6;
     keyCodes[29] = -7;
     initLevel = 1;
  }
}
