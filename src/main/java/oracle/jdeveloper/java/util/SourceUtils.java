package oracle.jdeveloper.java.util;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.parser.java.v2.JavaConstants;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceBlockElement;
import oracle.javatools.parser.java.v2.model.SourceCatchParameter;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassBody;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceHasBlock;
import oracle.javatools.parser.java.v2.model.SourceLexicalBlankline;
import oracle.javatools.parser.java.v2.model.SourceLexicalComment;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.SourceVariableDeclaration;
import oracle.javatools.parser.java.v2.model.doc.SourceDocBlockTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTagName;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTextFragment;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceIntersectionTypeExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceTypeExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceTypecastExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceCatchClause;
import oracle.javatools.parser.java.v2.model.statement.SourceFinallyClause;
import oracle.javatools.parser.java.v2.model.statement.SourceIfStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceThrowStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceWhileStatement;

/**
 * Static helpers that build and insert nodes in a parsed Java source model. Each helper takes its
 * factory from the owning source file of an element it is given, so new nodes come from the file
 * they are meant to join.
 */
public class SourceUtils
{

	/**
	 * Add an import to the given source file.
	 *
	 * @param sf the source file that will receive the  import
	 * @param name the fully-qualified name to import
	 *
	 */
	public static void addImport(SourceFile sf, String name)
	{
		// The name is added as given; no check for an existing import is made here.
		sf.getSourceImportNames().add(name);
	}

	/**
	 * Add a line comment to a block
	 *
	 * @param sb the block to receive the comment
	 * @param comment the comment text (beginning slashes will be added automatically)
	 *
	 */
	public static void addLineComment(SourceBlock sb, String comment)
	{
		// A null target is ignored instead of throwing. The other addLineComment and addBlankLine
		// overloads behave the same way.
		if (sb == null)
		{
			return;
		}
		SourceLexicalComment slc = createComment(sb, comment);
		slc.addSelf(sb);
	}

	public static void addLineComment(SourceClassBody scb, String comment)
	{
		if (scb == null)
		{
			return;
		}
		SourceLexicalComment slc = createComment(scb, comment);
		slc.addSelf(scb);
	}

	public static void addLineComment(SourceElement se, boolean doBefore, String comment)
	{
		if (se == null)
		{
			return;
		}
		SourceLexicalComment slc = createComment(se, comment);
		// doBefore selects whether the comment is placed before or after se.
		slc.addSelf(se, doBefore);
	}

	/**
	 * The "//" prefix is always added, so text that already starts with slashes gets four. For
	 * example, " note" becomes "// note"; callers supply any leading space themselves.
	 */
	private static SourceLexicalComment createComment(SourceElement se, String comment)
	{
		SourceFactory sf = getFactory(se);
		return sf.createComment("//" + comment);
	}

	/**
	 * Add a blank line to a block
	 *
	 * @param sb the block to receive the blank line
	 *
	 */
	public static void addBlankLine(SourceBlock sb)
	{
		if (sb == null)
		{
			return;
		}
		SourceFactory sf = getFactory(sb);
		SourceLexicalBlankline slb = sf.createBlankline();
		slb.addSelf(sb);
	}

	public static void addBlankLine(SourceClassBody scb)
	{
		if (scb == null)
		{
			return;
		}
		SourceFactory sf = getFactory(scb);
		SourceLexicalBlankline slb = sf.createBlankline();
		slb.addSelf(scb);
	}

	public static void addBlankLine(SourceElement se, boolean doBefore)
	{
		if (se == null)
		{
			return;
		}
		SourceFactory sf = getFactory(se);
		SourceLexicalBlankline slb = sf.createBlankline();
		// doBefore selects whether the blank line is placed before or after se.
		slb.addSelf(se, doBefore);
	}

	/**
	 * Add a class to given source file
	 *
	 * @param sf the file to receive the class
	 * @param name the name of the class being added, which may be simple or
	 *  fully-qualified
	 * @param modifiers the modification modifiers (Modifier.PUBLIC etc.)
	 *
	 */
	public static SourceClass addClass(SourceFile sf, String name, int modifiers)
	{
		SourceFactory factory = getFactory(sf);
		// kind 0: class
		SourceClass c = factory.createClass(0, name);
		c.setModifiers(modifiers);
		// The class is appended after any classes already in the file.
		sf.getSourceClasses().add(c);
		return c;
	}

	/**
	 * Add an interface to given source file
	 *
	 * @param sf the file to receive the interface
	 * @param name the name of the interface being added, which may be simple or
	 *  fully-qualified
	 * @param modifiers the modification modifiers (Modifier.PUBLIC etc.)
	 *
	 */
	public static SourceClass addInterface(SourceFile sf, String name,
										   int modifiers)
	{
		SourceFactory factory = getFactory(sf);
		// kind 1: interface
		SourceClass i = factory.createClass(1, name);
		i.setModifiers(modifiers);
		sf.getSourceClasses().add(i);
		return i;
	}

	/**
	 * Set the superclass for this class or interface
	 *
	 * @param sc the class element to receive the superclass
	 * @param extType the name of the class, or interface (if an interface)
	 * being extended, which may be simple or fully-qualified
	 *
	 */
	public static void setSuperclass(SourceClass sc, String extType)
	{
		SourceFactory factory = getFactory(sc);
		sc.setSourceSuperclass(factory.createType(extType));
	}

	/**
	 * Add the name of an interface to this class's implements list
	 *
	 * @param sc the class element to receive the interface
	 * @param iName the name of the interface being added, which may be simple or
	 *  fully-qualified
	 *
	 */
	public static void addSuperInterface(SourceClass sc, String iName)
	{
		SourceFactory factory = getFactory(sc);
		// The interface is appended to the end of the implements list; duplicates are not checked
		// here.
		sc.getSourceInterfaces().add(factory.createType(iName));
	}

