// Stand-in for the GJ compiler's immutable linked list (gjc.v6.util.List); the empty list has no tail.
package gjc.v6.util;

public class List {

    public Object head;
    public List tail;

    /** The empty list. */
    public List() {
    }

    public List(Object head, List tail) {
        this.head = head;
        this.tail = tail;
    }

    public static List make(Object x) {
        return new List(x, new List());
    }

    public boolean isEmpty() {
        return tail == null;
    }

    public boolean nonEmpty() {
        return tail != null;
    }

    public List prepend(Object x) {
        return new List(x, this);
    }

    public int length() {
        int n = 0;
        for (List l = this; l.nonEmpty(); l = l.tail) n++;
        return n;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        for (List l = this; l.nonEmpty(); l = l.tail) {
            if (l != this) b.append(", ");
            b.append(l.head);
        }
        return b.toString();
    }
}
