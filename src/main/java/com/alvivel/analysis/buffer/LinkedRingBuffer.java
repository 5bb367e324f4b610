/*
 * Keeps the latest capacity values in a circular singly linked list reached only through tail,
 * whose next node is the oldest. Until size reaches capacity, add links in a new node. After that
 * it overwrites the oldest node's value and makes that node the tail, so no nodes are allocated.
 * toList walks once around the cycle from oldest to newest. clear drops the whole cycle and resets
 * size.
 */
package com.alvivel.analysis.buffer;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用环形单向链表实现的缓冲区，只保存尾指针，尾结点的后继即为最旧的结点，因此插入和覆盖都是O(1)的。
 * 如果队满时进行插入操作，会覆盖一个最旧的值，这可以用来维护一个固定容量的最新的滑动窗口数据
 *
 * @param <T> 值的类型
 */
public class LinkedRingBuffer<T> {
    private Node<T> tail;
    private int capacity;
    private int size;

    public LinkedRingBuffer(int capacity) {
        this.capacity = capacity;
    }

    /**
     * 如果队列未满(元素个数未达到capacity)则在队尾之后插入新结点，
     * 由于队头和队尾是相连的，tail指针的后继就是队头。
     * 如果队列满了，则将队头(最旧)的值替换掉，并让它成为新的队尾
     *
     * @param value 值
     */
    public void add(T value) {
        // Once full, size stays equal to capacity, because overwriting reuses a node instead of
        // adding one.
        if (!(size < capacity)) {
            replaceOldest(value);
        } else {
            append(value);
            size++;
        }
    }

    /**
     * 替换掉队头的元素，具体实现是覆盖尾结点的后继的值，并将尾指针移到该结点
     *
     * @param value 新的值
     */
    private void replaceOldest(T value) {
        Node<T> oldest = this.tail.next;
        oldest.value = value;
        // Moving tail onto the overwritten node makes it the newest, and its successor becomes the
        // new oldest.
        this.tail = oldest;
    }

    /**
     * 在队尾之后新建一个结点，值为参数值，并将其作为新的队尾
     *
     * @param value 要添加的值
     */
    private void append(T value) {
        if (this.tail == null) {
            this.tail =new Node<>(value);
            // A single node points to itself, so tail.next is both the oldest and the newest
            // value.
            this.tail.next = this.tail;
        } else {
            Node<T> node = new Node<>(value);
            // The new node must take over tail's old successor before tail.next is changed, or the
            // link back to the oldest node would be lost.
            node.next = this.tail.next;
            this.tail.next = node;
            this.tail = node;
        }
    }

    /**
     * 获取所有数据，从最旧到最新
     *
     * @return 所有数据的列表
     */
    public List<T> toList() {
        List<T> list = new ArrayList<>(size);
        if (this.tail == null) {
            return list;
        }
        // The loop starts at the oldest node and stops before tail, then tail is added last. With
        // one node, only tail's value is returned.
        for (Node<T> node = tail.next; node != tail; node = node.next) {
            list.add(node.value);
        }
        list.add(this.tail.value);
        return list;
    }

    /**
     * 检查队列是否已满
     */
    public boolean isFull() {
        return this.size == this.capacity;
    }

    public int getSize() {
        return this.size;
    }

    /**
     * Same value as getSize.
     */
    public int getCount() {
        return getSize();
    }

    /**
     * 清空队列
     */
    public void clear() {
        // Dropping tail releases the only reference to the cycle; the next add starts a fresh one.
        this.tail = null;
        this.size = 0;
    }
}
