/*
 * Concatenates child ListAdapters in the order they were added. Each per-position call walks the
 * children, subtracting each child's count until the position falls inside one child, then
 * delegates with that local index. Counts are recomputed on every call, but a change in a child
 * reaches the ListView only when notifyDataSetChanged is called on this adapter.
 */
package com.aldator.odontosmart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Shows several list adapters one after the other in a single ListView. Each position is handed
 * to the adapter that holds it, and the view types of each part are offset so they don't mix.
 */
public class MergeAdapter extends BaseAdapter {

    /**
     * Adapters added later appear below earlier ones. Nothing is ever removed.
     */
    private final ArrayList<ListAdapter> adaptadores = new ArrayList<ListAdapter>();

    public void addAdapter(ListAdapter adaptador) {
        adaptadores.add(adaptador);
    }

    @Override
    public int getCount() {
        int total = 0;
        for (ListAdapter adaptador : adaptadores) {
            total += adaptador.getCount();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (ListAdapter adaptador : adaptadores) {
            int cantidad = adaptador.getCount();
            // With children of 3 and 2 items, position 4 fails against the first child (4 ≥ 3),
            // becomes 1, and returns the second child's item 1.
            if (position < cantidad) {
                return adaptador.getItem(position);
            }
            position -= cantidad;
        }
        // A position past the total count returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the merged position, not the child's own id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter adaptador : adaptadores) {
            int cantidad = adaptador.getCount();
            if (position < cantidad) {
                // convertView is passed on unchanged. ListView only recycles views of the same
                // merged type, and types are offset per child, so each child only gets back views
                // it created itself.
                return adaptador.getView(position, convertView, parent);
            }
            position -= cantidad;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (ListAdapter adaptador : adaptadores) {
            total += adaptador.getViewTypeCount();
        }
        // ListView refuses an adapter with fewer than one view type.
        return Math.max(total, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int base = 0;
        for (ListAdapter adaptador : adaptadores) {
            int cantidad = adaptador.getCount();
            if (position < cantidad) {
                int tipo = adaptador.getItemViewType(position);
                // With children of 2 and 1 view types, a second-child row of type 0 gets base 2
                // and becomes merged type 2. Negative types such as IGNORE_ITEM_VIEW_TYPE pass
                // through unshifted.
                return tipo < 0 ? tipo : base + tipo;
            }
            position -= cantidad;
            base += adaptador.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView call isEnabled per position, so each child decides
        // whether its own rows can be clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter adaptador : adaptadores) {
            int cantidad = adaptador.getCount();
            if (position < cantidad) {
                return adaptador.isEnabled(position);
            }
            position -= cantidad;
        }
        return false;
    }
}