	/**
	 * Add a constructor to the class which has no parameters.
	 *
	 *
	 * @param sc the class that is to receive the constructor
	 * @param modifiers the modifiers such as Modifier.PUBLIC
	 *
	 *
	 */
	public static SourceMethod addConstructor(SourceClass sc, int modifiers)
	{
		SourceMethod m = createConstructor(sc, modifiers);
		// Index 0 puts the constructor ahead of every existing member, fields included.
		sc.getSourceMembers().add(0, m);
		return m;
	}

	/**
	 * Add a constructor adjacent to the specified member.
	 *
	 *
	 * @param sc the class that is to receive the constructor
	 * @param modifiers the modifiers such as Modifier.PUBLIC
	 * @param member the member which will be used as a reference for insertion
	 * @param doBefore a flag indicating whether the constructor should be added before, or
	 *    after the reference member.
	 *
	 */
	public static SourceMethod addConstructor(SourceClass sc, int modifiers, SourceElement member, boolean doBefore)
	{
		SourceMethod m = createConstructor(sc, modifiers);
		// With no reference member, doBefore picks the head or the tail of the full member list.
		// With a reference member there is no fallback; the constructor is placed directly beside
		// it.
		if (member == null)
		{
			List members = sc.getSourceMembers();
			if (doBefore)
			{
				members.add(0, m);
			}
			else
			{
				members.add(m);
			}
		}
		else if (doBefore)
		{
			m.addSelfBefore(member);
		}
		else
		{
			m.addSelfAfter(member);
		}
		return m;
	}

	/**
	 * Obtain the default constructor.
	 *
	 *
	 * @param c the class which will used to look for the constructor
	 */
	public static SourceMethod getDefaultConstructor(SourceClass c)
	{
		// An empty type array asks for the constructor with no parameters.
		return c.getSourceConstructor(new JavaType[0]);
	}

	/**
	 * Add a method to this class
	 *
	 * @param sc the class element that is to receive the extra method
	 * @param returnType the name of the return type of the method.
	 * @param methodName the name of this method.
	 * @param mods any modifiers such as Modifier.PUBLIC
	 *
	 */
	public static SourceMethod addMethod(SourceClass sc, String returnType,
										 String methodName, int mods)
	{
		SourceMethod m = createMethod(sc, returnType, methodName, mods);
		// The method goes into the method list, whereas the positional overload uses the full
		// member list when no reference is given.
		sc.getSourceMethods().add(m);
		return m;
	}

	/**
	 * Add a method to this class (in a given order)
	 *
	 * @param sc the class element that is to receive the extra method
	 * @param returnType the name of the return type of the method.
	 * @param methodName the name of this method.
	 * @param mods any modifiers such as Modifier.PUBLIC
	 * @param member to add this method relative to
	 * @param doBefore whether to add the method before the member element
	 *
	 */
	public static SourceMethod addMethod(SourceClass sc, String returnType,
										 String methodName, int mods,
										 SourceElement member, boolean doBefore)
	{
		SourceMethod m = createMethod(sc, returnType, methodName, mods);
		// Same placement rule as addConstructor: with no reference member, doBefore picks the head
		// or tail of the full member list.
		if (member == null)
		{
			List members = sc.getSourceMembers();
			if (doBefore)
			{
				members.add(0, m);
			}
			else
			{
				members.add(m);
			}
		}
		else if (doBefore)
		{
			m.addSelfBefore(member);
		}
		else
		{
			m.addSelfAfter(member);
		}
		return m;
	}


	/**
	 * Add a Member to this class at a specific position
	 *
	 * @param sc the class element that is to receive the extra method
	 * @param mem the member to add
	 * @param member to add this method relative to
	 * @param doBefore whether to add the member before the member element
	 *
	 */
	public static SourceMember addMember(SourceClass sc, SourceMember mem,
											SourceMember member, boolean doBefore)
	{
		List members = sc.getSourceMembers();
		if (member != null) {
			// The reference is located by index in the member list. A null reference, or one that
			// is not a member of sc, falls back to head or tail placement instead of failing.
			int index = members.indexOf(member);
			if (index != -1) {
				// For example, a reference at index 2 gives insertion at 2 (before) or 3 (after).
				int iLoc = doBefore ? index : index + 1;
				members.add(iLoc, mem);
				return mem;
			}
		}

		if (doBefore) {
			members.add(0, mem);
		} else {
			members.add(mem);
		}

		return mem;
	}

	/**
	 * Create a method for this class
	 *
	 * Must be explicitly added to the source class.
	 *
	 * @param sc the class element to receive the extra method
	 * @param returnType the name of the return type of the method.
	 * @param methodName the name of this method.
	 * @param mods any modifiers such as Modifier.PUBLIC
	 */
	public static SourceMethod createMethod(SourceClass sc, String returnType,
											String methodName, int mods)
	{
		SourceFactory factory = getFactory(sc);
		SourceTypeReference type = factory.createType(returnType);
		boolean abstractOrInterface = false;
		if (sc.isClass())
		{
			// For a class, a body block is made unless ABSTRACT is set. For example, PUBLIC|STATIC
			// (1 + 8 = 9) gets a body, while PUBLIC|ABSTRACT gets none.
			abstractOrInterface = (mods & Modifier.ABSTRACT) == 0;
		}
		else
		{
			// On an interface, only methods with the STATIC bit or the 0x200 bit get a body, and
			// only at JDK level 8 or above. Below that level, and for anything that is neither a
			// class nor an interface, the flag stays false and the method has no body.
			if (sc.isInterface() && sc.getJdkVersion().isJdk8OrAbove())
			{
				//Interface methods are abstract by default, except if they are
				//static or default (0x200)
				abstractOrInterface = (
						((mods & 0x200) == 0x200) ||
								(mods & Modifier.STATIC) == Modifier.STATIC);
			}
		}
		SourceBlock sb = abstractOrInterface ? factory.createBlock() : null;
		// No parameters or exceptions are given here; they are added afterwards, e.g. by
		// addMethodParameter and addThrows. The result is not attached to sc, which only supplies
		// the factory and the body decision.
		SourceMethod m = factory.createMethod(type, methodName,
											  null, null, sb);
		m.setModifiers(mods);
		return m;
	}

