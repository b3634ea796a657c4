package oracle.jdeveloper.java.provider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.parser.java.v2.CallerContext;
import oracle.javatools.parser.java.v2.JavaParser;
import oracle.javatools.parser.java.v2.JavaProvider2;
import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.classfile.ClClass;
import oracle.javatools.parser.java.v2.classfile.ClFile;
import oracle.javatools.parser.java.v2.classfile.ClassFile;
import oracle.javatools.parser.java.v2.classfile.ModuleClass;
import oracle.javatools.parser.java.v2.common.AbstractPackage;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.internal.symbol.JavaFileSym;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourcePackage;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.jdeveloper.java.JavaClassLocator;
import oracle.jdeveloper.java.JavaClassLocator2;
import oracle.jdeveloper.java.JavaFileProvider;
import oracle.jdeveloper.java.locator.BaseClassLocator;
import oracle.jdeveloper.java.util.ClassFileCache;

/**
 * The base Java provider implementation.
 * <p>
 * This class provides the functionality required to obtain Java elements using the
 * additional resources provided by the supplied <code>ProviderContext</code>.
 * The additional resources include:
 * <ul>
 * <li><code>JavaClassLocator</code>
 * </ul>
 * <p>
 * Subclasses provide more specific behaviors for locating resources, by implementing
 * <code>getClassLocator</code>.
 * @see JavaProvider2
 */

public abstract class BaseFileProvider implements JavaFileProvider, ProviderConstants, JavaProvider2 {
    /**
     * This is read once per instance. The property only needs to be present; its value is never
     * looked at.
     */
    private final boolean NO_LIGHT_SOURCE_FILES = System.getProperty("NO_LIGHT_SOURCE_FILES") != null;
    private JdkVersion        jdkVersion;
    protected ProviderContext context;

    /**
     * Return the JavaClassLocator used to find class and source files.
     */
    public abstract JavaClassLocator getClassLocator();
    
    /**
     * Return the JavaClassLocator associated with this object, interruptibly.
     * 
     * @return the JavaClassLocator associated with this object
     * @throws InterruptedException
     */
    public JavaClassLocator getClassLocatorInterruptibly() throws InterruptedException {
      return getClassLocator();
    }
    /**
     * Create a Java provider with the given context. The context must be non-null.
     * @see #getConteXt * @see #setConteXt
     */

    protected BaseFileProvider(ProviderContext contextIn) {
        // setProvider receives this before any subclass constructor body has run.
        setConteXt(contextIn);
    }

    /**
     * Return the <code>ProviderContext</code> both containing resources needed by this object,
     * and providing services for it.
     * @see #setConteXt
     */

    public ProviderContext getConteXt() {
        return context;
    }

    /**
     * Set the <code>ProviderContext</code> this object uses to operate.
     * The <code>c</code> parameter must be non-null.
     * This object is registered as the provider of the given context.
     * @see #getConteXt
     */

    public void setConteXt(ProviderContext c) {
        // A null context is rejected before assignment, so the previous context and its
        // registration stay in place.
        if (c == null) {
            throw new IllegalArgumentException ();
        }
        context = c;
        context.setProvider(this);
    }

    /******************************************************************************************
     * JavaFileProvider and support methods
     ******************************************************************************************/

    /* change listener */

    /**
     * Respond to a change in the file at the given URL.
     * Subclasses wishing to track file changes should override this method and update
     * any cached values based on the file at <code>url</code>.
     * The default implementation ignores the change notification.
     */

    public void notifyOfChange(URL url) {
    }

    /* file provider */

    /**
     * Get the type of the file at the URL location, as reported by the context.
     * @see #getFile
     */

    protected final int getFileType(URL url) {
        return context.getFileType(url);
    }

    /**
     * Get the JavaFile at the URL location: a class file, or a source file
     * (a light source file unless the NO_LIGHT_SOURCE_FILES system property is set).
     * Returns <code>null</code> for any other file type.
     * @see #getFileType
     */

    @Override
    public JavaFile getFile(URL url) {
        int fileType = getFileType(url);

        switch (fileType) {
        case 2:
            // source file
            if (!NO_LIGHT_SOURCE_FILES) {
                // A light source file is tried first. A null result from it always falls back to a
                // full parse of the same URL. Here IllegalArgumentException from the full parse is
                // not caught, unlike in getSourceFile(URL).
                JavaFile javaFile = getLightSourceFileImpl(url);
                if (javaFile != null) {
                    return javaFile;
                }
            }
            return getSourceFileImpl(url);
        case 1:
            // class file
            return getClassFileImpl(url);
        default:
            return null;
        }
    }

    /** 
     * Get the TextBuffer associated with the URL, or <code>null</code> if the file is not found.
     */

    @Override
    public TextBuffer getTextBuffer(URL url) {
        // Only FileNotFoundException is turned into null; anything else the context throws
        // propagates.
        try {
            return context.getTextBuffer(url);
        }
        catch (FileNotFoundException e) {
        }
        return null;
    }

    @Override
    public SourceFile getSourceFile(URL sourceURL) {
        try {
            // IllegalArgumentException from the context is reported as null here.
            return getSourceFileImpl(sourceURL);
        }
        catch (IllegalArgumentException iae) {
        }
        return null;
    }

    @Override
    public SourceFile getSourceFile(TextBuffer textBuffer) {
        return context.getSourceFile(textBuffer, getJdkVersion());
    }

