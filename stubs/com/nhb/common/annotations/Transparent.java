// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter that PuObject.fromObject leaves out.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Transparent {
}
