/*
 * Holds one ad SDK's display name and its ad formats, set only in the constructor since there are
 * no setters; AdListManagerUtils shares one instance between several keys.
 */
package com.model;

import java.io.Serializable;

/**
 * One known ad SDK: its name and what it does. Serializable, as it travels in a Program.
 */
public class AdModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name; // 广告名称
	private String description; // 广告形式

	public AdModel(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
