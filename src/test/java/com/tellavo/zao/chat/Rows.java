/*
 * Helpers that reach a RecyclerView by its id through AppHost. row brings an adapter position on
 * screen and waits for its holder, text flattens that row into one string, and count reports how
 * many rows the adapter has, laid out or not.
 */
package com.tellavo.zao.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.host.AppHost;

/** Reads one row of a list as a person scrolls to it: the texts of its views, joined by " | ". */
final class Rows {
    private Rows() {
    }

    /**
     * Polls because scrollToPosition only requests a layout: it makes up to ten tries with a 0.3
     * wait before each and returns null if no holder appears.
     */
    static View row(AppHost host, String listId, int position) {
        RecyclerView rv = (RecyclerView) host.find(listId);
        rv.scrollToPosition(position);
        RecyclerView.ViewHolder h = null;
        for (int i = 0; i < 10 && h == null; i++) {
            host.waitFor(0.3);
            h = rv.findViewHolderForAdapterPosition(position);
        }
        return h == null ? null : h.itemView;
    }

    static String text(AppHost host, String listId, int position) {
        StringBuilder out = new StringBuilder();
        collect(row(host, listId, position), out);
        return out.toString();
    }

    static int count(AppHost host, String listId) {
        return ((RecyclerView) host.find(listId)).getAdapter().getItemCount();
    }

    /**
     * Walks depth-first in child order and skips hidden views with their whole subtree, so
     * TextViews holding "乙", "" and "你好甲" give "乙 | 你好甲".
     */
    private static void collect(View v, StringBuilder out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // The separator goes only between texts, never before the first.
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