    protected JavaFile getClassFileImpl(URL classURL) {
        ClassFile classFile = ClassFileCache.getClassFile(classURL);

        if (classFile != null) {
            if (classFile.isModule()) {
              // The class is built before its ClFile, because ClFile takes the class. The
              // back-link is set afterwards, and getJavaFile reads it to find the owning file of a
              // class-file class.
              ModuleBaseClass moduleClass = new ModuleBaseClass(classFile, this);
              JavaFile javaFile = new ClFile(moduleClass, classURL);
              moduleClass._javaFile = javaFile;
              return javaFile;
            } else {
              BaseClass javaClass = new BaseClass(classFile, this);
              JavaFile javaFile = new ClFile(javaClass, classURL);
              javaClass._javaFile = javaFile;
              return javaFile;
            }
        }
        return null;
    }

    // Find the JavaFile that owns the given JavaClass
    // Returns null if the JavaClass does not belong to a JavaFile
    // 
    protected JavaFile getJavaFile(JavaClass javaClass) {
        if (javaClass instanceof SourceClass) {
            return ((SourceClass)javaClass).getOwningSourceFile();
        }
        if (javaClass instanceof BaseClass) {
            return ((BaseClass)javaClass)._javaFile;
        }
        return null;
    }
    
    // UTILITY METHOD: the default method to load a source file, instead of a light source file
    //
    protected SourceFile getSourceFileImpl(URL sourceURL) throws IllegalArgumentException {
        return context.getSourceFile(sourceURL, getJdkVersion());
    }
    
    // UTILITY METHOD: to be used as the main entry point to load a light source file
    //
    protected JavaFile getLightSourceFileImpl(URL sourceURL) {
        JavaFile javaFile = context.getLightSourceFile(sourceURL, getJdkVersion());
        // Only a JavaFileSym result is rewrapped, so that its provider is tied to this URL. Any
        // other result, including null, is returned unchanged.
        if ( javaFile instanceof JavaFileSym ) {
            JavaClass primaryClass = javaFile.getPrimaryClass();

            if ( primaryClass == null || primaryClass.getRawName() == null ) {
                // not a proper light source file, discard it and load a full source file
                return null;
            }
            
            // The light file's provider delegates every lookup to this provider. The exception is
            // source classes, which it resolves by fully parsing the same URL, so a light file can
            // still yield real SourceClass objects.
            LightSourceFileProvider lightProvider = new LightSourceFileProvider(this, sourceURL);
            JavaFileSym javaFileSym = (JavaFileSym)javaFile;
            
            javaFile = new JavaFileSym(javaFileSym, lightProvider);
            lightProvider.javaFile = javaFile;
        }

        return javaFile;
    }
    
    @Override
    public SourceFile createSourceFile(URL sourceURL) throws IOException, IllegalArgumentException {
        return context.createSourceFile(sourceURL, getJdkVersion());
    }

    /******************************************************************************************
     * JavaProvider and support classes
     ******************************************************************************************/

    /* class provider */

    /**
     * Return the JavaClass associated with <code>fqName</code>, or <code>null</code>
     * if none is found.
     * <p>
     * Nested classes are named with '.' separators, for example <code>foo.Bar.Zap</code>.
     * The name is split from left to right until an outer class is found that
     * contains the requested class.
     * <p>
     * Array classes may be requested by appending trailing '[]' on the name,
     * for example <code>Foo[]</code> or <code>Bar[][]</code>.
     * <p>
     * Names containing generic type arguments, such as <code>java.util.List&lt;String&gt;</code>,
     * are parsed and resolved as a type.
     * <p>
     * Primitive type names return the matching primitive class.
     */

    @Override
    public JavaClass getClass(String fqName) {
        try {
            return getClassImpl(fqName, false);
        } catch (InterruptedException ex) {
            // On the non-interruptible path the base code never calls checkInterrupt. The catch
            // only rethrows an InterruptedException, which could come from an override, as an
            // unchecked exception.
            throw new IllegalStateException(ex);
        }
    }
    
    /**
     * Return the JavaClass associated with <code>fqName</code> interruptibly.
     * 
     * @param fqName  the fully-qualified name of the class to return
     * @return        the class
     * @throws InterruptedException if the method is interrupted
     */
    @Override
    public JavaClass getClassInterruptibly(String fqName) throws InterruptedException {
      return getClassImpl(fqName, true);
    }

