/*
 * Maps int keys to objects through 16 chained buckets, and absent keys give null.
 */
package unnamed;

public class IntKeyMap {

	private ListNode[] buckets = new ListNode[16];

	public Object get(int key) {
		// Clearing the sign bit keeps negative keys in range.
		ListNode node = buckets[(key & 2147483647) % buckets.length];
		while (node != null) {
			if (node.key == key) {
				return node.data;
			}
			node = node.next;
		}
		return null;
	}
}
