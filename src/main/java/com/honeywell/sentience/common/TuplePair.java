package com.honeywell.sentience.common;

/**
 * Two values carried together: a message with its context, or a class with its listeners.
 */
public class TuplePair<L, R>
{
    private final L left;
    private final R right;

    public TuplePair(L left, R right)
    {
        this.left = left;
        this.right = right;
    }

    public L getLeft()
    {
        return left;
    }

    public R getRight()
    {
        return right;
    }
}
