/*
 * Immutable rectangle of position and size with value equality and a brace-delimited key:value
 * string form. The no-argument constructor gives all zeros.
 */
package com.belbelix.sdk.mraid.model;

import java.util.Locale;

public class ViewBounds
{
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public ViewBounds()
    {
        this(0, 0, 0, 0);
    }

    public ViewBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj)
    {
        // The instanceof test alone would also reject null, and subclass instances with the same
        // fields count as equal.
        if (obj == null)
        {
            return false;
        }
        else if (!(obj instanceof ViewBounds))
        {
            return false;
        }
        else
        {
            final ViewBounds bounds = (ViewBounds) obj;
            return this.x == bounds.x &&
                    this.y == bounds.y &&
                    this.width == bounds.width &&
                    this.height == bounds.height;
        }
    }

    @Override
    public int hashCode()
    {
        // Combines the same four fields as equals, so equal bounds hash alike; (1, 2, 3, 4) gives
        // ((1*31+2)*31+3)*31+4 = 31810, and larger values wrap on overflow.
        return ((this.x * 31 + this.y) * 31 + this.width) * 31 + this.height;
    }

    @Override
    public String toString()
    {
        // Locale.US keeps the digits ASCII, as the script that receives them needs.
        return String.format(
                Locale.US,
                "{x:%d, y:%d, width:%d, height:%d}",
                this.x,
                this.y,
                this.width,
                this.height
        );
    }

}
