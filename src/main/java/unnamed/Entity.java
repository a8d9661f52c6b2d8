/*
 * Abstract base giving subclasses an integer position and a hit height.
 */
package unnamed;

public abstract class Entity {
	
	protected int x;
	protected int y;
	
	protected int hitHeight;
	
}
