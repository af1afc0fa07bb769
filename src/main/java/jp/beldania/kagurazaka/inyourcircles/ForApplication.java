/*
 * Runtime-retained Dagger qualifier that marks a Context binding as the application-wide one.
 */
package jp.beldania.kagurazaka.inyourcircles;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForApplication {
}
