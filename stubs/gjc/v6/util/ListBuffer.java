// Stand-in for the GJ compiler's list builder (gjc.v6.util.ListBuffer).
package gjc.v6.util;

public class ListBuffer {

    private final java.util.ArrayList elems = new java.util.ArrayList();

    public ListBuffer append(Object x) {
        elems.add(x);
        return this;
    }

    public int length() {
        return elems.size();
    }

    public List toList() {
        List l = new List();
        for (int i = elems.size() - 1; i >= 0; i--) l = l.prepend(elems.get(i));
        return l;
    }
}
