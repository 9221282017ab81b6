/*
 * One-shot layout listener that sizes the photo grid once its width is known: it picks square
 * cells, writes the column count and width back into the activity, tells the adapter the item
 * size, then removes itself, sets the column count, calls onGridSized and only then attaches the
 * adapter.
 */
package com.mivorio.dev86290.app256799;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;

final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Flickr3298 activity;

    GridLayoutListener(Flickr3298 activity) {
        this.activity = activity;
    }

    @Override
	public final void onGlobalLayout() {
        GridView gridview = (GridView) activity.findViewById(R.id.gridview);

        if (gridview != null) {
            // Padding of 4 dp per side, rounded to pixels; at density 2.0 this is 8 per side, 16
            // in all.
            final int totalPadding = (int)(4 * activity.getResources().getDisplayMetrics().density + 0.5f) * 2;
            final int availableWidth = gridview.getWidth() - totalPadding;

            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                final Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                final int maxLandscapeColumnWidth = (display.getHeight() - totalPadding) / 4;

                activity.columnWidth = Math.min(availableWidth / 4, maxLandscapeColumnWidth);
            } else {
                activity.columnWidth = Math.min(availableWidth / 4, availableWidth / 4);
            }

            activity.numColumns = availableWidth / activity.columnWidth;

            // The count rounds up only when the fraction exceeds one half: with width 1920, height
            // 1080 and density 2 in landscape, the column is 266 and 1904 / 266 is 7.16, so there
            // are 7 columns and a final width of 1920 / 7 = 274.
            if (activity.numColumns + 0.5 < (double) availableWidth / activity.columnWidth) {
                activity.numColumns++;
            }

            // The final cell width divides the full grid width, padding included.
            activity.columnWidth = gridview.getWidth() / activity.numColumns;

            if (activity.adapter != null) {
                activity.adapter.setItemSize(activity.columnWidth, activity.columnWidth);
            }

            // Removing the listener here makes the sizing run only once.
            gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            gridview.setNumColumns(activity.numColumns);

            activity.onGridSized();

            if (activity.adapter != null) {
                gridview.setAdapter(activity.adapter);
            }
        }
    }
}