	/**
	 * Create a constructor for this class.
	 *
	 * Not attached to class until added.
	 *
	 * @param sc the class element to receive the extra constructor
	 * @param mods any modifiers such as Modifier.PUBLIC
	 */
	public static SourceMethod createConstructor(SourceClass sc, int mods)
	{
		SourceFactory factory = getFactory(sc);
		// Constructors always get a body block, whatever the class kind or modifiers.
		SourceBlock sb = factory.createBlock();
		SourceMethod m = factory.createConstructor(null,
												   null, sb);
		m.setModifiers(mods);
		return m;
	}

	/**
	 * Add an exception to this method
	 *
	 * @param m the method to receive the exception
	 * @param exception the name of the exception thrown
	 *
	 */
	public static void addThrows(SourceMethod m, String exception)
	{
		SourceFactory factory = getFactory(m);
		SourceTypeReference stvd = factory.createType(exception);
		m.getSourceExceptions().add(stvd);
	}

	/**
	 * Remove an exception from this method
	 *
	 * @param m the method to remove the exception from
	 * @param exception the name of the exception thrown
	 *
	 */
	public static void removeThrows(SourceMethod m, String exception)
	{
		List exceptions = m.getSourceExceptions();
		// Matching is exact string equality on the stored name, so "IOException" does not remove
		// "java.io.IOException". The loop stops at the first match, so only one entry is removed
		// even if the name repeats.
		for (Iterator it = exceptions.iterator(); it.hasNext(); )
		{
			SourceTypeReference str = (SourceTypeReference) it.next();
			if (str.getName().equals(exception))
			{
				str.removeSelf();
				break;
			}
		}
	}

	/**
	 * Add a main method to a class with the following signature:
	 * <pre>
	 *  public static void main(String[] args)
	 * </pre>
	 *
	 * @param sc the class element to which to add the main method
	 */
	public static SourceMethod addMainMethod(SourceClass sc)
	{
		SourceMethod m = createMainMethod(sc);
		sc.getSourceMethods().add(m);
		return m;
	}

	/**
	 * Create a main method with the following signature:
	 * <pre>
	 *  public static void main(String[] args)
	 * </pre>
	 *
	 * @param sc the class element which will contain the method
	 */
	public static SourceMethod createMainMethod(SourceClass sc)
	{
		// PUBLIC (1) and STATIC (8) are distinct bits, so adding them equals OR-ing them and gives
		// 9. With no ABSTRACT bit, createMethod gives main a body in a class, and in an interface
		// at JDK level 8 or above through the STATIC bit.
		SourceMethod m = createMethod(sc, "void", "main", Modifier.PUBLIC +
													Modifier.STATIC);
		// This fully-qualified array type is the same text getMainMethod looks up.
		addMethodParameter(m, "java.lang.String[]", "args");
		return m;
	}

	/**
	 * Obtain a (possibly) main method with the following signature:
	 * <pre>
	 *  public static void main(String[] args)
	 * </pre>
	 *
	 * @param sc the class element that will operated on
	 */
	public static SourceMethod getMainMethod(SourceClass sc)
	{
		String[] params = new String[] { "java.lang.String[]" };
		return getMethod(sc, "main", params);
	}

	/**
	 * Obtain a method with the given signature.
	 *
	 * @param sc the class element that will operated on
	 * @param methodName the string name of the desired method
	 * @param params the string names of the method argument types
	 */
	public static SourceMethod getMethod(SourceClass sc, String methodName, String[] params)
	{
		// Parameter types are resolved against the provider of the class's own file, so names must
		// be resolvable from there.
		JavaProvider java = sc.getOwningSourceFile().getProvider();
		// A null params array asks for a method with no parameters.
		int n = (params == null)? 0: params.length;
		JavaType[] pts = new JavaType[n];
		for (int i = 0; i < n; i++)
		{
			// A name that cannot be resolved leaves a null entry in pts.
			pts[i] = getType(java, params[i]);
		}
		return sc.getSourceMethod(methodName, pts);
	}

	/**
	 * Get a type given its string name.
	 *
	 * @param java the JavaProvider object
	 * @param name the string name
	 */
	public static JavaType getType(JavaProvider java, String name)
	{
		String s = name;
		int n = 0;
		// Only the first '[' matters: everything from it to the end counts as dimensions, two
		// characters per dimension. Example: "java.lang.String[]" has '[' at 16 and length 18, so
		// n = 1; "int[][]" gives (7 - 3) / 2 = 2. The suffix is expected to be plain "[]" pairs.
		int i = name.indexOf('[');
		if (i != -1)
		{
			// Spaces between the base name and the brackets are trimmed, e.g. "int []" gives base
			// "int", and (6 - 4) / 2 = 1 dimension.
			s = name.substring(0, i).trim();
			n = (name.length() - i) / 2;
		}
		JavaClass c = java.getClass(s);
		// An unknown base class gives null even when brackets were present; no array type is built
		// from it.
		return (n == 0 || c == null)? c: java.getArrayType(c, n);
	}

	/**
	 * Add a method parameter to the given method.
	 *
	 * @param sm the method to receive the parameter
	 * @param type the type of the parameter
	 * @param name the name (could contain array brackets)
	 */
	public static SourceLocalVariable addMethodParameter(SourceMethod sm, String type, String name)
	{
		SourceFile sf = sm.getOwningSourceFile();
		// The parameter is created through the method's own file factory and appended after
		// existing parameters.
		SourceLocalVariable slv = createLocalVariable(sf, type, name);
		sm.getSourceParameters().add(slv);
		return slv;
	}

	/**
	 * Add a class-level initializer whose body is the given block.
	 *
	 * @param sc the class element that will receive the initializer
	 * @param sb the code block of the initializer
	 */
	public static SourceClassInitializer addStaticClassInitializer(SourceClass sc, SourceBlock sb)
	{
		SourceFactory sf = getFactory(sc);
		SourceClassInitializer sci = sf.createStaticInitializer(sb);
		// The block is used as the initializer body, and the initializer is appended to the
		// class's initializer list.
		sc.getSourceInitializers().add(sci);
		return sci;
	}

