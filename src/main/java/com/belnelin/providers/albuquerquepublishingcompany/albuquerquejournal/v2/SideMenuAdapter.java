/*
 * Binds each block to a side_menu_item row, reusing convertView when the list hands one back. The
 * selected block and the parent stack are read from NavigationActivity on each getView, so
 * highlighting only changes once the list rebinds its rows.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.garrotor.capi.DisplayBlock;

import java.util.List;

/**
 * One row per block of a menu page: its name, its icon on the top level, and an arrow when it
 * opens a sub-menu. The selected block and the groups above it are shown activated. Row clicks
 * are handled by MenuFragment.
 */
public class SideMenuAdapter extends BaseAdapter {

    private NavigationActivity navigationActivity;
    private List<DisplayBlock> blocks;
    /**
     * Only top-level pages ask VerveUtils for an icon.
     */
    private boolean isTopLevel;

    public SideMenuAdapter(NavigationActivity navigationActivity, List<DisplayBlock> blocks, boolean isTopLevel) {
        this.navigationActivity = navigationActivity;
        // The list is kept as given, not copied, so getCount and getItem follow later changes to
        // it.
        this.blocks = blocks;
        this.isTopLevel = isTopLevel;
    }

    @Override
    public int getCount() {
        return blocks.size();
    }

    @Override
    public DisplayBlock getItem(int position) {
        return blocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not identify a block once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // A recycled row still has the icon, arrow and activated state of its previous block.
        // Every one of these is set again below.
        if (row == null) {
            row = navigationActivity.getLayoutInflater().inflate(R.layout.side_menu_item, parent, false);
        }

        DisplayBlock block = getItem(position);

        TextView text = (TextView) row.findViewById(R.id.side_menu_item_text);
        text.setText(block.getName());

        ImageView icon = (ImageView) row.findViewById(R.id.side_menu_item_icon);
        Drawable iconDrawable = isTopLevel ? VerveUtils.getNavLightIcon(block, navigationActivity) : null;
        if (iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        View arrow = row.findViewById(R.id.side_menu_item_arrow);
        // The arrow shows when the block has child blocks, meaning it opens a sub-menu.
        arrow.setVisibility(block.getDisplayBlocks().size() > 0 ? View.VISIBLE : View.GONE);

        // Matching uses equals. For example, while a child of a group is selected, the group is on
        // the parent stack, so its row stays activated on the upper page.
        boolean selected = block.equals(navigationActivity.getMenuSelectedBlock())
                || navigationActivity.getMenuSelectedParentBlockStack().contains(block);
        row.setActivated(selected);

        return row;
    }
}
