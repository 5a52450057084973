/*
 * Base RecyclerView adapter that draws its rows from one Cursor. The item count is the cursor's
 * row count, and binding moves that cursor to the row before handing it to the subclass's
 * bindCursor.
 */
package com.tellavo.zao.video.adapter;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private Cursor cursor;

    public CursorRecyclerAdapter() {
    }


    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        final Cursor cursor = this.cursor;
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * Returns the shared cursor object itself, moved to the row. A closed cursor is returned
     * without being moved.
     */
    public Cursor getItemAt(int position) {
        final Cursor cursor = this.cursor;
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(position);
        }
        return this.cursor;
    }


    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindCursor(holder, getItemAt(position));
    }

    public abstract void bindCursor(VH holder, Cursor cursor);
}
