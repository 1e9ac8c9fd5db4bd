/*
 * Describes an option by its names, description and argument name, and keeps its value in a Key,
 * so reading or writing the option reads or writes that key. Presence means the key holds a
 * non-null value, and orElse and ifPresent build on that check.
 */
package com.github.prirezo.command.framework.util.param;

import com.github.prirezo.command.framework.util.key.Key;

import java.util.function.Consumer;

public class Option<T> {

	/**
	 * Stored and returned as the same array reference given to the constructor.
	 */
	private final String[] names;
	private final String description;
	private final String argName;

	private final Key<T> key;

	public Option(String[] names,
				  String description,
				  String argName,
				  Key<T> key) {
		this.names = names;
		this.description = description;
		this.argName = argName;
		this.key = key;
	}

	public String[] getNames() {
		return names;
	}

	public String getDescription() {
		return description;
	}

	public String getArgName() {
		return argName;
	}

	public T getValue() {
		return key.value();
	}

	public void setValue(T value) {
		key.setValue(value);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public Class valueClass() {
		return key.valueClass();
	}

	/**
	 * A stored null counts as absent, so null cannot serve as a real value.
	 */
	public boolean isPresent() {
		return key.value() != null;
	}

	public T orElse(T value) {
		return isPresent() ? key.value() : value;
	}

	public void ifPresent(Consumer<T> action) {
		if (isPresent()) {
			action.accept(key.value());
		}
	}
}
