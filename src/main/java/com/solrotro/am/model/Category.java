/*
 * Groups a list of radios under a category name; the constructor leaves radios unset.
 */
package com.solrotro.am.model;

import java.util.List;

public class Category {

	public String categoryName;
	public List<Radio> radios;
	
	public Category(String categoryName) {
		this.categoryName = categoryName;
	}
	
}
