/*
 * Feeds categories to a list via plain ArrayAdapter, so each row shows its category's toString
 * text.
 */
package com.solrotro.am;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solrotro.am.model.Category;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category> {

	public CategoryAdapter(Context context, int layoutResourceId, List<Category> categories) {
		super(context, layoutResourceId, categories);
	}
}
