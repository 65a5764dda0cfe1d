/*
 * A tree of values with a cursor, curPos. nextLevel adds a child under the cursor and moves the
 * cursor to it, and the first call creates the root. setId, getValue, gotoId and gotoParent act on
 * the cursor, so they need a node to exist first.
 */
package com.selverel.libs.widget.wheelmenu;

import java.util.ArrayList;

public class MenuTree<E> {
    Node<E> root;
    Node<E> curPos;

    public void nextLevel(E element) {
        Node<E> node = new Node<E>();
        node.value = element;
        if (root == null) {
            root = node;
            curPos = node;
        } else {
            curPos.addChild(node);
            curPos = node;
        }
    }

    public void setValue(E value) {
        if (curPos==null) {
            nextLevel(value); //creates the root when the tree is empty
        }
        curPos.value = value;
    }

    public void setId(int id) {
        this.curPos.id = id;
    }

    //finds a child node with id, returning true if found
    public boolean gotoId(int id) {
        Node<E> which = null;
        for (Node<E> child : curPos.childrens) {
            // Only direct children are searched, and the first one with a matching id wins; ids
            // default to 0.
            if (child.id == id) {
                which = child;
                break;
            }
        }
        if (which==null)
            return false;
        this.curPos = which;
        return true;
    }

    public E getValue() {
        return this.curPos.value;
    }

    //go up, returning false if no there is no parent
    public boolean gotoParent() {
        if (curPos.parent != null) {
            curPos = curPos.parent;
            return true;
        }
        return false;
    }

    public static interface Runnable<E> {
        public void run(E value);
    }

    //performs a depth first traversal
    void runDown(MenuTree.Runnable<E> runnable,Node<E> start) {
        int N = start.childrens.size();
        ArrayList<Node<E>> list = new ArrayList<Node<E>>();
        list.add(start);
        while (list.size() > 0) {
            Node<E> ref = list.remove(list.size() - 1);
            runnable.run(ref.value);
            N = ref.childrens.size();
            for (int i = 0; i < N; ++i) {
                list.add(ref.childrens.get(i));
            }
        }
    }

    public void runOnAll(MenuTree.Runnable<E> runnable) {
        if (root!=null)
            runDown(runnable, root);
    }

    static class Node<E> {
        int id;
        E value;
        ArrayList<Node<E>> childrens = new ArrayList<Node<E>>();
        Node<E> parent = null;
        public void addChild(Node<E> child) {
            childrens.add(child);
            // Setting parent here is what lets gotoParent climb back up.
            child.parent = this;
        }
    }
}
