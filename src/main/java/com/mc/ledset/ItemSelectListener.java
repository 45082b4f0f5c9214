/*
 * Handles a tap on a board-type row in SetUnitActivity2's list: clears the "select" flag on the
 * previously chosen row, flags the tapped row, records its position as m_selectIndex, shows its
 * "rem" text and redraws the list.
 */
package com.mc.ledset;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class ItemSelectListener implements AdapterView.OnItemClickListener {
	final SetUnitActivity2 owner;
	ItemSelectListener(SetUnitActivity2 owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (owner.m_selectIndex >= 0) {
			owner.mListData.get(owner.m_selectIndex).put("select", false);
		}
		HashMap<String, Object> node = owner.mListData.get(position);
		node.put("select", true);
		owner.m_selectIndex = position;
		owner.lblmess.setText(node.get("rem").toString());
		owner.adapter.notifyDataSetChanged();
	}
}
