/*
 * Stand-in for the IDE platform's oracle.ide.util.Assert: debugging output.
 */
package oracle.ide.util;

public final class Assert {
  private Assert() {
  }

  public static void println(String message) {
    System.out.println(message);
  }

  public static void printStackTrace() {
    new Throwable("Stack trace").printStackTrace(System.out);
  }
}
