/*
 * Marks strings that must be source identifiers: one or more lowercase ASCII letters, digits or
 * underscores, checked by IDE tooling through the pattern.
 */
package fr.talvator.plugin.libs.faststats.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NonNls;

/**
 * CLASS retention keeps the annotation in bytecode for tools but hides it from runtime reflection.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
@NonNls
@Pattern(SourceId.PATTERN)
public @interface SourceId {
  String PATTERN = "^[a-z0-9_]+$";
}
