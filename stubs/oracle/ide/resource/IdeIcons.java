/*
 * Stand-in for the IDE platform's icon registry, oracle.ide.resource.IdeIcons:
 * every icon is a blank placeholder.
 */
package oracle.ide.resource;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public final class IdeIcons {
  private static final Icon BLANK = new Icon() {
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    public int getIconWidth() {
      return 16;
    }

    public int getIconHeight() {
      return 16;
    }
  };

  private IdeIcons() {
  }

  public static Icon getIcon(int iconId) {
    return BLANK;
  }
}
