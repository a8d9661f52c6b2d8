package unnamed;

/**
 * Node of a singly linked list, holding an int key and a data object.
 */
class ListNode {

    /**
     * Data-item key
     */
    int key;

    /**
     * Data item
     */
    Object data;

    /**
     * Pointer to next node in list
     */
    ListNode next;
}
