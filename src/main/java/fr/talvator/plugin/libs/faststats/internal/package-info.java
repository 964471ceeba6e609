/**
 * Makes types in this internal package non-null by default unless annotated nullable.
 */
@NullMarked
@ApiStatus.Internal
package fr.talvator.plugin.libs.faststats.internal;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
