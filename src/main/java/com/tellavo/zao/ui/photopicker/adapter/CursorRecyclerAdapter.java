/*
 * Base RecyclerView adapter that serves items from a database Cursor and lets subclasses map
 * adapter positions to cursor rows, so extra rows such as headers can sit beside cursor data.
 * Binding, view type lookup and id lookup each translate the position through toCursorPosition,
 * move the shared cursor to that row, then call the subclass hook. They pass null instead when the
 * position has no row or the cursor is null or closed. Stable ids come from the cursor's _id
 * column, whose index swapCursor caches whenever a new cursor is installed.
 */
package com.tellavo.zao.ui.photopicker.adapter;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Current data source; null until a cursor is swapped in, and each read first checks that it
     * is non-null and open.
     */
    private Cursor cursor;
    /**
     * Index of the _id column in the current cursor, or -1 when no cursor is set; read by
     * getItemId.
     */
    private int idColumn;

    /**
     * Stable ids are switched on before the first swap so RecyclerView can match rows by _id
     * across data changes.
     */
    CursorRecyclerAdapter(Cursor cursor) {
        setHasStableIds(true);
        swapCursor(cursor);
    }


    // Maps an adapter position to a cursor position; negative for items not backed by the cursor.
    protected abstract int toCursorPosition(int position);

    /**
     * Receives the cursor already moved to the item's row, or null for positions not backed by it;
     * position is the adapter position, not the cursor one.
     */
    protected abstract void bindCursorViewHolder(VH holder, Cursor cursor, int position);

    protected abstract int getCursorItemViewType(int position, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final int cursorPosition = toCursorPosition(position);
        // Falls back to a null cursor both for positions outside the cursor and when the cursor is
        // missing or closed.
        if (cursorPosition >= 0 && isCursorValid(cursor)) {
            if (!cursor.moveToPosition(cursorPosition)) {
                throw new IllegalStateException("Could not move cursor to position " + cursorPosition
                        + " when trying to bind view holder");
            }
            bindCursorViewHolder(holder, cursor, position);
        } else {
            bindCursorViewHolder(holder, null, position);
        }
    }


    @Override
    public int getItemViewType(int position) {
        final int cursorPosition = toCursorPosition(position);
        if (cursorPosition >= 0 && isCursorValid(cursor)) {
            if (cursor != null && !cursor.moveToPosition(cursorPosition)) {
                throw new IllegalStateException("Could not move cursor to position " + cursorPosition
                        + " when trying to get item view type.");
            }
            return getCursorItemViewType(position, cursor);
        } else {
            return getCursorItemViewType(position, null);
        }
    }

    @Override
    public int getItemCount() {
        // A null or closed cursor counts as empty.
        return isCursorValid(cursor) ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        int cursorPosition = toCursorPosition(position);
        // Items without a cursor row get id -1, for example a header at adapter position 0.
        if (cursorPosition < 0) {
            return -1;
        }
        if (!isCursorValid(cursor)) {
            throw new IllegalStateException("Cannot lookup item id when cursor is in invalid state.");
        }
        if (!cursor.moveToPosition(cursorPosition)) {
            throw new IllegalStateException("Could not move cursor to position " + cursorPosition
                    + " when trying to get an item id");
        }
        return cursor.getLong(idColumn);
    }


    public void swapCursor(Cursor cursor) {
        // Swapping in the same instance does nothing, so no full refresh is sent.
        if (cursor == this.cursor) {
            return;
        }

        if (cursor != null) {
            this.cursor = cursor;
            // getColumnIndexOrThrow fails when the new cursor has no _id column.
            idColumn = this.cursor.getColumnIndexOrThrow("_id");
            notifyDataSetChanged();
        } else {
            // The removal is announced while the old cursor is still set, so getItemCount still
            // reports the old size; clearing first would report zero.
            notifyItemRangeRemoved(0, getItemCount());
            this.cursor = null;
            idColumn = -1;
        }
    }

    private boolean isCursorValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }
}
