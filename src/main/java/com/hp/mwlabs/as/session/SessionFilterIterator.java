package com.hp.mwlabs.as.session;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator for sessions from a base iterator. A session session yields session info
 * objects which are accepted by the filter. The filter is provided by the abstract
 * test() method. The test method is invoked on each object retrieved from the base
 * iterator and a value returned by this iterator is accepted if the test returns
 * true.
 *
 */
public abstract class SessionFilterIterator implements Iterator {

   private Iterator m_sourceIterator;
   /**
    * This is the lookahead: an accepted element not yet returned by next. Null means nothing is
    * buffered.
    */
   private Object m_next;

   /**
    * Tests if the object retrieved from the source iterator is accepted by the filter.
    *
    * @param next the object from the source iterator
    * @return true iff the object is accepted
    */
   abstract boolean test(Object next);


   /**
    * Tests if the state of the source is modified and the iterator become invalid. The semantic
    * of the valitiy is the same as for the actual iterator in the java.util.* package. The implementation
    * of the method is responsibility of the subclass.
    *
    * @return true if the actual state of the collection is changed, false otherwise
    */
   abstract boolean stateModified();


   /**
    * Instantiates a SessionFilterIterator for a source iterator.
    *
    * @param source the source iterator
    */
   public SessionFilterIterator(Iterator source)
   {
      m_sourceIterator = source;
   }

   /**
    * Tests if there is more accepted value in the base iterator.
    *
    * @return true if there are more accepted elements in the source iterator
    *
    * @throws java.util.ConcurrentModificationException if the state of the source
    * is reported as modified
    */
   public boolean hasNext()
   {
      checkModification();
      findNext();

      // Repeated hasNext calls keep the buffered element, so they skip nothing.
      return m_next != null;
   }

   /**
    * Returns the next accepted object in the base iterator.
    *
    * @return the next element in the iteration
    * @throws NoSuchElementException if the iteration has no more elements
    *
    * @throws java.util.ConcurrentModificationException if the state of the source
    * is reported as modified
    */
   public Object next()
   {
      checkModification();
      findNext();

      if(m_next == null)
         throw new NoSuchElementException();

      // clear the lookahead so the following call fetches a new element
      Object result = m_next;
      m_next = null;
      return result;
   }

   public void remove()
   {
      // The source may already be past the buffered element, so removing through it could remove
      // the wrong element.
      throw new UnsupportedOperationException();
   }

   private void findNext()
   {
      // The loop stops at the first accepted element. Null elements from the source count as
      // rejected, since null marks an empty buffer.
      while (m_sourceIterator.hasNext() && m_next == null)
      {
         m_next = m_sourceIterator.next();
         if (!test(m_next)) m_next = null;
      }
   }

   private void checkModification()
   {
      // This check runs on each hasNext and next call, before any lookahead.
      if (stateModified()) throw new ConcurrentModificationException();
   }


}
