/*
 * Walks a promoter list by index, returning null instead of throwing once exhausted. PromoterNode
 * pairs a promoter with its position.
 */
package com.es.exchange;

import com.es.model.AdItem;

import java.util.ArrayList;
import java.util.Iterator;

public final class PromoterIterator implements Iterator {
	private ArrayList<AdItem> promoters;
	private int index;
	
	@Override
	public final boolean hasNext() {
		return promoters == null ? false : (index >= 0 && index < promoters.size());
	}

	@Override
	public final Object next() {
		return hasNext() ? promoters.get(index++) : null;
	}

	@Override
	public final void remove() {
		// The element at index - 1 is the one that next() returned last.
		if(index > 0 && index <= (promoters == null ? 0 : promoters.size()))
			promoters.remove(index - 1);
	}

	public static final class PromoterNode {
		public int position = -1;
		public AdItem promoter;
		
		public PromoterNode(AdItem p, int pos) {
			this.promoter = p;
			this.position = pos;
		}
	}
}
