package jeus.util.nio;

/**
 * This is an abstract class inherited from the <code>SelectSet</code> 
 * class to operate a SelectSet.
 */
abstract class SelectSetImpl
{
    /**
     * Backend that SelectSet delegates to. InterruptibleSelectSet reads getAll() from it and
     * expects its own interrupt item at index 0.
     */
    abstract void add(SelectItem item);

    abstract void add(SelectItem[] items);

    abstract void remove(SelectItem item);

    abstract void remove(SelectItem[] items);

    abstract void remove(int index);

    abstract void update();

    abstract void update(SelectItem item);

    abstract int size();

    abstract int numActive();

    abstract SelectItem elementAt(int index);

    /**
     * Returns the number of ready items. A timeout of -1 waits forever.
     */
    abstract int select(int timeout);

    abstract SelectItem[] getEvents(short events);

    abstract SelectItem[] getEvents();

    abstract SelectItem[] getAll();
}
