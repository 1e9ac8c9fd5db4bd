/*
 * Holds a command-line flag's names and help text plus whether it appeared; set is one-way, so
 * once called the flag stays on.
 */
package com.github.prirezo.command.framework.util.param;

public class Flag {

	private final String[] names;
	private final String description;

	private boolean set;

	public Flag(String[] names, String description) {
		this.names = names;
		this.description = description;
	}

	public String[] getNames() {
		return names;
	}

	public String getDescription() {
		return description;
	}

	public void set() {
		set = true;
	}

	/**
	 * False until {@link #set()} is called.
	 */
	public boolean isSet() {
		return set;
	}
}