	/**
	 * Adds a doc comment on the given member
	 *
	 * @param sm the class member that will receive the javadoc
	 * @param comment the description about the member
	 */
	public static SourceDocComment addDocComment(SourceMember sm, String comment)
	{
		SourceFactory sf = getFactory(sm);
		// The whole comment text becomes a single text fragment of the description.
		SourceDocTextFragment sdtf = sf.createDocTextFragment(comment);
		SourceDocDescription sdd = sf.createDocDescription(sdtf);
		SourceDocComment sdc = sf.createDocComment(sdd);
		sm.setDocComment(sdc);
		return sdc;
	}

	/**
	 * Adds a doc tag on the given doc comment
	 *
	 * @param sdc the doc comment that will receive the javadoc tag
	 * @param name the case sensitive name of the tag (e.g., "deprecated",
	 * "param")
	 * @param comment the text following the tag name (e.g., "an
	 * explanation")
	 */
	public static SourceDocTag addDocTag(SourceDocComment sdc, String name, String comment)
	{
		SourceFactory sf = getFactory(sdc);
		SourceDocTagName sdtn = sf.createDocTagName(name);
		SourceDocTextFragment tag = sf.createDocTextFragment(comment);
		SourceDocDescription sdd = sf.createDocDescription(tag);
		SourceDocBlockTag sdbt = sf.createDocBlockTag(sdtn, sdd);
		// The tag is appended after existing block tags, so tag order follows call order.
		sdc.getBlockTags().add(sdbt);
		return sdbt;
	}

	/**
	 * Add a field to the given class.
	 *
	 * @param sc the class element that will receive the field
	 * @param modifiers the modifiers of the field
	 * @param type the type of the field
	 * @param name the name of the field
	 * @param initializer the initializing expression of the field
	 */
	public static SourceFieldDeclaration addField(SourceClass sc, String type, String name, int modifiers, String initializer)
	{
		SourceFieldDeclaration sfd = createField(sc, type, name, modifiers, initializer);
		// The field is appended to the field declaration list, after existing fields.
		sc.getSourceFieldDeclarations().add(sfd);
		return sfd;
	}

	/**
	 * Create a field for the given class.
	 * Not attached to the class until explicitly added.
	 *
	 * @param sc the class element that will receive the field
	 * @param modifiers the modifiers of the field
	 * @param type the type of the field
	 * @param name the name of the field
	 * @param initializer the initializing expression of the field
	 */
	public static SourceFieldDeclaration createField(SourceClass sc, String type,
													 String name, int modifiers,
													 String initializer)
	{
		// A name holding ',' or '=' is a declarator list or carries an initializer, which the
		// type/name path cannot express. The stack trace is printed, nothing is thrown, and the
		// whole declaration is reparsed as member text instead.
		if ((name.indexOf(',') >= 0) || (name.indexOf('=') >= 0))
		{
			String msg = "Not a valid field name >>" + name + "<<";
			(new IllegalArgumentException(msg)).printStackTrace();
			// ok, we need to package what the caller wants into
			// an expression and drop this method back into the
			// more robust API:
			String entireDecl = type + ' ' + name + ';';
			// On this path the initializer argument is not used, so any initializer must already
			// be in name. For example, type "int" with name "a = 1, b" becomes "int a = 1, b;".
			// The result is null if that text is not a field declaration.
			return createField(sc, entireDecl, modifiers);
		}
		SourceFactory factory = getFactory(sc);
		SourceTypeReference stvd = factory.createType(type);
		// Empty initializer text counts as none, so "" yields a declaration without '='.
		initializer = ((initializer == null) || (initializer.length() <= 0))?
					  null : initializer;
		SourceExpression se = (initializer == null)? null :
							  factory.createExpressionFromText(initializer);
		SourceFieldDeclaration sfd = null;

		sfd = (se == null)? factory.createFieldDeclaration(stvd, name)
			  : factory.createFieldDeclaration(stvd, name, se);

		sfd.setModifiers(modifiers);
		return sfd;
	}

	/**
	 * Create a field for the given class from a fragment of text.
	 * Not attached to the class until explicitly added.
	 *
	 * @param sc the class element that will receive the field
	 * @param modifiers the modifiers of the field
	 * @param field the text containing the field definition. For the sake of
	 * simplicity this is text like "String s" or "float fpoint = 1.0f".
	 */
	public static SourceFieldDeclaration createField(SourceClass sc, String field,
													 int modifiers)
	{
		SourceFieldDeclaration sfd = createField(sc, field);
		// Null when the text is not a field declaration; modifiers are then not applied.
		if (sfd == null)
		{
			return null;
		}
		sfd.setModifiers(modifiers);
		return sfd;
	}

	/**
	 * Create a field for the given class from a fragment of text.
	 * Not attached to the class until explicitly added.
	 *
	 * @param sc the class element that will receive the field
	 * @param field the text containing the field definition. For the sake of
	 * simplicity this is text like "String s" or "float fpoint = 1.0f".
	 */
	public static SourceFieldDeclaration createField(SourceClass sc, String field)
	{
		SourceFactory factory = getFactory(sc);
		SourceFieldDeclaration sfd = null;
		try
		{
			// Text that parses as some other kind of member fails this cast. The exception is
			// printed and null is returned, so callers must check for null.
			sfd = (SourceFieldDeclaration) factory.createMemberFromText(field);
		}
		catch (ClassCastException ce)
		{
			ce.printStackTrace();
		}
		return sfd;
	}

	/**
	 * Create a local variable; it is not attached to any element.
	 *
	 * @param sf the source file whose factory creates the element
	 * @param type the type of the local variable
	 * @param name the name of the local variable
	 */
	public static SourceLocalVariable createLocalVariable(SourceFile sf, String type, String name)
	{
		SourceFactory factory = getFactory(sf);
		SourceTypeReference stvd = factory.createType(type);
		// The variable is not attached anywhere; the caller inserts it, e.g. as a method
		// parameter.
		return factory.createLocalVariable(stvd, name);
	}

