/*
 * Stand-in for the Java tools' Java parser (oracle.javatools.parser.java.v2): the Java language
 * level a file is read at.
 */
package oracle.javatools.parser.java.v2;

public final class JdkVersion {
  public static final JdkVersion JDK_1_4 = new JdkVersion(4);
  public static final JdkVersion JDK_1_5 = new JdkVersion(5);
  public static final JdkVersion JDK_1_6 = new JdkVersion(6);
  public static final JdkVersion JDK_1_7 = new JdkVersion(7);
  public static final JdkVersion JDK_1_8 = new JdkVersion(8);
  public static final JdkVersion JDK_9 = new JdkVersion(9);
  public static final JdkVersion JDK_10 = new JdkVersion(10);
  public static final JdkVersion JDK_UNKNOWN = new JdkVersion(0);

  private static final JdkVersion[] KNOWN = { JDK_1_4, JDK_1_5, JDK_1_6, JDK_1_7, JDK_1_8, JDK_9, JDK_10 };

  private final int _j2se;

  private JdkVersion(int j2se) {
    _j2se = j2se;
  }

  /** @return the version of a J2SE number such as 8, or JDK_UNKNOWN. */
  public static JdkVersion getJdkVersion(byte j2se) {
    for (JdkVersion version : KNOWN) {
      if (version._j2se == j2se)
        return version;
    }
    return JDK_UNKNOWN;
  }

  public int getJ2se() {
    return _j2se;
  }

  public boolean isJdk8OrAbove() {
    return _j2se >= 8;
  }
}
