/*
 * Keeps a backing ArrayList and exposes it both as a java.util.List and as a RecyclerView adapter,
 * so each mutating List call also sends the matching RecyclerView notification. Subclasses supply
 * view holder creation and binding, and getItemCount reads the list's size. Most mutators take the
 * private lock so a list change and its notification happen in one block, while reads go straight
 * to the list with no lock. replaceWith and replaceAll reshape the current contents toward a new
 * list through retainAll, add, set and moves, so the RecyclerView can animate the difference.
 */
package com.norlabex.weishuo.adapter.base;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class ArrayRecyclerAdapter<E, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements List<E> {

    /**
     * Held by most mutating methods; read methods such as get, contains and iterator don't take
     * it, and neither do retainAll's outer loop, removeAll's outer loop or replaceWith(E, int).
     */
    private final Object lock = new Object();
    /**
     * Backing store for all items; it is also handed out by getList, and changes made directly on
     * it send no RecyclerView notification.
     */
    protected final List<E> list;

    public ArrayRecyclerAdapter() {
        list = new ArrayList();
    }

    public ArrayRecyclerAdapter(int initialCapacity) {
        list = new ArrayList(initialCapacity);
    }

    public List<E> getList() {
        return list;
    }

    /**
     * The ArrayList copy constructor takes the elements at this moment, so later changes to the
     * caller's collection don't show here.
     */
    public ArrayRecyclerAdapter(Collection<E> collection) {
        list = new ArrayList(collection);
    }

    public int getItemCount() {
        return size();
    }

    public int size() {
        return list.size();
    }

    public void add(int index, E object) {
        synchronized (lock) {
            list.add(index, object);
            notifyItemInserted(index);
        }
    }

    public boolean add(E object) {
        synchronized (lock) {
            // The size is read before adding because, after a successful append, it is the new
            // item's index: with three items the new one lands at position 3.
            int index = list.size();
            if (list.add(object)) {
                notifyItemInserted(index);
                return true;
            }
            return false;
        }
    }

    public boolean addAll(int index, Collection<? extends E> collection) {
        synchronized (lock) {
            if (list.addAll(index, collection)) {
                // collection.size() is the number of inserted items; addAll returns false for an
                // empty collection, so nothing is notified then.
                notifyItemRangeInserted(index, collection.size());
                return true;
            }
            return false;
        }
    }

    public boolean addAll(Collection<? extends E> collection) {
        synchronized (lock) {
            int index = list.size();
            if (list.addAll(collection)) {
                notifyItemRangeInserted(index, collection.size());
                return true;
            }
            return false;
        }
    }

    /**
     * Appends like addAll, but reports the new range as changed with an empty-string payload
     * instead of inserted.
     */
    public boolean addAllNotUpdate(Collection<? extends E> collection) {
        synchronized (lock) {
            int index = list.size();
            if (list.addAll(collection)) {
                notifyItemRangeChanged(index, collection.size(), "");
                return true;
            }
            return false;
        }
    }

    public void clear() {
        synchronized (lock) {
            int size = list.size();
            // An empty list skips the notification, so no zero-length removal range is sent.
            if (size > 0) {
                list.clear();
                notifyItemRangeRemoved(0, size);
            }
        }
    }

    public boolean contains(Object object) {
        return list.contains(object);
    }

    public boolean containsAll(Collection<?> collection) {
        return list.containsAll(collection);
    }

    public E get(int index) {
        return list.get(index);
    }

    public int indexOf(Object object) {
        return list.indexOf(object);
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public Iterator<E> iterator() {
        return list.iterator();
    }

    public int lastIndexOf(Object object) {
        return list.lastIndexOf(object);
    }

    public ListIterator<E> listIterator() {
        return list.listIterator();
    }

    public ListIterator<E> listIterator(int index) {
        return list.listIterator(index);
    }

    public E remove(int index) {
        synchronized (lock) {
            E removed = list.remove(index);
            notifyItemRemoved(index);
            // Items after the removed one shift down by one and are rebound: removing index 1 from
            // five items leaves four and rebinds positions 1 to 3.
            notifyItemRangeChanged(index, list.size() - index);
            return removed;
        }
    }

    public boolean remove(Object object) {
        synchronized (lock) {
            // The index is looked up before removal, while the object is still present;
            // list.remove(Object) drops only the first equal element, the same one indexOf finds.
            int index = indexOf(object);
            if (list.remove(object)) {
                notifyItemRemoved(index);
                notifyItemRangeChanged(index, list.size() - index);
                return true;
            }
            return false;
        }
    }

    /**
     * Walks the list and removes each element the collection contains, sending one removal plus a
     * trailing-range change per element as it goes.
     */
    public boolean removeAll(Collection<?> collection) {
        boolean isChanged = false;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object object = it.next();
            if (collection.contains(object)) {
                synchronized (lock) {
                    int index = indexOf(object);
                    it.remove();
                    notifyItemRemoved(index);
                    notifyItemRangeChanged(index, list.size() - index);
                    isChanged = true;
                }
            }
        }
        return isChanged;
    }

    /**
     * Walks the list and removes each element the collection does not contain, notifying per
     * element in the same way as removeAll.
     */
    public boolean retainAll(Collection<?> collection) {
        boolean isChanged = false;
        Iterator i = list.iterator();
        while (i.hasNext()) {
            Object object = i.next();
            if (!collection.contains(object)) {
                synchronized (lock) {
                    int index = indexOf(object);
                    i.remove();
                    notifyItemRemoved(index);
                    notifyItemRangeChanged(index, list.size() - index);
                    isChanged = true;
                }
            }
        }
        return isChanged;
    }

    public E set(int index, E object) {
        synchronized (lock) {
            E previous = list.set(index, object);
            // Notifies only when the new object differs by equals from the old one, with null
            // matching only null; setting an equal item returns the old one and redraws nothing.
            if (!(previous == null ? object == null : previous.equals(object))) {
                notifyItemChanged(index);
            }
            return previous;
        }
    }

    public List<E> subList(int start, int end) {
        return list.subList(start, end);
    }

    public Object[] toArray() {
        return list.toArray();
    }

    public <T> T[] toArray(T[] array) {
        return list.toArray(array);
    }

    /**
     * Swaps the item at index for the given one and reports a change at that same position, so the
     * list size and the other positions stay as they were.
     */
    public void replaceWith(E object, int index) {
        list.remove(index);
        list.add(index, object);
        notifyItemChanged(index);
    }

    /**
     * Empty cases go straight to addAll or clear, and an equal list returns at once. Otherwise
     * retainAll drops items missing from newList, then each newList position is filled by
     * inserting, re-setting or moving an existing item.
     */
    public void replaceWith(List<E> newList) {
        if ((list.isEmpty()) && (newList.isEmpty())) {
            return;
        }
        if (list.isEmpty()) {
            addAll(newList);
            return;
        }
        if (newList.isEmpty()) {
            clear();
            return;
        }
        if (list.equals(newList)) {
            return;
        }
        retainAll(newList);
        if (list.isEmpty()) {
            addAll(newList);
            return;
        }
        // Example: current [A,B,C], new [C,A,D]; retainAll leaves [A,C]. i=0: C is at 1 and moves
        // to 0, giving [C,A]; i=1: A is already at 1 and is set; i=2: D is missing and is
        // inserted, giving [C,A,D].
        for (int i = 0; i < newList.size(); i++) {
            E e = newList.get(i);
            int index = indexOf(e);
            if (index == -1) {
                add(i, e);
            } else if (index == i) {
                set(i, e);
            } else {
                // The item is moved directly on the list and reported with one move notification,
                // so it isn't removed and re-inserted visually.
                list.remove(index);
                list.add(i, e);
                notifyItemMoved(index, i);
            }
        }
    }

    /**
     * Truncates the list to its first index items: from five items, removeFrom(2) removes position
     * 2 three times, reporting each removal and rebinding the rest; an index at or past the size
     * removes nothing.
     */
    public void removeFrom(int index) {
        synchronized (lock) {
            while (list.size() > index) {
                list.remove(index);
                notifyItemRemoved(index);
                notifyItemRangeChanged(index, list.size() - index);
            }
        }
    }

    /**
     * Follows the same steps as replaceWith(List) but without the early return for equal lists, so
     * an equal list still goes through retainAll and a set at each position.
     */
    public void replaceAll(List<E> newList) {
        if (list.isEmpty() && newList.isEmpty()) {
            return;
        }
        if (list.isEmpty()) {
            addAll(newList);
            return;
        }
        if (newList.isEmpty()) {
            clear();
            return;
        }
        retainAll(newList);
        if (list.isEmpty()) {
            addAll(newList);
            return;
        }
        for (int i = 0; i < newList.size(); i++) {
            E e = newList.get(i);
            int index = indexOf(e);
            if (index == -1) {
                add(i, e);
            } else if (index == i) {
                set(i, e);
            } else {
                list.remove(index);
                list.add(i, e);
                notifyItemMoved(index, i);
            }
        }
    }

    /**
     * Replaces all contents but reports only positions 0 to the new size minus 1 as changed, with
     * no insert or remove notification for any change in size.
     */
    public void clearAndAddAll(Collection<? extends E> collection) {
        synchronized (lock) {
            list.clear();
            list.addAll(collection);
            notifyItemRangeChanged(0, list.size());
        }
    }

    /**
     * Replaces all contents and tells the RecyclerView to rebind everything.
     */
    public void clearAndAddAllNotify(Collection<? extends E> collection) {
        synchronized (lock) {
            list.clear();
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * Bounds-checked get: a negative index, or one at or past the size, returns null instead of
     * throwing.
     */
    public Object getIndex(int index) {
        synchronized (lock) {
            if (list.size() > index && index >= 0) {
                return list.get(index);
            } else {
                return null;
            }
        }
    }
}
