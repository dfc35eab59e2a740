/*
 * Implements a growable FIFO ring buffer of objects. front is the empty slot just before the
 * oldest element and rear is the newest element's slot. So front == rear means empty, and an array
 * of size slots holds at most size - 1 elements. queueFull doubles the array when an add would
 * make rear meet front. Removal moves front forward, getAll and browse copy the elements out in
 * order, and getIndex and deleteItems work on raw array slots.
 */
package jeus.util;

import java.io.Serializable;

public class Queue implements Serializable {
  private Object[] queue;
  final int defaultSize = 10;
  int size;
  int front;
  int rear;

  public Queue() {
    queue = new Object[defaultSize];
    size = defaultSize;
  }

  public Queue(int size) {
    queue = new Object[size];
    this.size = size;
  }

  public boolean isEmpty() {
    return front == rear;
  }

  public void add(Object obj) {
    // rear is advanced first; landing on front means the buffer was full. queueFull then regrows
    // it and sets rear to the old size, the free slot the new object takes.
    rear = (rear + 1) % size;
    if (front == rear)
      queueFull();
    queue[rear] = obj;
  }

  public void addFront(Object obj) {
    // Here rear was not advanced first, so queueFull leaves rear one past the last element; hence
    // rear--. The object then goes into the free front slot, and front steps back, wrapping from
    // -1 to size - 1.
    if ((rear + 1) % size == front) {
      queueFull();
      rear--;
    }
    queue[front] = obj;
    front--;
    if (front < 0) {
      front = size - 1;
    }
  }

  public void add(Object obj[]) {
    for (int i = 0; i < obj.length; i++) {
      rear = (rear + 1) % size;
      if (front == rear)
        queueFull();
      queue[rear] = obj[i];
    }
  }

  /**
   * Returns the raw array slot of the first match. It scans front+1 up to the end and then 0
   * through rear when the contents wrap. obj must not be null.
   */
  public int getIndex(Object obj) {
    if (rear == front) {
      return -1;
    }

    if (rear > front) {
      for (int i = front + 1; i <= rear; i ++) {
        if (obj.equals(queue[i])) {
          return i;
        }
      }
    } else {
      for (int i = front + 1; i < size; i ++) {
        if (obj.equals(queue[i])) {
          return i;
        }
      }

      for (int i = 0; i <= rear; i ++) {
        if (obj.equals(queue[i])) {
          return i;
        }
      }
    }

    return -1;
  }

  public boolean contains(Object obj) {
    return getIndex(obj) > -1;
  }

  /**
   * Drops every element from the oldest through the one at index by making index the new front.
   * Example: front 2, rear 6, index 4 removes slots 3 and 4. An index equal to rear is rejected.
   */
  public boolean deleteItems(int index) {
    if (rear > front) {
      if (index < rear && front < index) {
        front = index;
      } else {
        return false;
      }

    } else {
      if (index < size &&
          ((front < index && index < size) || (0 <= index && index < rear)) &&
          (index > -1)) {
        front = index;
      } else {
        return false;
      }
    }

    return true;
  }

  private void queueFull() {
    // Copies the wrapped contents into slot 1 onward of an array twice as large. Example: size 4,
    // front 2 moves slot 3 to 1 and slots 0 and 1 to 2 and 3.
    Object t[] = new Object[2 * size];
    System.arraycopy(queue, front + 1, t, 1, size - front - 1);
    System.arraycopy(queue, 0, t, size - front, front);
    queue = t;
    front = 0;
    rear = size;
    size = size * 2;
  }

  public Object getFront() {
    if (front == rear)
      return null;
    front = (front + 1) % size;
    return queue[front];
  }

  /**
   * The last element, left in the queue; null when the queue is empty.
   */
  public Object peekRear() {
    if (front == rear)
      return null;
    return queue[rear];
  }

  /**
   * Unlike getFront, clears the slot so the queue no longer holds a reference to the returned
   * object.
   */
  public Object getFirst() {
    if (front == rear)
      return null;
    front = (front + 1) % size;
    Object value = queue[front];
    queue[front] = null;
    return value;
  }

  public Object[] getAll() {
    Object[] values;
    if (rear > front) {
      values = new Object[rear - front];
      System.arraycopy(queue, front + 1, values, 0, rear - front);
    } else if (front > rear) {
      // Wrapped count example: size 8, front 6, rear 2 holds slots 7, 0, 1 and 2, and 8 - (6 - 2)
      // = 4.
      values = new Object[size - (front - rear)];
      System.arraycopy(queue, front + 1, values, 0, size - front - 1);
      System.arraycopy(queue, 0, values, size - front - 1, rear + 1);
    } else {
      // An empty queue yields null rather than an empty array.
      return null;
    }

    // Clears every slot and resets both indexes to 0, leaving the queue empty.
    for (int i = 0, _length = queue.length; i < _length; i ++) {
      queue[i] = null;
    }

    front = 0;
    rear = 0;

    return values;
  }

  /**
   * Makes the same ordered copy as getAll but leaves the queue unchanged.
   */
  public Object[] browse() {
    Object[] values;
    if (rear > front) {
      values = new Object[rear - front];
      System.arraycopy(queue, front + 1, values, 0, rear - front);
    } else if (front > rear) {
      values = new Object[size - (front - rear)];
      System.arraycopy(queue, front + 1, values, 0, size - front - 1);
      System.arraycopy(queue, 0, values, size - front - 1, rear + 1);
    } else {
      return null;
    }

    return values;
  }

  public int size() {
    if (rear == front) {
      return 0;
    }

    if (rear > front) {
      return rear - front;
    } else {
      return size - front + rear;
    }
  }

  /**
   * Debug dump: slot indexes on one line, then raw slot contents on the next, including empty
   * slots.
   */
  void printQueue() {
    System.out.print("[Queue] queue : ");
    for (int i = 0; i < size; i++) {
      System.out.print(i + " ");

    }
    System.out.println("");
    System.out.print("[Queue] queue : ");
    for (int i = 0; i < size; i++) {
      System.out.print(queue[i] + " ");

    }
    System.out.println("");
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer("Queue[");
    buffer.append(super.toString()).append("] content [");
    Object[] data = browse();
    if (data != null) {
      for (int i=0; i<data.length; i++) {
        Object o = data[i];
        buffer.append(o).append(',');
      }
    }

    buffer.append(']');
    return buffer.toString();
  }
}
