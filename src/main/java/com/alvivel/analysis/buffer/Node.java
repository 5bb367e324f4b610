/*
 * Node holding one value and a link to the next node; LinkedRingBuffer joins these into a cycle.
 */
package com.alvivel.analysis.buffer;

class Node<T> {
    protected Node<T> next;
    protected T value;

    public Node(T value) {
        this.value = value;
    }
}
