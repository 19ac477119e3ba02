// Stands in for the host editor's API: a growable gadget list.
package com.obdelio.xmledit.gadget;

import java.util.Arrays;

/**
 * The first size entries of list are the gadgets appended so far.
 */
public class GadgetListImpl implements GadgetList {
    public int size;
    public Gadget[] list = new Gadget[4];

    public void appendGadget(Gadget gadget) {
        if (size == list.length) {
            list = Arrays.copyOf(list, 2 * size);
        }
        list[size++] = gadget;
    }

    public void removeAll() {
        Arrays.fill(list, 0, size, null);
        size = 0;
    }
}
