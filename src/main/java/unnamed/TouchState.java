/*
 * Plain data holder: a type code, three boolean flags and a flag array.
 */
package unnamed;

class TouchState {
    public byte type;
    public boolean active;
    public boolean solid;
    public boolean flipped;
    public boolean[] flags;
}
