/*
 * Flattens a SourceElement tree into a list by a depth-first walk that records each element before
 * its children, optionally keeping only elements of a given class or symbol kind; the filter
 * methods instead narrow an existing list without descending into children. Each public method
 * creates a fresh ArrayList and hands it to a private recursive overload that appends to it, so no
 * state is shared between calls.
 */
package oracle.jdeveloper.java.util;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceHasName;

/**
 * Helper methods for flattening a SourceElement tree into a List of SourceElements
 * and filtering such lists.
 */
public final class SourceElementAsList {
  /**
   * Private so this holder of static helpers cannot be instantiated.
   */
  private SourceElementAsList() {
  }

  public static List<SourceElement> asList(SourceElement e) {
    List<SourceElement> l = new ArrayList<SourceElement>();
    asList(e, l);
    return l;
  }

  private static void asList(SourceElement e, List<SourceElement> l) {
      
    // Adding before recursing gives pre-order: root R with children A and B, where A has child C,
    // yields R, A, C, B.
    l.add(e);
    List<SourceElement> c = e.getChildren();
    for (int i = 0; i < c.size(); i++) {
      SourceElement child = c.get(i);
      asList(child, l);
    }
  } 

  public static List<SourceElement> asList(SourceElement ste, Class clazz) {
    List<SourceElement> l = new ArrayList<SourceElement>();
    asList(ste, l, clazz);
    return l;
  }
  
  private static void asList(SourceElement ste, List<SourceElement> l, Class clazz) {
    // isAssignableFrom also accepts subclasses, and the walk still descends below non-matching
    // elements, so a match nested under a non-match is found.
    if (clazz.isAssignableFrom(ste.getClass())) {
      l.add(ste);
    }
    List<SourceElement> c = ste.getChildren();
    for (int i = 0; i < c.size(); i++) {
      SourceElement child = c.get(i);
      asList(child, l, clazz);
    }
  } 
  
  public static List<SourceElement> asList(SourceElement e, int symbolKind) {
    List<SourceElement> l = new ArrayList<SourceElement>();
    // Wrapping the single kind in a one-element array reuses the multi-kind walk.
    asList(e, l, new int[]{symbolKind});
    return l;
  } 
  
  public static List<SourceElement> asList(SourceElement e, int[] symbolKind) {
    List<SourceElement> l = new ArrayList<SourceElement>();
    asList(e, l, symbolKind);
    return l;
  } 
  
  private static void asList(SourceElement e, List<SourceElement> l, int[] symbolKind) {
    int elemSymbolKind = e.getSymbolKind();
    for (int i = 0; i < symbolKind.length; i++) {
      int kind = symbolKind[i];
      if (elemSymbolKind == kind) {
        l.add(e);
        // Stopping at the first matching kind adds an element at most once, even if the array
        // repeats a kind.
        break;
      }
    }
    List<SourceElement> c = e.getChildren();
    for (int i = 0; i < c.size(); i++) {
      SourceElement child = c.get(i);
      asList(child, l, symbolKind);
    }
  } 
  
  public static List<SourceElement> filterNamedElements(List<SourceElement> se, String name) {
    List<SourceElement> ret = new ArrayList<SourceElement>();
    for (SourceElement sourceElement : se) {
      if (sourceElement instanceof SourceHasName) {
        SourceHasName sourceHasName = (SourceHasName) sourceElement;
        // name must be non-null once any SourceHasName is met; an element whose getName() is null
        // just fails to match.
        if (name.equals(sourceHasName.getName())) {
          ret.add(sourceElement);
        }
      }
    }
    return ret;
  }
  
  public static List<SourceElement> filterByClass(List<SourceElement> se, Class clazz) {
    List<SourceElement> ret = new ArrayList<SourceElement>();
    for (SourceElement sourceElement : se) {
      if (clazz.isAssignableFrom(sourceElement.getClass())) {
        ret.add(sourceElement);
      }
    }
    return ret;
  }

  public static List<SourceElement> filterBySymbolKind(List<SourceElement> se, int symbolKind) {
    List<SourceElement> ret = new ArrayList<SourceElement>();
    for (SourceElement sourceElement : se) {
      if (sourceElement.getSymbolKind() == symbolKind) {
        ret.add(sourceElement);
      }
    }
    return ret;
  }
  }
