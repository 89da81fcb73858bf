/*
 * Adapts a list of GridItems to grid cells showing each thumbnail with a checkbox, and keeps the
 * items' checked state. Items are kept in display order and also by id, so setCheckedIds can mark
 * items by id and getCheckedIds can report them; user taps reach onCheckedChanged through the
 * position stored as each checkbox's tag.
 */
package jp.co.garvito.menstruation.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.garvito.menstruation.R;

public final class IconGridAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    private static int layoutRes = R.layout.icon_grid;

    private LayoutInflater inflater;
    /**
     * Display order; positions passed to getView and stored in tags index this list.
     */
    private ArrayList items = new ArrayList();
    /**
     * Id to item; a repeated id keeps only the later item here while both stay in the list.
     */
    private HashMap itemsById = new HashMap();

    public IconGridAdapter( Context context ) {
        this.inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    /**
     * Unboxes a list of Integer into an int array of the same order and length.
     */
    private static int[] toIntArray( List list ) {
        int[] ret = new int[list.size()];
        for( int i = 0; i < list.size(); i++ ) {
            ret[i] = ((Integer)list.get( i )).intValue();
        }
        return ret;
    }

    public final void addItem( GridItem item ) {
        this.items.add( item );
        this.itemsById.put( item.id, item );
    }

    /**
     * Clears every check first, so ids not passed end up unchecked; unknown ids are skipped, and
     * the views are then told to refresh.
     */
    public final void setCheckedIds( int[] ids ) {
        Iterator iter = items.iterator();
        while( iter.hasNext() ) {
            GridItem item = (GridItem)iter.next();
            item.checked = false;
        }
        for( int i = 0; i < ids.length; i++ ) {
            GridItem item = (GridItem)itemsById.get( ids[i] );
            if( item != null ) {
                item.checked = true;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns checked ids in display order, or an empty array when none are checked.
     */
    public final int[] getCheckedIds() {
        ArrayList ret = new ArrayList();
        Iterator iter = items.iterator();
        while( iter.hasNext() ) {
            GridItem item = (GridItem)iter.next();
            if( item.checked ) {
                ret.add( Integer.valueOf( item.id ) );
            }
        }
        return toIntArray( ret );
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem( int index ) {
        return items.get( index );
    }

    @Override
    public final long getItemId( int index ) {
        // The position doubles as the id.
        return index;
    }

    @Override
    public final View getView( int index, View recent, ViewGroup parent ) {
        // Inflates a new cell only when no recycled view is offered.
        if( recent == null ) {
            recent = inflater.inflate( layoutRes, null );
        }

        GridItem item = (GridItem)items.get( index );

        ImageView imgView = (ImageView)recent.findViewById( R.id.imageView1 );
        imgView.setAdjustViewBounds( true );
        imgView.setScaleType( ImageView.ScaleType.FIT_CENTER );
        imgView.setImageBitmap( item.thumbnail );

        CheckBox checkBox = (CheckBox)recent.findViewById( R.id.checkBox1 );
        // チェックボックスの外観を更新
        checkBox.setTag( Integer.valueOf( index ) );
        // The tag already holds the new index here, so if a recycled box still carries this
        // listener, the callback fired by setChecked writes the same value back to this item
        // instead of changing the item the view showed before.
        checkBox.setChecked( item.checked );
        // ハンドラを設定
        checkBox.setOnCheckedChangeListener( this );

        return recent;
    }

    @Override
    public final void onCheckedChanged( CompoundButton buttonView, boolean checked ) {
        int index = ((Integer)buttonView.getTag()).intValue();
        GridItem item = (GridItem)items.get( index );
        item.checked = checked;
    }
}
