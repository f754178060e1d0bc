/*
 * Declares a public class with no fields or methods.
 */
package renlanor.exception;

public class ExceptionManager {
}