	/**
	 * Adds the declaration of a local variable into the given block.
	 *
	 * @param type the type of the local variable
	 * @param name the name of the local variable
	 * @param initializer the initializing expression of the local variable
	 */
	public static SourceVariableDeclaration addLocalVariableDeclaration(SourceBlock sb,
																		String type,
																		String name,
																		String initializer)
	{
		SourceFactory factory = getFactory(sb);
		// A null or empty initializer text produces a declaration without an initializer.
		SourceExpression se = (initializer == null || initializer.length() <= 0)?
							  null : factory.createExpressionFromText(initializer);
		return addLocalVariableDeclaration(sb, type, name, se);
	}

	/**
	 * Adds the declaration of a local variable into the given block.
	 *
	 * @param type the type of the local variable
	 * @param name the name of the local variable
	 * @param initializer the expression of the local variable
	 */
	public static SourceVariableDeclaration addLocalVariableDeclaration(SourceBlock sb,
																		String type,
																		String name,
																		SourceExpression initializer)
	{
		SourceFactory factory = getFactory(sb);
		SourceTypeReference stvd = factory.createType(type);
		SourceLocalVariableDeclaration slvd = (initializer == null)?
											  factory.createLocalVariableDeclaration(stvd, name)
				: factory.createLocalVariableDeclaration(stvd, name, initializer);
		// The declaration is appended at the end of the block.
		sb.getCodeElements().add(slvd);
		return slvd;
	}

	/**
	 * Creates a method call expression using the parameters provided.
	 * This method uses the factory associated with the provided SourceBlock
	 * to parse each argument string into a SourceExpression (arguments that
	 * cannot be parsed are skipped) and then builds the method call.
	 * Returns a SourceExpression for a method call using the provided
	 * parameters. The string lval can be null if contextual information is not
	 * present.
	 *
	 * @param sb context from which the factory that will parse the method call
	 * to an expression is obtained
	 * @param lval the object from which the method is invoked (can be null)
	 * @param mname the name of the method being invoked
	 * @param args an array of strings where each string is an expression
	 * representing an argument taken by the method
	 */

	public static SourceExpression createMethodCall(SourceBlock sb,
													String lval,
													String mname,
													String[] args)
	{
		SourceFactory sf = getFactory(sb);
		// A null args array is treated as no arguments.
		if (args == null)
		{
			args = JavaConstants.EMPTY_STRING_ARRAY;
		}
		int count = args.length;
		SourceExpression[] sexpr = null;

		if (count == 0)
		{
			sexpr = SourceExpression.EMPTY_ARRAY;
		}
		else
		{
			List l = new ArrayList();
			for (int i = 0; i < count; i++)
			{
				SourceExpression argument = sf.createExpressionFromText(args[i]);
				// Arguments that do not parse are dropped. The call can therefore end up with
				// fewer arguments than strings given, with the remaining ones kept in order.
				if (argument != null)
				{
					l.add(argument);
				}
			}
			SourceExpression[] aca = new SourceExpression[l.size()];
			sexpr = (SourceExpression[]) l.toArray(aca);
		}
		return createMethodCall(sb, lval, mname, sexpr);
	}

	/**
	 * Creates a method call expression using the parameters provided.
	 * This method uses the factory associated with the provided SourceBlock
	 * parameter to create a method call expression. If lval is a typecast
	 * expression, the cast is applied to the resulting method call instead.
	 * Returns a SourceExpression for a method call using the provided
	 * parameters. The string lval can be null if contextual information is not
	 * present.
	 *
	 * @param sb context from which the factory that will parse the method call
	 * to an expression is obtained
	 * @param lval the object from which the method is invoked (can be null)
	 * @param mname the name of the method being invoked
	 * @param args an array of expressions, each representing an argument
	 * taken by the method
	 */
	public static SourceExpression createMethodCall(SourceBlock sb, String lval,
													String mname, SourceExpression[] args)
	{
		SourceFactory sf = getFactory(sb);

		SourceExpression sexpr = null;
		if (lval != null)
		{
			// lval is parsed as a full expression, so text like "(Foo) bar" arrives as a typecast.
			sexpr = sf.createExpressionFromText(lval);
		}
		List<SourceTypeReference> typeCastTypes = null;
		// symbol kind 75: typecast expression
		if (sexpr != null && sexpr.getSymbolKind() == 75 &&
				lval.charAt(0) == '(' && lval.charAt(lval.length() - 1) != ')')
		{
			// A typecast lval that starts with '(' and does not end with ')' is taken apart so the
			// cast applies to the call result instead of the receiver. For example, lval "(Foo)
			// bar" with mname "get" yields "(Foo) bar.get(...)", which matches how Java reads the
			// concatenated text. An lval ending in ')', such as "(Foo) make()", is kept whole as
			// the receiver.
			SourceTypecastExpression typeCastExpr = (SourceTypecastExpression) sexpr;
			List<SourceTypeExpression> typeExprs = new ArrayList<>();
			// An intersection cast such as "(A & B) x" contributes each of its types in order;
			// otherwise the single cast type is used.
			if (typeCastExpr.isIntersectionTypecast())
			{
				SourceIntersectionTypeExpression intersectionTypeExpr =
						(SourceIntersectionTypeExpression) typeCastExpr.getFirstOperand();
				for (SourceExpression operand : intersectionTypeExpr.getOperands())
				{
					typeExprs.add((SourceTypeExpression) operand);
				}
			} else
			{
				typeExprs.add((SourceTypeExpression) typeCastExpr.getFirstOperand());
			}
			typeCastTypes = new ArrayList<>(typeExprs.size());
			for (SourceTypeExpression typeExpr: typeExprs)
			{
				// Cast types are rebuilt from their names through this factory, not taken over
				// from the parsed cast.
				String typeName = typeExpr.getSourceType().getName();
				typeCastTypes.add(sf.createType(typeName));
			}
			// The cast's operand is cloned against this factory's file and becomes the receiver of
			// the new call.
			sexpr = (SourceExpression)(typeCastExpr.getSecondOperand()
						.cloneSelf(sf.getSourceFile()));
		}
		SourceListExpression args2 = sf.createExpressionList(args);
		SourceExpression se = sf.createMethodCall(sexpr, mname, args2);
		if (typeCastTypes == null)
		{
			return se;
		}
		SourceTypeReference[] srefs = new SourceTypeReference[typeCastTypes.size()];
		srefs = typeCastTypes.toArray(srefs);
		// One type uses the plain cast form; two or more use the intersection form.
		if (srefs.length == 1)
		{
			return sf.createTypecast(srefs[0], se);
		}
		return sf.createTypecast(srefs, se);
	}

