package madison.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/** A list that remembers which elements were added and which were removed since the last reset. */
public class TrackingList<E> extends ArrayList<E>
{
    private static final long serialVersionUID = 1L;

    private final List<E> m_addList = new ArrayList<E>();
    private final List<E> m_removeList = new ArrayList<E>();

    @Override
    public boolean add(E e)
    {
        m_addList.add(e);
        return super.add(e);
    }

    @Override
    public void add(int index, E e)
    {
        m_addList.add(e);
        super.add(index, e);
    }

    @Override
    public boolean addAll(Collection<? extends E> c)
    {
        m_addList.addAll(c);
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c)
    {
        m_addList.addAll(c);
        return super.addAll(index, c);
    }

    @Override
    public E set(int index, E e)
    {
        E old = super.set(index, e);
        if (old != e)
        {
            track(old);
            m_addList.add(e);
        }
        return old;
    }

    @Override
    public E remove(int index)
    {
        E e = super.remove(index);
        track(e);
        return e;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean remove(Object o)
    {
        boolean removed = super.remove(o);
        if (removed)
            track((E) o);
        return removed;
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        return removeIf(c::contains);
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
        return removeIf(e -> !c.contains(e));
    }

    @Override
    public boolean removeIf(Predicate<? super E> filter)
    {
        for (E e : this)
            if (filter.test(e))
                track(e);
        return super.removeIf(filter);
    }

    @Override
    public void clear()
    {
        for (E e : this)
            track(e);
        super.clear();
    }

    private void track(E e)
    {
        // removing an element added since the last reset just forgets the add
        if (!removeIdentical(m_addList, e))
            m_removeList.add(e);
    }

    private static boolean removeIdentical(List<?> list, Object o)
    {
        for (int i = 0; i < list.size(); ++i)
        {
            if (list.get(i) == o)
            {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    /** True when the element was added since the last reset. */
    public boolean isAdd(Object o)
    {
        for (E e : m_addList)
            if (e == o)
                return true;
        return false;
    }

    /** The elements removed since the last reset (excluding those also added since then). */
    public Collection<E> getRemoveList()
    {
        return m_removeList;
    }

    /** Forgets the adds and removes; the current elements count as loaded. */
    public void reset()
    {
        m_addList.clear();
        m_removeList.clear();
    }
}
