/*
 * Drawer entry that works like PrimaryDrawerItem but uses its own row layout and, after the base
 * binding, replaces the row background with a fixed drawable.
 */
package ru.melvomex.goodapps1.views;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.view.ViewCompat;

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import java.util.List;

import np.NPFog;

public class StickyDrawerItem extends PrimaryDrawerItem {
    @Override
    public void bindView(AbstractBadgeableDrawerItem.ViewHolder viewHolder, List payloads) {
        // The base binding runs first, so the background set afterwards is the one left on the
        // row.
        super.bindView(viewHolder, payloads);

        Context context = viewHolder.itemView.getContext();
        ViewCompat.setBackground(viewHolder.itemView, context.getDrawable(NPFog.d(2145308808)));
    }

    @Override
    @LayoutRes
    public int getLayoutRes() {
        return 2131492968;
    }
}