	/**
	 * Add a statement with a method call to the given block, with string
	 * arguments.
	 *
	 * @param sb the block that will receive the method call statement
	 * @param var the object from which the method is invoked (can be null)
	 * @param mname the name of the method being invoked
	 * @param args an array of string where each string is an expression
	 * representing an argument taken by the method
	 *
	 */
	public static SourceStatement addMethodCallStatement(SourceBlock sb,
														 String var,
														 String mname,
														 String[] args)
	{
		SourceExpression se = createMethodCall(sb, var, mname, args);
		return addExpressionStatement(sb, se);
	}

	/**
	 * Add a statement with a method call to the given block, with expression
	 * arguments.
	 *
	 * @param sb the block that will receive the method call statement
	 * @param var the object from which the method is invoked (can be null)
	 * @param mname the name of the method being invoked
	 * @param args an array of expressions, each representing an argument
	 * taken by the method
	 *
	 */
	public static SourceStatement addMethodCallStatement(SourceBlock sb,
														 String var,
														 String mname,
														 SourceExpression[] args)
	{
		SourceExpression se = createMethodCall(sb, var, mname, args);
		return addExpressionStatement(sb, se);
	}

	/**
	 * Create an assignment expression; it is not added to the block.
	 *
	 * @param sb the block whose factory creates the assignment
	 * @param lhs the left hand side string of the assignment
	 * @param rhs the right hand side string of the assignment
	 *
	 */
	public static SourceExpression createAssign(SourceBlock sb, String lhs, String rhs)
	{
		SourceFactory sf = getFactory(sb);
		// 6: plain assignment
		return sf.createAssignment(6, lhs, rhs);
	}

	/**
	 * Add an assignment statement to the given block.
	 *
	 * @param sb the block that is to receive the assignment
	 * @param lhs the left hand side string of the assignment
	 * @param rhs the right hand side string of the assignment
	 *
	 */
	public static SourceStatement addAssignStatement(SourceBlock sb, String lhs, String rhs)
	{
		SourceFactory sf = getFactory(sb);
		// Only rhs is parsed here; the overload parses the left side.
		SourceExpression se = sf.createExpressionFromText(rhs);
		return addAssignStatement(sb, lhs, se);
	}

	/**
	 * Add an assignment statement to the given block.
	 *
	 * @param sb the block that is to receive the assignment
	 * @param var the left hand side variable string
	 * @param stm the expression of the right hand side of the assignment
	 *
	 */
	public static SourceStatement addAssignStatement(SourceBlock sb, String var,
													 SourceExpression stm)
	{
		SourceFactory sf = getFactory(sb);
		// The left side is parsed as an expression as well, so targets such as "this.x" or "a[i]"
		// are accepted.
		SourceExpression se = sf.createExpressionFromText(var);
		// Kind 6 is the same plain assignment used by createAssign.
		SourceExpression as = sf.createAssignment(6, se, stm);
		return addExpressionStatement(sb, as);
	}

	/**
	 * Adds the expression passed in the argument to the block passes in the
	 * argument.
	 *
	 * @param sb the block that is to receive the expression
	 * @param stmt a string representing the expression to be added.
	 */
	public static SourceStatement addExpressionStatement(SourceBlock sb, String stmt)
	{
		SourceFactory sf = getFactory(sb);
		SourceExpression expr = sf.createExpressionFromText(stmt);
		return addExpressionStatement(sb, expr);
	}

	/**
	 * Adds the expression passed in the argument to the block passes in the
	 * argument.
	 *
	 * @param sb the block that is to receive the expression
	 * @param se the expression to be added
	 */
	public static SourceStatement addExpressionStatement(SourceBlock sb, SourceExpression se)
	{
		SourceFactory sf = getFactory(sb);
		SourceStatement ss = sf.createExpressionStatement(se);
		sb.getCodeElements().add(ss);
		return ss;
	}

	/**
	 * Creates a statement from string representation of it and adds it
	 * to the passed in block.
	 *
	 * @param sb the block that is to receive the statement
	 * @param se a string representation of the statement to be added
	 */
	public static SourceStatement addStatement(SourceBlock sb, String se)
	{
		SourceFactory sf = getFactory(sb);
		// The text is parsed as a statement first. The block-element parse below only serves to
		// tell the two failure cases apart.
		SourceStatement ss = sf.createStatementFromText(se);

		if (ss == null)
		{
			SourceBlockElement sbe = sf.createBlockElementFromText(se);
			if (sbe != null)
			{
				// Text that is a valid block element but not a statement is rejected with an
				// exception instead of being dropped.
				throw new UnsupportedOperationException("Is a block element but not a statement");
			}
			// Text that parses as neither returns null and leaves the block unchanged.
			return null;
		}
		sb.getCodeElements().add(ss);
		return ss;
	}

	/**
	 * Adds a SourceExpressionStatement next to the member provided. The
	 * expression is built from the string provided on the caller.
	 *
	 * @param sb the block that is to receive the expression
	 * @param expr the expression to be added (expressed as a string)
	 * @param member the position in the block where the statement will be
	 * inserted
	 * @param doBefore if true the statement will be inserted in the
	 * block before the member.
	 */
	public static SourceStatement addExpressionStatement(SourceBlock sb, String expr,
														 SourceElement member, boolean doBefore)
	{
		SourceFactory sf = getFactory(sb);
		SourceExpression se = sf.createExpressionFromText(expr);
		return addExpressionStatement(sb, se, member, doBefore);
	}

