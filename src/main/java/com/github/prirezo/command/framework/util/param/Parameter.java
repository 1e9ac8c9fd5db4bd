/*
 * Describes a named parameter with a description and a required flag, keeping its value in a Key
 * that getValue and setValue pass straight through to. Presence means a non-null key value, and
 * orElse and ifPresent act only on it.
 */
package com.github.prirezo.command.framework.util.param;

import com.github.prirezo.command.framework.util.key.Key;

import java.util.function.Consumer;

public class Parameter<T> {

	private final String name;

	private final String description;

	/**
	 * Only stored and reported here; nothing in this class enforces it.
	 */
	private final boolean required;

	private final Key<T> key;

	public Parameter(String name,
					 String description,
					 boolean required,
					 Key<T> key) {
		this.name = name;
		this.description = description;
		this.required = required;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isRequired() {
		return required;
	}

	public T getValue() {
		return key.value();
	}

	public void setValue(T value) {
		key.setValue(value);
	}

	public boolean isPresent() {
		return getValue() != null;
	}

	public void ifPresent(Consumer<T> action) {
		if (isPresent()) {
			action.accept(key.value());
		}
	}

	public T orElse(T value) {
		return isPresent() ? key.value() : value;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public Class valueClass() {
		return key.valueClass();
	}
}
