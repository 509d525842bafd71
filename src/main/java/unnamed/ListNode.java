/*
 * A node of a doubly linked list that carries a name and a size. Code outside reaches its private
 * fields only through static accessors that take the node as their first argument.
 */
package unnamed;

final class ListNode {
    private String name;
    private long size;
    private ListNode prev;
    private ListNode next;
    
    private ListNode(final String name, final long size) {
        this.name = null;
        this.size = 0L;
        this.prev = null;
        this.next = null;
        this.name = name;
        this.size = size;
    }
    
    static String getName(final ListNode listNode) {
        return listNode.name;
    }
    
    /**
     * Each setter returns the value it stored, so a call can be used inside an assignment or
     * another call.
     */
    static String setName(final ListNode listNode, final String name) {
        listNode.name = name;
        return name;
    }
    
    static long getSize(final ListNode listNode) {
        return listNode.size;
    }
    
    static long setSize(final ListNode listNode, final long size) {
        listNode.size = size;
        return size;
    }
    
    static ListNode getNext(final ListNode listNode) {
        return listNode.next;
    }
    
    static ListNode setNext(final ListNode listNode, final ListNode next) {
        listNode.next = next;
        return next;
    }
    
    static ListNode getPrev(final ListNode listNode) {
        return listNode.prev;
    }
    
    static ListNode setPrev(final ListNode listNode, final ListNode prev) {
        listNode.prev = prev;
        return prev;
    }
    
    /**
     * Forwards the name and size to the private constructor, leaving prev and next null.
     */
    ListNode(final String s, final long n, final Marker marker) {
        this(s, n);
    }
}
