/*
 * Lays out children on a square grid of nHorizontalGrid by nHorizontalGrid equal tiles, with child
 * 0 as a header strip one tile tall across the top that shrinks to zero height when hidden.
 * onMeasure picks the largest whole tile size that fits the given constraints, measures the header
 * and each tile child at exact sizes, and caches that tile size. onLayout reads the cached tile
 * size to place the header and tiles, centring the grid in the bounds it receives. Children are
 * taken by index in row-major order, so child 1 is the top-left tile and child nHorizontalGrid+1
 * starts the second row.
 */
package jp.beldania.kagurazaka.inyourcircles.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;

/**
 * Grid-based layout.
 * <br>
 * The first child is an optional header row one tile high; the following
 * children fill a square grid of tiles in row-major order.
 */
public class MigiueLayout extends ViewGroup {

    /**
     * Tiles per row and per column; with the header shown, the view is one tile taller than it is
     * wide.
     */
    private int nHorizontalGrid = 10;

    private int viewWidth = 0;

    private int viewHeight = 0;

    /**
     * Set by onMeasure and read by onLayout, so layout depends on an earlier measure pass.
     */
    private int tileSize = 0;

    private boolean showHeader = true;

    @SuppressWarnings("UnusedDeclaration")
    public MigiueLayout(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public MigiueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public MigiueLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShowHeader(boolean showHeader) {
        // Only a real change triggers a new measure and layout pass.
        if (this.showHeader != showHeader) {
            this.showHeader = showHeader;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int nVerticalGrid = nHorizontalGrid + (showHeader ? 1 : 0);

        int tileSize;
        int viewWidth;
        int viewHeight;

        // Without a bound on either axis, the tile size cannot be derived.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED && heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new IllegalArgumentException("Layout must be constrained on at least one axis");
        } else if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
            tileSize = maxHeight / nVerticalGrid;
            viewWidth = tileSize * nHorizontalGrid;
            viewHeight = tileSize * nVerticalGrid;
        } else if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            tileSize = maxWidth / nHorizontalGrid;
            viewWidth = tileSize * nHorizontalGrid;
            viewHeight = tileSize * nVerticalGrid;
        } else {
            // Both axes are bounded: for 500 by 600 with the header shown, min(500/10, 600/11) =
            // min(50, 54) = 50, which gives a 500 by 550 view.
            tileSize = Math.min(maxWidth / nHorizontalGrid, maxHeight / nVerticalGrid);
            viewWidth = tileSize * nHorizontalGrid;
            viewHeight = tileSize * nVerticalGrid;
        }

        setMeasuredDimension(viewWidth, viewHeight);

        // With no children nothing is measured, and the cached fields below keep their earlier
        // values.
        final View header = getChildAt(0);
        if (header == null) {
            return;
        }

        measureChildWithMargins(header,
                MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), 0,
                MeasureSpec.makeMeasureSpec(showHeader ? tileSize : 0, MeasureSpec.EXACTLY), 0
        );

        // At most nHorizontalGrid squared tiles are measured; children past index nHorizontalGrid
        // squared are not measured here.
        for (int y = 0; y < nHorizontalGrid; ++y) {
            for (int x = 0; x < nHorizontalGrid; ++x) {
                // Child 0 is the header, so tiles start at index 1.
                final View child = getChildAt(y * nHorizontalGrid + x + 1);
                if (child == null) {
                    continue;
                }
                measureChildWithMargins(child,
                        MeasureSpec.makeMeasureSpec(tileSize, MeasureSpec.EXACTLY), 0,
                        MeasureSpec.makeMeasureSpec(tileSize, MeasureSpec.EXACTLY), 0
                );
            }
        }

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.tileSize = tileSize;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(@NotNull ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(@NotNull AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int tileSize = this.tileSize;
        final int nHorizontalGrid = this.nHorizontalGrid;
        final int nVerticalGrid = nHorizontalGrid + (showHeader ? 1 : 0);
        final int viewWidth = tileSize * nHorizontalGrid;
        final int viewHeight = tileSize * nVerticalGrid;
        // Centres the grid when the assigned bounds are larger than the grid, e.g. a 520-wide slot
        // holding a 500-wide grid gives an offset of 10.
        final int xGridOffset = (r - l - viewWidth) / 2;
        final int yGridOffset = (b - t - viewHeight) / 2;

        final View header = getChildAt(0);
        if (header == null) {
            return;
        }

        final int headerHeight = showHeader ? tileSize : 0;

        header.layout(xGridOffset, yGridOffset, xGridOffset + viewWidth, yGridOffset + headerHeight);

        for (int y = 0; y < nHorizontalGrid; ++y) {
            for (int x = 0; x < nHorizontalGrid; ++x) {
                final View child = getChildAt(y * nHorizontalGrid + x + 1);
                // Layout stops at the first missing index, so every later tile is skipped as well.
                if (child == null) {
                    return;
                }
                final int childLeft = x     * tileSize +   xGridOffset;
                // Rows start below the header strip; with the header hidden, headerHeight is 0 and
                // row 0 sits at the top of the grid.
                final int childTop = y     * tileSize +   yGridOffset + headerHeight;
                final int childRight = (x+1) * tileSize +   xGridOffset;
                final int childBottom = (y+1) * tileSize +   yGridOffset + headerHeight;

                child.layout(childLeft, childTop, childRight, childBottom);
            }
        }
    }

}