    protected JavaClass getClassImpl(String fqName, boolean interruptibly) throws InterruptedException {
        if (interruptibly) {
            checkInterrupt();
        }
        // A null name, or one starting with '.', returns null without touching the locator.
        if (fqName != null && !fqName.startsWith(".")) {
            int firstAngle = fqName.indexOf('<');
            // A name with type arguments is parsed as type text inside a throwaway empty source
            // file. That file supplies the factory and the resolution context bound to this
            // provider. Only a resolved JavaClass is returned; any other resolved type gives null.
            if (firstAngle != -1) {
                // the name contains generic specifiers, figure out what to return
                TextBuffer tmpBuffer = TextBufferFactory.createArrayTextBuffer();
                SourceFile tmpFile = getSourceFile(tmpBuffer);
                if (interruptibly) {
                    checkInterrupt();
                }
                SourceFactory factory = tmpFile.getFactory();
                SourceTypeReference type = factory.createTypeFromText(fqName);
                if (type == null) {
                    // the type is not legal, forget it
                    return null;
                }
                CallerContext context = CallerContext.createContext(tmpFile, true);
                type.setContext(context);
                JavaType result = type.getResolvedType();
                if (result instanceof JavaClass) {
                    return (JavaClass)result;
                }
                return null;
            }
            if (interruptibly) {
              checkInterrupt();
            }
            int firstBrackets = fqName.indexOf('[');

            if (firstBrackets != -1) {
                // need to mangle the name first
                int dimensions = (fqName.length() - firstBrackets) / 2;
                String nonArrayName = fqName.substring(0, firstBrackets).trim();
                // note that recursive calls occur here until the name has no more array dimensions
                JavaClass foundClass = interruptibly ? getClassInterruptibly(nonArrayName):getClass(nonArrayName);
                if (foundClass == null) {
                    return null;
                }
                return (JavaClass)getArrayType(foundClass, dimensions);
            }
            if (interruptibly) {
              checkInterrupt();
            }
            // Primitives are checked only after array handling, so "int[]" first strips to "int"
            // and then resolves here before the array type is built.
            JavaClass primitiveClass = getPrimitiveClass(fqName);
            if (primitiveClass != null) {
                return primitiveClass;
            }
            // now go through the rest of the name and try to get a valid reference
            return interruptibly ? getClassLeftToRightInterruptibly(fqName) : getClassLeftToRight(fqName);
        }
        return null;
    }

