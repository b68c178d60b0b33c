package com.lorvotix.wps.model;

/**
 * One row of the navigation drawer: its title, whether it is the selected one, and the drawable
 * resource ids of its icon when selected (hover) and not.
 */
public class DrawerItem {

	private String title;
	private boolean selected;
	public int drawableHover;
	public int drawableNormal;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setDrawableHover(int drawableHover) {
		this.drawableHover = drawableHover;
	}

	public void setDrawableNormal(int drawableNormal) {
		this.drawableNormal = drawableNormal;
	}
}
