/*
 * Lays out children in a fixed grid of equal cells, filled row by row by child index. onMeasure
 * divides the space inside the padding by the column and row counts from XML attributes, stores
 * the cell size and measures every child to its cell minus the margin on each side; onLayout then
 * places children from those stored sizes, so it relies on measuring having run first. Layout
 * animations get matching row and column numbers for each child.
 */
package jp.co.garvito.menstruation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import jp.co.garvito.menstruation.R;


/**
 * 格子状にビューを並べるためのコンテナ。
 */
public class GridLayout extends ViewGroup {
    private int cellWidth;
    private int cellHeight;
    private int columnCount;
    private int rowCount;
    private int cellMargin;

    public GridLayout( Context context ) {
        this( context, null );
    }

    public GridLayout( Context context, AttributeSet attrs ) {
        this( context, attrs, 0 );
    }

    /* (非 Javadoc)
     * @see android.view.ViewGroup#attachLayoutAnimationParameters(android.view.View, android.view.ViewGroup.LayoutParams, int, int)
     */
    @Override
    protected void attachLayoutAnimationParameters( View child,
            LayoutParams params, int index, int count ) {
	  // Reuses the child's existing grid animation parameters if it has them, else attaches new
	  // ones.
	  GridLayoutAnimationController.AnimationParameters animationParams =
		    (GridLayoutAnimationController.AnimationParameters)params.layoutAnimationParameters;

        if (animationParams == null) {
            animationParams = new GridLayoutAnimationController.AnimationParameters();
            params.layoutAnimationParameters = animationParams;
        }

        animationParams.count = count;
        animationParams.index = index;
        animationParams.columnsCount = columnCount;
        animationParams.rowsCount = rowCount;

        // Row-major position: with 3 columns, index 7 is column 1 of row 2.
        animationParams.column = index % columnCount;
        animationParams.row = index / columnCount;
    }

    public GridLayout( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.GridLayout, defStyle, 0);
        // Column and row counts default to 1, the cell margin in px to 0.
        this.columnCount = a.getInt(R.styleable.GridLayout_columnCount, 1);
        this.rowCount = a.getInt(R.styleable.GridLayout_rowCount, 1);
        this.cellMargin = a.getDimensionPixelSize(R.styleable.GridLayout_cellMargin, 0);
        a.recycle();
    }

    /* (非 Javadoc)
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b ) {
        // Children are placed from the padding corner using the cell size stored by onMeasure; the
        // passed bounds are not used.
        int cols = columnCount;
        int left = getPaddingLeft();
        int top = getPaddingTop();

        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;

        int childCount = getChildCount();

        int cellMargin = this.cellMargin;
        for( int i = 0; i < childCount; i++ ) {
            View child = getChildAt( i );
            if( child.getVisibility() == View.GONE ) {
                continue;
            }

            // 非表示の子もセルを占める
            int col = i % cols;
            // With 3 columns, child 4 is at column 1, row 1, so its left edge is paddingLeft +
            // cellWidth + cellMargin.
            int row = i / cols;

            int childLeft = left + col * cellWidth + cellMargin;
            int childTop = top + row * cellHeight + cellMargin;

            child.layout( childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight() );
        }
    }

    /* (非 Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        int widthMode = MeasureSpec.getMode( widthMeasureSpec );
        int width = MeasureSpec.getSize( widthMeasureSpec );
        int heightMode = MeasureSpec.getMode( heightMeasureSpec );
        int height = MeasureSpec.getSize( heightMeasureSpec );
        
        // An unspecified size leaves nothing to divide into cells, so measuring fails instead.
        if( widthMode  == MeasureSpec.UNSPECIFIED
                || heightMode  == MeasureSpec.UNSPECIFIED ) {
            throw new RuntimeException(
                    "GridLayout cannot have UNSPECIFIED dimensions" );
        }

        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();

        // Integer division leaves the remainder unused: 310 px over 3 columns gives 103 px cells
        // and 1 px spare.
        int cellWidth = this.cellWidth = contentWidth / columnCount;
        int cellHeight = this.cellHeight = contentHeight / rowCount;

        int childCount = getChildCount();

        int cellMargin = this.cellMargin;

        for( int i = 0; i < childCount; i++ ) {
            // Each child gets an exact size of its cell minus the margin on both sides, so the
            // margin appears on all four sides after layout.
            getChildAt( i ).measure( MeasureSpec.makeMeasureSpec(
                    cellWidth - cellMargin * 2, MeasureSpec.EXACTLY ),
                    MeasureSpec.makeMeasureSpec(
                            cellHeight - cellMargin * 2, MeasureSpec.EXACTLY ) );
        }

        // Takes the full given size whether the mode is EXACTLY or AT_MOST.
        setMeasuredDimension( width, height );
    }
}
