/*
 * Marks a top-level command class with its unique, space-free names and description, for
 * CommandProcessor; it is kept only in source.
 */
package com.github.prirezo.command.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface ConsoleCommand {

    String[] names();
    String desc();

}
