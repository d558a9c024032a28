package com.dorvovik.content;

/**
 * A question whose choice items can be replaced as a whole, for instance by items included from
 * the answers of another question.
 */
public interface ChoiceIncludible {

	MenuItem[] getItems();

	void setItems(MenuItem[] items);
}
