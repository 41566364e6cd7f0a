/*
 * Mutable holder of width, height and visibility, set one field at a time; fields start at 0, 0
 * and false, and no getters are exposed.
 */
package com.belbelix.sdk.mraid.model;

/**
 * Represents the viewable configuration.
 */
public class ViewConfig
{

    private int width;
    private int height;
    private boolean visible;

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
}
