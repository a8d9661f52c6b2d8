/*
 * Holds one pointer event's position, type, pointer number and time; the constructor sets nothing.
 */
package unnamed;

class PointerEvent {
   short x;
   short y;
   byte type;
   byte pointer;
   int time;

   PointerEvent(Object source) {
   }
}