	/**
	 * Adds a SourceExpressionStatement next to the member provided.
	 *
	 * @param sb the block that is to receive the expression
	 * @param expr the expression to be added
	 * @param member the position in the block where the statement will be
	 * inserted
	 * @param doBefore if true the statement will be inserted in the
	 * block before the member.
	 */
	public static SourceStatement addExpressionStatement(SourceBlock sb, SourceExpression expr,
														 SourceElement member, boolean doBefore)
	{
		SourceFactory sf = getFactory(sb);
		SourceStatement se = sf.createExpressionStatement(expr);
		return addStatement(sb, se, member, doBefore);
	}

	/**
	 * Adds a SourceStatement next to the member provided.
	 *
	 * @param sb the block that is to receive the expression
	 * @param se statement to be added
	 * @param member the position in the block where the statement will be
	 * inserted
	 * @param doBefore if true the statement will be inserted in the
	 * block before the member.
	 */
	public static SourceStatement addStatement(SourceBlock sb, SourceStatement se,
											   SourceElement member, boolean doBefore)
	{
		List elements = sb.getCodeElements();

		if (member != null)
		{
			// The reference is looked up by position among this block's direct code elements. If
			// member is null or not found, the statement goes at the head when doBefore is set and
			// at the tail otherwise. For example, a reference at index 4 gives insertion at 4
			// (before) or 5 (after).
			int index = elements.indexOf(member);
			if (index != -1)
			{
				int iLoc = doBefore ? index : index + 1;
				elements.add(iLoc, se);
				return se;
			}
		}

		if (doBefore)
		{
			elements.add(0, se);
		}
		else
		{
			elements.add(se);
		}

		return se;
	}

	/**
	 * Adds an "if statement" using the string provided.
	 *
	 * @param sb the block that is to receive the statement
	 * @param stm the if statement the expression
	 * @param ifblock the block that will contain the statements if the
	 * condition is true
	 */
	public static SourceIfStatement addIfStatement(SourceBlock sb, String stm,
												   SourceBlock ifblock)
	{
		SourceFactory sf = getFactory(sb);
		SourceExpression se = sf.createExpressionFromText(stm);
		// The if body is wrapped as a block statement before being placed in the if.
		SourceStatement ss = sf.createBlockStatement(ifblock);
		SourceIfStatement si = sf.createIfStatement(se, ss);
		sb.getCodeElements().add(si);
		return si;
	}

	/**
	 * Adds an "while statement" using the string provided.
	 *
	 * @param sb the block that is to receive the statement
	 * @param stm the while statement expression
	 * @param whileBlock the block that will contain the statements if the
	 * condition is true
	 */
    public static SourceWhileStatement addWhileStatement(SourceBlock sb, String stm,
                                                         SourceBlock whileBlock)
    {
        SourceFactory sf = getFactory(sb);
        SourceExpression se = sf.createExpressionFromText(stm);
        SourceStatement ss = sf.createBlockStatement(whileBlock);
        SourceWhileStatement si = sf.createWhileStatement(se, ss);
        sb.getCodeElements().add(si);
        return si;
    }

	/**
	 * Adds an "if statement" using the string provided for the expression and
	 * adds an else clause with the statements provided in the code block
	 * provided.
	 *
	 * @param sb the block that is to receive the statement
	 * @param stm the expression for the if statement
	 * @param ifblock the block that will contain the statements if the
	 * condition is true
	 * @param elseblock the block that contains the statements to be executed
	 * if the condition evaluates to false.
	 */
	public static SourceIfStatement addIfElseStatement(SourceBlock sb, String stm,
													   SourceBlock ifblock,
													   SourceBlock elseblock)
	{
		SourceFactory sf = getFactory(sb);
		SourceExpression se = sf.createExpressionFromText(stm);
		SourceStatement ss = sf.createBlockStatement(ifblock);
		// Both branches are wrapped the same way; else-if chains are not built here.
		SourceStatement se2 = sf.createBlockStatement(elseblock);
		SourceIfStatement si = sf.createIfElseStatement(se, ss, se2);
		sb.getCodeElements().add(si);
		return si;
	}

	/**
	 * Adds a return statement.
	 *
	 * @param sb the block that is to receive the return statement
	 * @param stm a string representing the expression to be returned
	 * @return return the source statement that was added to the block
	 */
	public static SourceStatement addReturn(SourceBlock sb, String stm)
	{
		SourceStatement returnStmt = createReturn(sb, stm);
		sb.getCodeElements().add(returnStmt);

		return returnStmt;
	}


	/**
	 * Creates a return statement; it is not added to the block.
	 *
	 * @param sb the block whose factory creates the return statement
	 * @param stm a string representing the expression to be returned
	 * @return the created return statement
	 */
	public static SourceStatement createReturn(SourceBlock sb, String stm)
	{
		SourceFactory sf = getFactory(sb);
		SourceExpression e = sf.createExpressionFromText(stm);
		SourceStatement returnStmt = sf.createReturnStatement(e);

		return returnStmt;
	}

	/**
	 * Adds a throw statement.
	 *
	 * @param sb the block that is to receive the throw statement
	 * @param str a string representing the thrown expression
	 * @return return the source statement that was added to the block
	 */
	public static SourceThrowStatement addThrowStatement(SourceBlock sb, String str)
	{
		SourceFactory sf = getFactory(sb);
		SourceExpression throwExpression  =  sf.createExpressionFromText(str);
		SourceThrowStatement throwStatement = sf.createThrowStatement(throwExpression);
		sb.getCodeElements().add(throwStatement);
		return throwStatement;
	}


	/**
	 * Adds a "switch statement" using the string provided.
	 *
	 * @param sb the block that is to receive the statement
	 * @param expStr the switch expression
	 * @param block statements to be executed for the different values
	 * of expStr
	 */
	public static SourceSwitchStatement addSwitchStatement(SourceBlock sb, String expStr,
														   SourceBlock block)
	{
		SourceFactory sf = getFactory(sb);
		SourceExpression se = sf.createExpressionFromText(expStr);
		SourceSwitchStatement statement = sf.createSwitchStatement(se, sf.createBlockStatement(block));
		sb.getCodeElements().add(statement);
		return statement;
	}

