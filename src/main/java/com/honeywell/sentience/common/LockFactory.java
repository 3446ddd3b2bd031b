package com.honeywell.sentience.common;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * For Sentience Cloud SDK use only. class that maintains a locking machanism for
 * multi-thread synchronized access
 * 
 * 
 */
public class LockFactory implements ILock
{
    private volatile static LockFactory singletonLock;
    /**
     * These static locks exist once per class loader and are shared by every caller, whether or
     * not getInstance was called.
     */
    public static final Lock msgLock = new ReentrantLock();
    public static final Lock historyLock = new ReentrantLock();
    
    private LockFactory()
    {
        new ReentrantLock().newCondition();
        historyLock.newCondition();
    }

    public static LockFactory getInstance() throws Exception
    {
        if (singletonLock == null)
        {
            // Created on the first call; later calls return the same instance.
            singletonLock = new LockFactory();
        }
        return singletonLock;
    }
}
