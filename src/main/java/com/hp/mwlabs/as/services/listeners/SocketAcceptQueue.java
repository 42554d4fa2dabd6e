package com.hp.mwlabs.as.services.listeners;

import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mwlabs.common.util.BufferFullException;
import com.hp.mwlabs.common.util.RingBuffer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A <code>SocketAcceptQueue</code> object queues sockets from a
 * <code>ServerSocket</code>'s listen backlog.
 **/
public class SocketAcceptQueue implements Runnable
{
    /** self class name */
    public static final String CLASS      = SocketAcceptQueue.class.getName();
    /**
     * self class base name
     * that is minus the package prefix
     * */
    public static final String CLASS_BASE = CLASS.substring(CLASS.lastIndexOf(".") + 1);

    /** server socket for which to accept connections. */
    private ServerSocket      m_serverSocket  = null;
    /** <b>true</b> if thread has started; <b>false</b> otherwise. */
    private boolean           m_started       = false;
    /** collection of sockets that are waiting for dequeuing. */
    private RingBuffer        m_acceptedSockets = null;
    /**
     * synchronization object that gets locked during the lifetime
     * of the socket accept thread.
     */
    private Object            m_threadLock    = new Object();
    /**
     * log channel.
     */
    private LogChannel        m_channel       = LogChannelFactory.getChannel();

    /**
     * Initializes a <code>SocketAcceptQueue</code> object.
     **/
    public SocketAcceptQueue(ServerSocket serverSocket, final int queueSize)
    {
        m_serverSocket = serverSocket;
        // A non-positive queueSize falls back to 50. The last argument is always twice the size,
        // so a queueSize of 0 gives 50 and 100.
        final int size = queueSize <= 0 ? 50 : queueSize;
        m_acceptedSockets = new RingBuffer( size, 10,
                                          2 * size);
    }

    /**
     * Dequeues a socket that is waiting to be processed. The call
     * blocks until a socket is waiting to be processed or until
     * <code>stopAccepting</code> is called.
     **/
    public Socket dequeue()
    {
        Socket acceptedSocket = null;

        // The buffer is the one monitor shared with run and stopAccepting, so wait and notify only
        // pair up while this lock is held.
        synchronized (m_acceptedSockets)
        {
            // The loop re-checks after every wakeup, because a wakeup from stopAccepting or an
            // interrupt can arrive with nothing queued.
            while (m_acceptedSockets.isEmpty())
            {
                // This returns null only when the buffer is empty and accepting has stopped.
                // Sockets already queued are still handed out after a stop.
                if (!isAccepting())
                {
                    return null; // no longer interested in dequeueing!
                }

                try
                {
                    // Waiting releases the buffer lock so the accept thread can enqueue and
                    // notify.
                    m_acceptedSockets.wait();
                }
                catch (InterruptedException exception_e)
                {
                    // ignored
                }
            }

            // Only run enqueues into this buffer, and it only adds sockets returned by accept.
            acceptedSocket = (Socket) m_acceptedSockets.dequeue();
        }

        return acceptedSocket;
    }

    /**
     * The thread method accepts socket connections from the socket's
     * backlog and queues them so that they may be dequeued by
     * <code>dequeue</code>.
     **/
    public void run()
    {
        // The lock is held for the whole accept loop. A later startAccepting blocks on it until a
        // previous run has left the loop.
        synchronized (m_threadLock)
        {
            m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, 201,
                          CLASS_BASE, Thread.currentThread().getName());

            while (m_started)
            {
                Socket acceptedSocket = null;

                try
                {
                    // This blocks, and m_started is only checked between accepts. A stop therefore
                    // takes effect once accept returns or throws, for example when the server
                    // socket is closed.
                    acceptedSocket = m_serverSocket.accept();

                    synchronized (m_acceptedSockets)
                    {
                        m_acceptedSockets.enqueue(acceptedSocket);
                        // One notify is issued per enqueued socket, which wakes one waiting
                        // dequeue.
                        m_acceptedSockets.notify();
                    }
                }
                catch (BufferFullException exception_e)
                {
                    // On a full buffer the accepted socket is closed, not queued, and the loop
                    // keeps accepting.
                    m_channel.log(LogConstants.LOG_LEVEL_WARNING, exception_e);
                    try
                    {
                        acceptedSocket.close();
                    }
                    catch (IOException closeException)
                    {
                        // ignored
                    }
                }
                catch (InterruptedIOException exception_e)
                {
                    // ignored
                }
                catch (IOException exception_e)
                {
                    // can happen when the server socket is closed by
                    // a thread other than the accept thread
                    if (isAccepting())
                    {
                        // InterruptedIOException, a subclass such as a socket timeout, is caught
                        // above and never reaches here. An IOException after stopAccepting was
                        // already called is expected and stays silent.
                        stopAccepting();
                        m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS,
                                      101,
                                      CLASS_BASE);
                        m_channel.log(LogConstants.LOG_LEVEL_DEBUG, exception_e);
                    }
                }
                catch (Throwable throwable_e)
                {
                    // at a minimum, prevents anybody out there from silently
                    // killing this thread!
                    stopAccepting();
                    // Any other throwable ends the loop, so the thread exits instead of retrying a
                    // failing accept.
                    m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS,
                                  102,
                                  CLASS_BASE);
                    m_channel.log(LogConstants.LOG_LEVEL_DEBUG, throwable_e);
                }
            }

            m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS,
                          202,
                          CLASS_BASE, Thread.currentThread().getName());
        } // end of synchronized(m_threadLock)
    } // run

    /**
     * Starts this thread such that it accepts connections from the
     * server socket's listen backlog.
     **/
    public void startAccepting()
    {
        // A call while already accepting does nothing.
        if (!isAccepting())
        {
            m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS,
                          203,
                          CLASS_BASE);

            synchronized (m_threadLock)
            {
                // The flag is set before the thread starts so the run loop sees it as true.
                m_started = true;
                ((new Thread(this, CLASS_BASE + "#" + m_serverSocket.getLocalPort()))).start();
            }
        }
    }

    /**
     * Stops the thread from accepting connections and dequeuing.
     **/
    public void stopAccepting()
    {
        if (isAccepting())
        {
            m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS,
                          204,
                          CLASS_BASE);

            // The flag is cleared before the notify so each woken dequeue sees isAccepting as false
            // and returns null.
            m_started = false;

            synchronized (m_acceptedSockets)
            {
                m_acceptedSockets.notifyAll(); // kick every pending dequeue
                                              // out of its wait
            }
        }
    }

    /**
     * Whether this <code>SocketAcceptQueue</code> object is
     * currently accepting connections.  A return value of
     * <code>true</code> implies that <code>dequeue</code> will not
     * return <code>null</code>.
     **/
    public boolean isAccepting()
    {
        return m_started;
    }
}
