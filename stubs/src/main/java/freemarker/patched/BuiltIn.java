/*
 * Stand-in for the members that the program's patched FreeMarker adds to freemarker.core.BuiltIn:
 * the mode in which a blocked built-in is handled. No registry serves that patch, and the served
 * FreeMarker's BuiltIn is package-private with no such members, so this stands beside it under a
 * name of its own instead of shadowing it. The served FreeMarker refuses a blocked built-in (?new
 * under ALLOWS_NOTHING_RESOLVER, ?api while disabled) by throwing: THROW_EXCEPTION, the one mode
 * it has, so any other configured mode fails ErrorHandlingMode.valueOf and is not taken.
 */
package freemarker.patched;

public final class BuiltIn {

    public enum ErrorHandlingMode {
        THROW_EXCEPTION
    }

    private static volatile ErrorHandlingMode errorHandlingMode = ErrorHandlingMode.THROW_EXCEPTION;

    private BuiltIn() {
    }

    public static void setErrorHandlingMode(ErrorHandlingMode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("mode");//No I18N
        }
        errorHandlingMode = mode;
    }
}
