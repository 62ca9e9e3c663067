/*
 * Tree node holding an on/off state flag and a set of child nodes. Activating sets state to 1 and
 * calls each child's onActivate hook, which does nothing unless overridden. Deactivating resets
 * state to 0 and recurses into every child's deactivate. clearChildren drops all children without
 * notifying them.
 */
package app.adfree;

import java.util.HashSet;
import java.util.Iterator;

public abstract class ChildStateNode {
    public HashSet children = new HashSet(2);
    public int state = 0;

    public void activate() {
        this.state = 1;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((ChildStateNode) it.next()).onActivate();
        }
    }

    public void deactivate() {
        this.state = 0;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((ChildStateNode) it.next()).deactivate();
        }
    }

    public void clearChildren() {
        this.state = 0;
        this.children.clear();
    }

    public void addChild(ChildStateNode c) {
        this.children.add(c);
    }

    public boolean isActive() {
        return this.state == 1;
    }

    public void onActivate() {
    }
}
