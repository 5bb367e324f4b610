/*
 * Holds up to capacity values in a fixed array that is written circularly. push stores each value
 * at head and throws IndexOutOfBoundsException once count reaches capacity, so a full buffer has
 * to be drained before the next push. drain copies the values from readIndex onward in insertion
 * order, and only when the buffer is full it then drops the oldest retainCount of them. It does
 * that by advancing readIndex and shrinking count, so later reads skip those values.
 */
package com.alvivel.analysis.buffer;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用数组表示的循环队列，在初始化时指定队列容量上限，不能超过，队满后继续添加会抛出异常；
 * 取数时如果队列已满，则丢弃最旧的retainCount个元素
 *
 * @param <T> 值的类型
 */
public class ArrayRingBuffer<T> {
    private Object[] data;
    private int head;
    /**
     * Position of the oldest value still kept; only trimIfFull moves it, while push advances head.
     */
    private int readIndex;
    private int capacity;
    private int count;
    private int retainCount;

    public ArrayRingBuffer(int capacity, int retain) {
        this.capacity = capacity;
        this.retainCount = retain;
        this.data = new Object[capacity];
    }

    /**
     * 添加数据到队列
     * @param value 值
     */
    public void push(T value) {
        if (this.count >= this.capacity) {
            throw new IndexOutOfBoundsException();
        }
        this.data[this.head] = value;
        this.head = nextIndex(this.head);
        this.count++;
    }

    /**
     * 获取所有数据
     * @return 所有数据
     */
    private List<T> snapshot() {
        List<T> snapshot = new ArrayList<>(this.count);
        int index = this.readIndex;
        for (int i = 0; i < this.count; ++i) {
            // The unchecked cast holds because slots are filled only by push with values of type
            // T.
            snapshot.add((T) this.data[index]);
            index = nextIndex(index);
        }
        return snapshot;
    }

    /**
     * 队列满时修剪掉最旧的retainCount个元素
     * 具体就是将读指针向前推retainCount步
     */
    private void trimIfFull() {
        if (this.count >= this.capacity) {
            // Keeps the newest capacity - retainCount values; retainCount is assumed to be at most
            // capacity.
            this.count = this.capacity - this.retainCount;
            this.readIndex += this.retainCount;
            // A single wrap is enough because retainCount is at most capacity. Example: capacity
            // 10, retainCount 4 and readIndex 8 give 12, which wraps to 2.
            if (this.readIndex >= this.capacity) {
                this.readIndex -= this.capacity;
            }
        }
    }

    /**
     * 检查队列是否已满
     */
    public boolean isFull() {
        return this.count == this.capacity;
    }

    /**
     * 获取所有数据并外加队列判满和数据修剪功能
     */
    public List<T> drain() {
        List<T> result = snapshot();
        // 由于有修剪功能，在返回list之前进行数据清理
        trimIfFull();
        return result;
    }

    private int nextIndex(int index) {
        return index + 1 >= this.capacity ? 0 : index + 1;
    }
}
