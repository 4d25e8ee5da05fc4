/*
 * Placeholder guard and token, both built with Long.MIN_VALUE.
 */
package app.guard;

import tokens.Token;

public final class GuardDefaults {
    public static final CloseGuard EMPTY_GUARD = new CloseGuard(Long.MIN_VALUE, "");
    public static final Token EMPTY_RUNNER = new Token(Long.MIN_VALUE);
}