	/**
	 * Adds a "case" label to a switch statement block.
	 *
	 * @param sb the switch block in which to insert the label
	 * @param label the case value for the label
	 * @return the case label as a source element
	 */
	public static SourceSwitchLabel addSwitchCaseLabel(SourceBlock sb, String label)
	{
		SourceFactory sf = getFactory(sb);
		// A null label passes no expression to the factory instead of parsing text.
		SourceExpression labelExp = label == null? null : sf.createExpressionFromText(label);
		SourceSwitchLabel caseLabel = sf.createSwitchCaseLabel(labelExp);
		// The label is appended to sb, which is meant to be the switch's own block. Case
		// statements are then added after it.
		sb.getCodeElements().add(caseLabel);
		return caseLabel;
	}

	/**
	 * Adds a try statement with one catch clause.
	 *
	 * @param sb the block that is to receive the try statement
	 * @param statements block of statement to include in the try block
	 * @param catchException the exception the catch statement will catch
	 * @param exVariable the variable that the catch statement will assign the
	 * exception thrown
	 * @param catchBlock block of statement to be executed if an exception is
	 * thrown.
	 */
	public static SourceTryStatement addTryCatchStatement(SourceBlock sb,
														  SourceBlock statements,
														  String catchException,
														  String exVariable,
														  SourceBlock catchBlock)
	{
		SourceTryStatement tryStatement = createTryCatchStatement(sb, statements, catchException,
				exVariable, catchBlock);
		sb.getCodeElements().add(tryStatement);
		return tryStatement;
	}

	/**
	 * Returns the block of the finally clause of the try statement
	 * or null if not found.
	 *
	 * @param tryStmt the try statement
	 *
	 */
	public static SourceBlock getFinallyBlock(SourceTryStatement tryStmt)
	{
		// Returns null when there is no finally clause or when its clause holds no block.
		SourceFinallyClause sfc = tryStmt.getFinallyClause();
		if (sfc != null)
		{
			SourceStatement stmt = sfc.getPrimaryClause();
			if (stmt instanceof SourceHasBlock)
			{
				return((SourceHasBlock) stmt).getBlock();
			}
		}
		return null;
	}

	/**
	 * Appends a finally clause to an existing try statement.
	 *
	 * @param tryStmt the existing try statement
	 * @param block the code block to be executed by the finally clause
	 */
	public static SourceFinallyClause addFinallyClause(SourceTryStatement tryStmt,
													   SourceBlock block)
	{
		SourceFactory sf = getFactory(tryStmt);
		SourceFinallyClause finallyClause = sf.createFinallyClause(
				sf.createBlockStatement(block));
		// The finally clause is appended to the end of the try statement's children. No check for
		// an existing finally clause is made here.
		tryStmt.getChildren().add(finallyClause);
		return finallyClause;
	}

	/**
	 * Appends a catch clause to an existing try statement
	 *
	 * @param tryStmt the existing try statement
	 * @param catchException the exception the catch statement will catch
	 * @param exVariable the variable that the catch statement will assign the
	 * exception thrown
	 * @param catchBlock block of statement to be executed if an exception is
	 * thrown.
	 */
	public static SourceCatchClause addCatchClause(SourceTryStatement tryStmt,
												   String catchException,
												   String exVariable,
												   SourceBlock catchBlock)
	{
		SourceFactory sf = getFactory(tryStmt);
		SourceCatchParameter catchVariable =
				sf.createCatchParameter(catchException,
										exVariable);

		SourceCatchClause catchClause = sf.createCatchClause(catchVariable,
															 sf.createBlockStatement(catchBlock));
		// Catch clauses are appended in call order. Java requires a subclass exception to be
		// caught before its superclass, so callers must add them in that order.
		tryStmt.getCatchClauses().add(catchClause);
		return catchClause;
	}


	/**
	 * Create a try statement with one catch clause.
	 *
	 * @param sb the block which gives context to obtain a factory to create the
	 * try catch statement
	 * @param statements block of statement to include in the try block
	 * @param catchException the exception the catch statement will catch
	 * @param exVariable the variable that the catch statement will assign the
	 * exception thrown
	 * @param catchBlock block of statement to be executed if an exception is
	 * thrown.
	 */
	public static SourceTryStatement createTryCatchStatement(SourceBlock sb,
														  SourceBlock statements,
														  String catchException,
														  String exVariable,
														  SourceBlock catchBlock)
	{
		// Nothing is attached; the caller adds the statement, as addTryCatchStatement does.
		SourceFactory sf = getFactory(sb);
		SourceCatchParameter catchVariable =
				sf.createCatchParameter(catchException,
										exVariable);

		SourceTryStatement tryStatement =
				sf.createTryCatchStatement(sf.createBlockStatement(statements),
										   catchVariable,
										   sf.createBlockStatement(catchBlock));
		return tryStatement;
	}

	/**
	 * Return the method parameter at the given zero-based index relative to
	 * this method.
	 *
	 * @param sm the method that houses the desired parameter
	 * @param index the zero-based index of the method parameter desired
	 */
	public static SourceVariable getMethodParameter(SourceMethod sm, int index)
	{
		List parameters = sm.getSourceParameters();
		// An index at or past the parameter count gives null; a negative index throws from
		// List.get.
		return(parameters.size() > index)? (SourceVariable) parameters.get(index)
										 : null;
	}

	public static SourceFactory getFactory(SourceElement se)
	{
		// Every helper relies on this: the element must have an owning source file, otherwise this
		// fails with a NullPointerException.
		return se.getOwningSourceFile().getFactory();
	}

	public static SourceBlock createBlock(SourceElement se)
	{
		// The block is created detached; se only supplies the factory.
		return getFactory(se).createBlock();

	}
}