    protected JavaClass getClassLeftToRight(String fqName) {
        try {
            return getClassLeftToRightImpl(fqName, false);
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    protected JavaClass getClassLeftToRightInterruptibly(String fqName) throws InterruptedException {
        return getClassLeftToRightImpl(fqName, true);
    }

    /**
     * This walks the dotted name one segment at a time and tries each growing prefix as a
     * top-level class. For "java.util.Map.Entry" it tries "java", then "java.util", then
     * "java.util.Map". When a prefix resolves, locateClass descends from it into the nested
     * "Entry". If that descent fails, the walk keeps going with a longer prefix.
     */
    protected JavaClass getClassLeftToRightImpl(String fqName, boolean interruptibly) throws InterruptedException {
        String prefix = "";
        String suffix = fqName;
        int firstDot;

        // test across to determine if there is a better representation
        // as where to "break" the name
        while (suffix.length() > 0) {
            if (interruptibly) {
                checkInterrupt();
            }
            firstDot = suffix.indexOf('.');
            String className = (firstDot != -1) ? 
                suffix.substring(0, firstDot) :
                suffix;
            String fqOuterClassName = BaseClassLocator.buildFQName(prefix, className);

            // this will be the fully-qualified name
            JavaClass foundClass = interruptibly ? getClassExactImplInterruptibly(fqOuterClassName) : getClassExactImpl(fqOuterClassName);
            // If the class exists for its outer name, see if it works out.
            // There is a small possibility that there is both a class with inner name
            // and a package (and inner name class) name, both of which are real; we
            // go with the inner class here.
            // Even more insidious:
            //    class foo.foo.foo.foo
            // has a nested class foo going all the way down.
            // For now, we go with the EARLIEST occurrence, not the LATEST occurence.
            if (foundClass != null) {
                // see how easily we can center the inner class from this location
               JavaClass searchClass = locateClass(foundClass, fqName);
               if (searchClass != null) {
                   return searchClass;
               }
            }
            // start searching from the top for as long as possible
            int prefixLength = prefix.length();
            int classLength = className.length();
            // build a new prefix
            prefix = (prefixLength > 0) ?
                fqName.substring(0, prefixLength + classLength + 1) :
                className;
            suffix = (firstDot != -1) ? 
                   suffix.substring(firstDot + 1) :
                   "";
        }
        return null;
    }

    protected JavaClass getClassExactImpl(String fqOuterClassName) {
        try {
            return getClassExactImplImpl(fqOuterClassName, false);
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }
    
    protected JavaClass getClassExactImplInterruptibly(String fqOuterClassName) throws InterruptedException {
      return getClassExactImplImpl(fqOuterClassName, true);
    }
    
    private JavaClass getClassExactImplImpl(String fqOuterClassName, boolean interruptibly) throws InterruptedException {
        if (interruptibly) {
            checkInterrupt();
        }
        // this will be the fully-qualified name
        if (fqOuterClassName.length() == 0) {
            return null;
        }
        // Only the interruptible path uses getURLInterruptibly, and only when the locator is a
        // JavaClassLocator2. Other locators are queried with plain getURL on both paths.
        URL url = null;
        if (interruptibly) {
            JavaClassLocator locator = getClassLocatorInterruptibly();
            if (locator instanceof JavaClassLocator2) {
                url = ((JavaClassLocator2)locator).getURLInterruptibly(fqOuterClassName);
            } else if (locator != null){
                url = locator.getURL(fqOuterClassName);
            }
        } else {
            JavaClassLocator locator = getClassLocator();
            if (locator != null) {
                url = locator.getURL(fqOuterClassName);
            }
        }
        if (url != null) {
            JavaFile javaFile = getFile(url);

            if (javaFile != null) {
               // The URL is found by the outer name, but a class is returned only if it matches
               // that name among the file's top-level classes or their nested classes.
               return locateClass(javaFile, fqOuterClassName);
            }
        }
        return null;
    }

    protected void checkInterrupt() throws InterruptedException {
		// Thread.interrupted clears the thread's interrupt flag. From here on the interrupt is
		// carried only by the thrown InterruptedException.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
	}

	@Override
	public JavaClass getClass(String fqPrefix, String name) {
        try {
            return getClassImpl(fqPrefix, name, false);
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }
    
    /** Return class by package prefix and name.
     */
    @Override
    public JavaClass getClassInterruptibly(String fqPrefix, String name) throws InterruptedException {
        return getClassImpl(fqPrefix, name, true);
    }

    protected JavaClass getClassImpl(String fqPrefix, String name, boolean interruptibly) throws InterruptedException {
      // The prefix and name are joined and then parsed in full, so the name may still carry
      // brackets or type arguments.
      String concatName = BaseClassLocator.buildFQName(fqPrefix, name);
      return interruptibly ? getClassInterruptibly(concatName) : getClass(concatName);
    }

    /**
     * Return a JavaClass associated with a fully-qualified VM name.
     * @see #getClass  for more details
     */

    @Override
    public JavaClass getClassByVMName(String fqVMName) {
        try {
            return getClassByVMNameImpl(fqVMName, false);
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }
   
    /**
     * Return a JavaClass associated with a fully-qualified VM name,
     * interruptibly.
     * @param fqVMName the name of the class to obtain
     * @return    the class
     * @throws InterruptedException if the method was interrupted
     */
    @Override
    public JavaClass getClassByVMNameInterruptibly(String fqVMName) throws InterruptedException {
      return getClassByVMNameImpl(fqVMName, true);
    }

    protected JavaClass getClassByVMNameImpl(String fqVMName, boolean interruptibly) throws InterruptedException {
        if (interruptibly) {
            checkInterrupt();
        }
        int firstBrackets = fqVMName.indexOf('[');

        if (firstBrackets != -1) {
            // need to mangle the name first
            int dimensions = (fqVMName.length() - firstBrackets) / 2;
            String nonArrayName = fqVMName.substring(0, firstBrackets).trim();
            // note that recursive calls occur here until the name has no more array dimensions
            JavaClass foundClass = interruptibly ? getClassByVMNameInterruptibly(nonArrayName) : getClassByVMName(nonArrayName);
            if (foundClass == null) {
                return null;
            }
            return (JavaClass)getArrayType(foundClass, dimensions);
        }
        JavaClass primitiveClass = getPrimitiveClass(fqVMName);
        if (primitiveClass != null) {
            return primitiveClass;
        }
        // test across to determine if there is a better representation
        // as where to "break" the name
        // Find the slash separating the package path from the classname
        int lastSlash = fqVMName.lastIndexOf('/');
        String packagePrefix = lastSlash == -1 ? "" : fqVMName.substring(0, lastSlash);
        packagePrefix = packagePrefix.replace('/', '.');
        String className = lastSlash == -1 ? fqVMName : fqVMName.substring(lastSlash + 1);
        String checkName = "";
        int nextStartPos = 0;
        while (checkName.length() < className.length()) {
            int firstDollar = className.indexOf('$', nextStartPos);
            if (firstDollar == -1) {
                // Reached last outer class
                checkName = className;
            } else {
                checkName = className.substring(0, firstDollar);
                nextStartPos = firstDollar + 1;
            }
            String fqOuterClassName = BaseClassLocator.buildFQName(packagePrefix, checkName);
            // this will be the fully-qualified name
            JavaClass foundClass = interruptibly ? getClassExactImplInterruptibly(fqOuterClassName) : getClassExactImpl(fqOuterClassName);
            // If the class exists for its outer name, see if it works out.
            // There is a small possibility that there is both a class with inner name
            // and a package (and inner name class) name, both of which are real; we
            // go with the inner class here.
            // Even more insidious:
            //    class foo.foo.foo.foo
            // has a nested class foo going all the way down.
            // For now, we go with the EARLIEST occurrence, not the LATEST occurence.
           if (foundClass != null) {
               // see how easily we can center the inner class from this location
               JavaClass searchClass = locateClassByVMName(foundClass, fqVMName);
               if (searchClass != null) {
                   return searchClass;
               }
           }
        }
        return null;
    }

     protected JavaClass getInnerClassByVMName(String fqVMName) {
        String className = fqVMName.replace('/', '.');
        URL classURL = null;
        JavaClassLocator locator = getClassLocator();

        if (locator != null) {
            classURL = locator.getClassURL(className);
        }
        if (classURL != null) {
            JavaFile javaFile = getFile(classURL);

            if (javaFile != null) {
                 JavaClass javaClass = javaFile.getPrimaryClass();
                 // The locator is asked with '/' turned into '.' while any '$' is kept. The file's
                 // primary class is returned only when its VM name equals fqVMName exactly.
                 if (fqVMName.equals(javaClass.getVMName())) {
                     return javaClass;
                }
            }
        }
        return null;
    }
    
    /**
     * The file's classes are tried in iteration order, and the first match, including a nested
     * one, wins.
     */
    protected JavaClass locateClass(JavaFile javaFile, String fqName) {
        Collection classes = javaFile.getClasses();
        if (classes != null) {
            Iterator iter = classes.iterator();
            while (iter.hasNext()) {
              JavaClass javaClass = locateClass((JavaClass)iter.next(), fqName);
              if (javaClass != null) {
                return javaClass;
              }
            }
        }
        return null;
    }

    /**
     * Utility method that determines whether the specified fqName represents the
     * specified <code>javaClass</code>, or a class nexted within it.
     */
    protected JavaClass locateClass(JavaClass javaClass, String fqName) {
        // no class to search
        if (javaClass == null) {
            return null;
        }
        String javaClassName = javaClass.getRawName();
        // consider whether the nesting is viable
        if (!fqName.startsWith(javaClassName)) {
            return null;
        }
        if (fqName.length() == javaClassName.length()) {
            return javaClass;
        }
        // see if there is an extra separator indicating nesting
        if (fqName.charAt(javaClassName.length()) != '.') {
            // there is no valid separator here
            return null;
        }
        // Search for a nested class
        Collection innerClasses = javaClass.getDeclaredClasses();
        Iterator classIterator = innerClasses.iterator();
        while (classIterator.hasNext()) {
            JavaClass innerClass = (JavaClass)classIterator.next();

            if (innerClass != null) {
               JavaClass foundClass = locateClass(innerClass, fqName);
               if (foundClass != null) {
                   return foundClass;
               }
            }
        }
        return null;
    }

    /**
     * Utility method that determines whether the specified fqVMName represents the
     * specified <code>javaClass</code>, or a class nexted within it.
     */
    protected JavaClass locateClassByVMName(JavaClass javaClass, String fqVMName) {
        String rawJavaClassName = javaClass.getVMName();
        // consider whether the nesting is viable
        if (!fqVMName.startsWith(rawJavaClassName)) {
            return null;
        }
        if (fqVMName.length() == rawJavaClassName.length()) {
            return javaClass;
        }
        // see if there is an extra separator indicating nesting
        if (fqVMName.charAt(rawJavaClassName.length()) != '$') {
            // there is no valid separator here
            return null;
        }
        // Search for a nested class
        Collection innerClasses = javaClass.getDeclaredClasses();
        Iterator classIterator = innerClasses.iterator();
        while (classIterator.hasNext()) {
            JavaClass innerClass = (JavaClass)classIterator.next();

            if (innerClass != null) {
              JavaClass foundClass = locateClassByVMName(innerClass, fqVMName);
              if (foundClass != null) {
                  return foundClass;
              }
            }
        }
        return null;
    }

    /* source provider */

    /**
     * Return the SourceClass associated with <code>fqName</code>.
     * This is equivalent to looking up a JavaClass and retrieving its underlying
     * SourceElement value.
     * @see #getClass(String)
     */
    public SourceClass getSourceClass(String fqName) {
        try {
            return getSourceClassImpl(fqName, false);
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Return the SourceClass associated with <code>fqName</code>.
     * This is equivalent to looking up a JavaClass and retrieving its underlying
     * SourceElement value, interruptibly.
     * @throws InterruptedException if the method was interrupted
     * @see #getSourceClass(String)
     */
    public SourceClass getSourceClassInterruptibly(String fqName) throws InterruptedException {
      return getSourceClassImpl(fqName, true);
    }

    protected SourceClass getSourceClassImpl(String fqName, boolean interruptibly) throws InterruptedException {
        if (interruptibly) {
            checkInterrupt();
        }
        // Leading-dot names give null here before any lookup.
        if (fqName.startsWith(".")) {
            return null;
        }
        JavaClass javaClass = interruptibly ? getClassInterruptibly(fqName) : getClass(fqName);
        if (javaClass != null) {
            return javaClass.getSourceElement();
        }
        return null;
    }

    /**
     * Helper method to find a SourceClass based on a specified JavaClass.
     */
    protected SourceClass getSourceClassByHint(JavaClass searchClass, String sourceFileHint) {
        // This derives the source file name. A hint "Outer.java" becomes "Outer", since only the
        // last extension is dropped. Without a hint, raw name "p.q.Outer.Inner" in package "p.q"
        // becomes "Outer.Inner" and then "Outer". The file found for "p.q.Outer" is then searched
        // for the full raw name.
        String packagePrefix = searchClass.getPackageName();
        String hintToUse;
        // The starting point for locating a SourceClass is the name of the
        // top-level class for whatever class is requested.
        // (a) The containment hierarchy complies with the directory/package hierarchy
        // (b) If there is a source file hint, use it without its extension
        if (sourceFileHint != null) {
            int lastDot = sourceFileHint.lastIndexOf('.');
            if (lastDot != -1) {
                sourceFileHint = sourceFileHint.substring(0, lastDot);
            }
            hintToUse = sourceFileHint;
        }
        else {
            // Use the first class name as the file name
            String fqName = searchClass.getRawName();
            // With package "p.q", raw name "p.q.Outer" loses its first 4 characters, the package
            // plus its dot, leaving "Outer".
            int packageLength = (packagePrefix != null) ? packagePrefix.length() : 0;
            String classNameToUse;
            if (packageLength > 0) {
                // remove the package name (and the following dot)
                classNameToUse = fqName.substring(packageLength + 1);
            }
             else {
                classNameToUse = fqName;
            }
            // note that by taking the first class, we may be losing the actual
            // class we need, but this is only a "hint"
            int firstDot = classNameToUse.indexOf('.');
            if (firstDot == -1) {
                hintToUse = classNameToUse;
            }
            else {
                hintToUse = classNameToUse.substring(0, firstDot);
            }
        }
        String fullName = BaseClassLocator.buildFQName(packagePrefix, hintToUse);
        URL sourceURL = null;
        JavaClassLocator locator = getClassLocator();

        if (locator != null) {
            sourceURL = locator.getSourceURL(fullName);
        }
        if (sourceURL != null) {
            SourceFile sourceFile = getSourceFile(sourceURL);

            if (sourceFile != null) {
                String searchClassName = searchClass.getRawName();
                return locateSourceClass(sourceFile, searchClassName);
            }
        }
        return null;
    }

    protected SourceClass locateSourceClass(SourceFile sourceFile, String fqName) {
        Collection classes = sourceFile.getClasses();
        Iterator classIterator = classes.iterator();
        while (classIterator.hasNext()) {
            SourceClass sourceClass = (SourceClass)classIterator.next();

            if (sourceClass != null) {
                SourceClass foundClass = locateSourceClass(sourceClass, fqName);
                if (foundClass != null) {
                    return foundClass;
                }
            }
        }
        return null;
    }
    

    protected SourceClass locateSourceClass(SourceClass sourceClass, String fqName) {
        JavaClass foundClass = locateClass(sourceClass, fqName);
        if (foundClass == null) {
            return null;
        }
        if (foundClass instanceof SourceClass) {
            return (SourceClass)foundClass;
        }
        // if we ever get here, then the container is the wrong type
        throw new IllegalStateException("Not a SourceClass");
    }

    /******************************************************************************************
     * Utility Methods
     ******************************************************************************************/

    /**
     * This method defines the behavior for querying primitive class names.
     * @param name the (unqualified) name of the class for which the JavaClass is requested
     * @return the primitive JavaClass, or <code>null</code> if the name is not a primitive type
     */

     protected JavaClass getPrimitiveClass(String name) {
          return CommonUtilities.getPrimitiveType(name);
    }

    /**
     * Return the array type whose element is of type <code>component</code>
     * and which has <code>dimensions</code> number of dimensions. 
     * For dimensions of 0, the component type is returned.
     * The method returns <code>null</code> for a component of null,
     * and throws <code>IllegalArgumentException</code> if there are
     * a negative number of dimensions.
     */

    @Override
    public JavaType getArrayType(JavaType component, int dimensions) {
        // A null component is checked first, so a null component with negative dimensions returns
        // null rather than throwing.
        if (component == null) {
            return null;
        }
        if (dimensions == 0) {
            return component;
        }
        if (dimensions < 0) {
            throw new IllegalArgumentException ();
        }
        // build a unique key based on the dimensions of the array
        String key = component.getUniqueIdentifier();
        for (int i = dimensions; i > 0; i --) {
            key += "[]";
        }
        return getArrayTypeImpl(key, component, dimensions);
    }

    protected JavaType getArrayTypeImpl(String typeKey, JavaType component, int dimensions) {
        return CommonUtilities.createArrayType(this, component, dimensions);
    }

    /* package provider */

    /**
     * Return a JavaPackage associated with the name <code>fqName</code>.
     */

    @Override
    public JavaPackage getPackage(String fqName) {
        if (fqName.startsWith(".")) {
            return null;
        }
        return getPackageImpl(fqName);
    }

    protected BasePackage getPackageImpl(String fqName) {
        // Each call builds a new BasePackage, so package objects are never shared between lookups.
        return (fqName != null) ? new BasePackage (fqName) : null;
    }

    protected JavaPackage getPackage(String packagePrefix, String name) {
        String fqName = BaseClassLocator.buildFQName(packagePrefix, name);
        return getPackage(fqName);
    }

    /******************************************************************************************
     * JdkVersion methods i.e. set/getTargetJdkVersion
     ******************************************************************************************/

    
    /** Return the target JDK version as an integer.
     * @deprecated use {@link #getJdkVersion()}
     * @see #setTargetJdkVersion
     */
    @Deprecated
    protected synchronized int getTargetJdkVersion () {
        return getJdkVersion().getJ2se();
    }

    /** Set the target JDK version as an integer.
     * @deprecated use {@link #setJdkVersion(JdkVersion)}
     * @see #getTargetJdkVersion
     */
    @Deprecated
    protected synchronized void setTargetJdkVersion (int targetJdkVersion) {
        // The int is narrowed to a byte before lookup, so only values in the byte range keep their
        // meaning.
        setJdkVersion(JdkVersion.getJdkVersion((byte)targetJdkVersion));
    }
    
    /** Get the JDK version for which source elements to parse. 
     * If not set, it is inferred from the classes available to this provider.
     * @return the JdkVersion of the this provider
     */
    public synchronized JdkVersion getJdkVersion() {
        if (jdkVersion == null) {
            // The parser default is stored before any probe runs. Each probe may load a source
            // file, and loading one calls getJdkVersion again on the same thread. The lock is
            // reentrant and the field is already non-null, so that nested call returns the default
            // instead of probing again. The default never survives the probes, because the chain
            // below always assigns a version.
            jdkVersion = JavaParser.getJdkVersion();
            
            // Marker classes are probed from the newest level to the oldest, so the highest level
            // whose marker resolves wins. With no locator, or no markers found, the result is
            // JDK_1_4. Each probe is a full getClassByVMName lookup through the class locator.
            if (getClassByVMName("java/lang/invoke/ClassSpecializer") != null ||
                getClassByVMName("java/lang/invoke/ResolvedMethodName") != null) {
                jdkVersion = JdkVersion.JDK_10;
            } else if (getClassByVMName("javax/security/auth/kerberos/EncryptionKey") != null ||
               getClassByVMName("javax/security/auth/kerberos/KerberosCredMessage") != null) {
                jdkVersion = JdkVersion.JDK_9;
            } else if (getClassByVMName("java/lang/annotation/Repeatable") != null ||
                getClassByVMName("java/util/function/Function") != null){
                jdkVersion = JdkVersion.JDK_1_8;
            } else if (getClassByVMName("java/lang/AutoCloseable") != null){
                jdkVersion = JdkVersion.JDK_1_7; 
            } else if (getClassByVMName("java/util/Deque") != null ||
                getClassByVMName("java/util/ServiceLoader") != null){
                jdkVersion = JdkVersion.JDK_1_6;  
            } else if (getClassByVMName("java/lang/Enum") != null ||
                getClassByVMName("java/lang/annotation/Annotation") != null){
                jdkVersion = JdkVersion.JDK_1_5;
            } else {
                jdkVersion = JdkVersion.JDK_1_4;
            }
        }
        return jdkVersion;
    }
    
    /** Set the JDK version for which source elements to parse. 
     * @param jdkVersion use to set the version. If <code>null</code> or <code>JDK_UNKNOWN</code>
     * the version is ignored.
     */
    protected synchronized void setJdkVersion(JdkVersion jdkVersion) {
        // Null and JDK_UNKNOWN are ignored, so once a version is stored this method cannot clear
        // it to force inference again.
        if (jdkVersion != null && jdkVersion != JdkVersion.JDK_UNKNOWN) {
            this.jdkVersion = jdkVersion;
        }
    }

    /******************************************************************************************
     * Support Classes
     ******************************************************************************************/

    /**
     * BaseClass represents the base implementation of a JavaClass supported by a BaseFileProvider.
     * It overrides the getInnerClassByVMName and getSourceClass methods, that in turn call implementations
     * in BaseFileProvider.
     */
    protected final class BaseClass extends ClClass {
        /**
         * getClassFileImpl sets this right after the ClFile is built; getJavaFile reads it.
         */
        protected JavaFile _javaFile;
        
        protected BaseClass(ClassFile classFile, BaseFileProvider provider) {
            super(classFile, provider);
        }

        protected JavaClass getInnerClassByVMName(String fqInnerVMName) {
            return BaseFileProvider.this.getInnerClassByVMName(fqInnerVMName);
        }

        protected SourceClass getSourceClass(String sourceFileNameHint) {
            return BaseFileProvider.this.getSourceClassByHint(this, sourceFileNameHint);
        }

    }
    
    /*
     * ModuleBaseClass for JavaModule
     */
    protected final class ModuleBaseClass extends ModuleClass {
        protected JavaFile _javaFile;
        
        protected ModuleBaseClass(ClassFile classFile, BaseFileProvider provider) {
            super(classFile, provider);
        }

    }

    /**
     * BasePackage implements a JavaPackage that does not use a backing folder.
     * It keeps a cache of any classes and subpackages in the package.
     * The fully-qualified name of the package can be obtained
     * via a call to <code>getQualifiedName</code>.  Derived classes may need
     * to override the <code>getPackages</code> and <code>getDeclaredClasses</code>
     * methods to obtain the classes and sub-packages by other means.
     */

    protected class BasePackage extends AbstractPackage {
        protected String _packageName;
        protected Collection<JavaClass> _classes;
        protected Collection<JavaPackage> _packages;
        
        protected BasePackage(String name) {
            _packageName = name;
        }

        public String getQualifiedName() {
            return _packageName;
        }

        /**
         * After this, the next getDeclaredClasses or getPackages call queries the locator again.
         */
        protected synchronized void clear() {
            _classes = null;
            _packages = null;
        }

        public Collection<JavaAnnotation> getDeclaredAnnotations() {
        	String qualifiedName = getQualifiedName();
        	// The default package has no package-info and always reports no annotations.
        	if (qualifiedName.length() == 0) {
        		return Collections.emptyList();
        	}
        	// A package-info found as source gives a copy of its source annotations. Found as a
        	// class file, it gives the first class's annotations. Every other outcome falls
        	// through to the getClass lookup below.
        	String packageInfo = qualifiedName + '.' + "package-info"; //$NON-NLS-1$
        	URL url = null;
        	JavaClassLocator locator = BaseFileProvider.this.getClassLocator();
        	if (locator != null) {
        	  url = locator.getURL(packageInfo);
        	}
        	if (url != null) {
        	  JavaFile javaFile = BaseFileProvider.this.getFile(url);
        	  if (javaFile instanceof SourceFile) {
        		SourceFile file = (SourceFile) javaFile;
        		SourcePackage p = file.getSourcePackage();
        		if (p != null) {
        		  return new ArrayList<JavaAnnotation>(p.getSourceAnnotations());
        		}
        	  }
        	  else if (javaFile != null) {
        		Collection<JavaClass> classes = javaFile.getClasses();
        		if (!classes.isEmpty()) {
        			JavaClass c = classes.iterator().next();
        			return c.getDeclaredAnnotations();
        		}
        	  }
        	}
        	// This fallback also runs when a URL was found but gave no file, no source package or
        	// no classes.
        	JavaClass c = BaseFileProvider.this.getClass(packageInfo);
        	if  (c != null) {
        		return c.getDeclaredAnnotations();
        	}
        	return Collections.emptyList();
        }
        
        /**
         * The class list is filled once under the lock and kept until clear(). An empty result is
         * replaced by the shared immutable empty list, so callers must not add to it.
         */
        public synchronized Collection<JavaClass> getDeclaredClasses() {
            if (_classes == null) {
                Collection classNames = null;
                JavaClassLocator locator = BaseFileProvider.this.getClassLocator();
                if (locator != null) {
                    classNames = locator.getClassesInPackage(_packageName);
                }
                _classes = new ArrayList<JavaClass> ();
                if (classNames != null) {
                    Iterator nameIterator = classNames.iterator();
                    while (nameIterator.hasNext()) {
                        String className = nameIterator.next().toString();
                        // Names the locator lists but that fail to resolve are skipped rather than
                        // stored as null.
                        JavaClass javaClass = BaseFileProvider.this.getClass(_packageName, className);
                        if (javaClass != null) {
                            _classes.add(javaClass);
                        }
                    }
                }
                if (_classes.size() == 0) {
                    _classes = Collections.emptyList();
                }
            }
            return _classes;
        }

        public JavaPackage getOwningPackage() {
            // The default package has no owner. A top-level package such as "java" is owned by the
            // default package "".
            if (_packageName.length() == 0) {
                return null;
            }
            int lastDot = _packageName.lastIndexOf('.');
            String target = (lastDot == -1) ? 
                "" : _packageName.substring(0, lastDot);
            return BaseFileProvider.this.getPackage(target);
        }

        public JavaPackage getPackage(String name) {
            return BaseFileProvider.this.getPackage(_packageName, name);
        }

        @Override
        public synchronized Collection<JavaPackage> getPackages() {
            // This has the same caching rules as getDeclaredClasses: one fill under the lock, and
            // an immutable empty list when nothing is found.
            if (_packages == null) {
                Collection<String> subNames = null;
                JavaClassLocator locator = BaseFileProvider.this.getClassLocator();
                if (locator != null) {
                    subNames = locator.getPackages(_packageName);
                }
                _packages = new ArrayList<JavaPackage> ();
                if (subNames != null) {
                    Iterator<String> nameIterator = subNames.iterator();
                    while (nameIterator.hasNext()) {
                         String subName = nameIterator.next();
                         JavaPackage javaPackage = BaseFileProvider.this.getPackage(_packageName, subName);
                         
                         if (javaPackage != null) {
                             _packages.add(javaPackage);
                         }
                    }
                }
                if (_packages.size() == 0) {
                    _packages = Collections.emptyList();
                }
            }
            return _packages;
        }

        public boolean exists() {
            // the default package always exists
            if ("".equals(_packageName)) {
                return true;
            }
            // A package exists only if its parent's subpackage list contains it. That depends on
            // how the locator lists packages and on how packages compare for equality.
            return getOwningPackage().getPackages().contains(this);
        }
    }

    private class LightSourceFileProvider implements JavaProvider2 {
        private JavaProvider2 provider;
        private URL url;
        private JavaFile javaFile;

        LightSourceFileProvider(JavaProvider2 provider, URL url){
            this.provider = provider;
            this.url = url;
        }

        @Override
        public JavaClass getClass(String fqName){
            return provider.getClass(fqName);
        }

        @Override
        public JavaClass getClass(String fqPrefix, String name){
            return provider.getClass(fqPrefix, name);
        }

        @Override
        public JavaClass getClassByVMName(String fqVmName){
            return provider.getClassByVMName(fqVmName);
        }

        @Override
        public JavaType getArrayType(JavaType componentType, int dimensions){
            return provider.getArrayType(componentType, dimensions);
        }

        /**
         * Requests for a source class go to the full source file at the URL the light file came
         * from, not through the outer provider's class lookup. A URL that fails to parse gives
         * null, because getSourceFile(URL) maps IllegalArgumentException to null.
         */
        public SourceClass getSourceClass(String fqName){
            return getSourceClassImpl(fqName);
        }

        private SourceClass getSourceClassImpl(String fqName){
            // This reloads the source file on each call from the URL the light file came from.
            SourceFile sourceFile = BaseFileProvider.this.getSourceFile(this.url);

            if ( sourceFile != null ){
                return BaseFileProvider.this.locateSourceClass(sourceFile, fqName);
            }

            return null;
        }

        @Override
        public JavaPackage getPackage(String fqPrefix){
            return provider.getPackage(fqPrefix);
        }

        @Override
        public TextBuffer getTextBuffer(URL url){
            return provider.getTextBuffer(url);
        }
        
        @Override
        public JavaClass getClassInterruptibly(String fqName) throws InterruptedException {
          return provider.getClassInterruptibly(fqName);
        }

        @Override
        public JavaClass getClassInterruptibly(String fqPrefix, String name) throws InterruptedException {
          return provider.getClassInterruptibly(fqPrefix, name);
        }

        @Override
        public JavaClass getClassByVMNameInterruptibly(String fqVmName) throws InterruptedException {
          return provider.getClassByVMNameInterruptibly(fqVmName);
        }

        public SourceClass getSourceClassInterruptibly(String fqName) throws InterruptedException {
          return getSourceClassImpl(fqName);
        }
       
    }
}
