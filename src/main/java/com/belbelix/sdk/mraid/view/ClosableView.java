/*
 * A FrameLayout that inflates a layout holding a close button and a content container. It gives
 * the button separate normal and pressed images and forwards its clicks to an optional
 * CloseListener. addContent stacks views into the container. removeAllViews empties the container
 * and then removes this view's own children.
 */
package com.belbelix.sdk.mraid.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belbelix.sdk.mraid.MraidDrawables;
import com.belbelix.sdk.mraid.R;

/**
 * View having a content container and a close (X) button.
 */

public class ClosableView extends FrameLayout implements View.OnClickListener
{
    @Nullable
    private CloseListener closeListener;

    @Nullable
    private final ImageButton closeButton;

    @Nullable
    private final FrameLayout contentContainer;

    public ClosableView(@NonNull Context context)
    {
        super(context);

        // Inflating with this as root attaches the layout's children here, so the findViewById
        // lookups below must come after it.
        inflate(context, R.layout.avo_mraid_closable, this);

        closeButton = (ImageButton) findViewById(R.id.close);

        // The layout must supply an ImageButton with id close; a null lookup result would throw on
        // this call.
        closeButton.setOnClickListener(this);

        final Drawable normalImage = MraidDrawables.getDrawable(getResources(), MraidDrawables.CLOSE_NORMAL);
        final Drawable clickedImage = MraidDrawables.getDrawable(getResources(), MraidDrawables.CLOSE_PRESSED);

        StateListDrawable stateDrawable = new StateListDrawable();
        // The negated attribute matches the not-pressed state; StateListDrawable uses the first
        // matching entry, so the pressed image shows only while pressed.
        stateDrawable.addState(new int[]{ -android.R.attr.state_pressed }, normalImage);
        stateDrawable.addState(new int[]{ android.R.attr.state_pressed }, clickedImage);
        closeButton.setImageDrawable(stateDrawable);

        contentContainer = (FrameLayout) findViewById(R.id.content);
    }

    public void addContent(@NonNull View content)
    {
        if (contentContainer != null)
        {
            // Each call adds another child that fills the container, and FrameLayout draws later
            // children over earlier ones.
            contentContainer.addView(content, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void removeAllViews()
    {
        if (contentContainer != null)
        {
            contentContainer.removeAllViews();
        }
        // This also detaches the inflated button and container, so content added afterwards goes
        // into a container that is no longer attached to this view.
        super.removeAllViews();
    }

    public void setListener(@Nullable CloseListener closeListener)
    {
        this.closeListener = closeListener;
    }

    @Override
    public void onClick(View v)
    {
        // With no listener set, clicks on the close button are ignored.
        if (closeListener != null)
        {
            closeListener.onCloseClicked();
        }
    }

    public interface CloseListener
    {
        void onCloseClicked();
    }
}
