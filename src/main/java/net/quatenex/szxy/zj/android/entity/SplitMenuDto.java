/*
 * Holds the label for a divider row in a menu list. The name is fixed at construction.
 */
package net.quatenex.szxy.zj.android.entity;

/**
 * Menu divider showing a group name, such as the first letter of the names below it.
 */
public class SplitMenuDto extends BaseMenuDto {

	private String name;

	public SplitMenuDto(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
