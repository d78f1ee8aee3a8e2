/*
 * Collects generated source files in memory and writes them into a zip archive, and supplies two
 * text builders for their contents. generate runs APIGeneratorJava's generateAPI and calls toZIP
 * on the generator it returns, so the files its addFile calls stored in mFiles are written out as
 * one zip entry each. ClassGenerator assembles a compilation unit from package, imports, javadoc,
 * annotations, header and preformatted member strings. CodeWriter builds indented text while
 * substituting named macros, and ClassGenerator uses it for the class javadoc so that Foo there
 * becomes the class name.
 */
package com.cyrelor.hub.esoa.generator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The base class for generating one or more API files based upon an
 * {@link APIConfiguration}.
 */
public abstract class APIGenerator
{
	public final static String copyright = "Licensed Materials -- Property of Acme\n(c) Copyright Acme Ltd. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Ltd."; //$NON-NLS-1$
	/**
	 * Generate an API based upon the provided API configuration.
	 */
	public static void generate(APIConfiguration config, File outfile) throws IOException
	{
		// Closing in the finally block finishes the archive and releases the file even when
		// generation or writing throws.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outfile));
		try
		{
			new APIGeneratorJava().generateAPI(config).toZIP(out);
		}
		finally
		{
			out.close();
		}
	}
	
   public abstract APIGenerator generateAPI(APIConfiguration config) throws IOException;

   /**
    * Kept in addFile order; toZIP writes them in this order and nothing clears the list, so a
    * second toZIP call writes them again.
    */
   private List<GeneratedFile> mFiles = new ArrayList<GeneratedFile>();

   /**
    * Add a file to be generated as a result of calling 
    * {@link #generateAPI(APIConfiguration)}.
    * 
    * @param packageName package name of the file to generate
    * @param fileName name of the file to generate
    * @param content content for the file
    */
   protected void addFile(String packageName, String fileName, String content)
   {
      // Package dots become directory separators, e.g. com.example.api gives com/example/api, to
      // which toZIP appends / and the file name.
      String path = packageName.replace(".", "/"); //$NON-NLS-1$ //$NON-NLS-2$

      mFiles.add(new GeneratedFile(path, fileName, content));
   }

   /**
    * Generate the files created during the process of calling 
    * {@link #generateAPI(APIConfiguration)} to the given output stream using
    * the zip format.
    * 
    * @param out output stream where to write the zip file
    * @throws IOException
    */
   public void toZIP(ZipOutputStream out) throws IOException
   {
      for (GeneratedFile file : mFiles)
      {
         // Entry names use forward slashes as the zip format requires; two files added with the
         // same package and name would make putNextEntry throw a duplicate-entry ZipException.
         out.putNextEntry(new ZipEntry(file.getPath() + "/" + file.getName())); //$NON-NLS-1$
         // getBytes without an argument encodes the content with the platform default charset.
         out.write(file.getContent().getBytes());
         out.closeEntry();
      }
   }
   
   private static class GeneratedFile
   {
      private String mPath;
      private String mName;
      private String mContent;
      
      public GeneratedFile(String path, String name, String content)
      {
         mPath = path;
         mName = name;
         mContent = content;
      }
      
      public String getPath()
      {
         return mPath;
      }
      
      public String getName()
      {
         return mName;
      }
      
      public String getContent()
      {
         return mContent;
      }
   }      
	
   /**
    * Fluent builder: each setter returns this so calls chain, and nothing is rendered until
    * toString.
    */
   protected static class ClassGenerator
   {
   	private String mPackage;
   	/**
   	 * When true, the package line opens a brace block instead of ending with a semicolon, and
   	 * toString prints the matching closing brace after the class body.
   	 */
   	private boolean mIsPackageWrapped;
   	/**
   	 * Imports and implemented types are sets, so duplicates are dropped, and being HashSets they
   	 * print in no fixed order.
   	 */
   	private Set<String> mImports;
   	private String mClassName;
   	private List<String> mClassAnnotations;
   	private String[] mClassJavadoc;
   	private String mExtends;
   	private Set<String> mImplements;
   	/**
   	 * Members are stored fully formatted and printed verbatim, one per line, in the order they
   	 * were added.
   	 */
   	private List<String> mMembers;
		private boolean mIsInterface;
		private boolean mIsPublic;
   	
   	public ClassGenerator(String className)
   	{
   		// Defaults to a class rather than an interface.
   		this(className, false);
   	}
   	
   	public ClassGenerator(String className, boolean isInterface)
   	{
   		mPackage = null;
   		mIsPackageWrapped = false;
   		mImports = new HashSet<String>();
   		mClassName = className;
   		mClassAnnotations = new ArrayList<String>();
   		mClassJavadoc = null;
   		mExtends = null;
   		mImplements = new HashSet<String>();
   		mMembers = new ArrayList<String>();
   		mIsInterface = isInterface;
   		mIsPublic = true;
   	}
   	
   	public ClassGenerator setPackage(String name)
   	{
   		mPackage = name;
   		return this;
   	}
   	
   	public ClassGenerator setIsPackageWrapped(boolean value)
   	{
   		mIsPackageWrapped = value;
   		return this;
   	}
   	
   	public ClassGenerator addImport(String name)
   	{
   		mImports.add(name);
   		return this;
   	}
   	
   	public ClassGenerator setExtends(String name)
   	{
   		mExtends = name;
   		return this;
   	}
   	
   	public ClassGenerator addImplements(String name)
   	{
   		mImplements.add(name);
   		return this;
   	}
   	
   	public ClassGenerator addClassAnnotation(String annotation)
   	{
   		mClassAnnotations.add(annotation);
   		return this;
   	}
   	
   	public ClassGenerator addMember(String formattedMember)
   	{
   		mMembers.add(formattedMember);
   		return this;
   	}
   	
   	public ClassGenerator setJavaDoc(String... formattedComment)
   	{
   		mClassJavadoc = formattedComment;
   		return this;
   	}
   	
   	public ClassGenerator setIsPublic(boolean value)
   	{
   		mIsPublic = value;
   		return this;
   	}

		public String toString()
   	{
   		StringWriter sw = new StringWriter();
   		PrintWriter out = new PrintWriter(sw);
   		out.println("/*");
   		out.println(" * The following source code (\"Code\") may only be used in accordance with the terms "); 
   		out.println(" * and conditions of the license agreement you have with Acme Ltd. The Code "); 
   		out.println(" * is provided to you on an \"AS IS\" basis, without warranty of any kind.  "); 
   		out.println(" * SUBJECT TO ANY STATUTORY WARRANTIES WHICH CAN NOT BE EXCLUDED, ACME MAKES NO "); 
   		out.println(" * WARRANTIES OR CONDITIONS EITHER EXPRESS OR IMPLIED, INCLUDING BUT NOT LIMITED "); 
   		out.println(" * TO, THE IMPLIED WARRANTIES OR CONDITIONS OF MERCHANTABILITY, FITNESS FOR A "); 
   		out.println(" * PARTICULAR PURPOSE, AND NON-INFRINGEMENT, REGARDING THE CODE. IN NO EVENT WILL "); 
   		out.println(" * ACME BE LIABLE TO YOU OR ANY PARTY FOR ANY DIRECT, INDIRECT, SPECIAL OR OTHER "); 
   		out.println(" * CONSEQUENTIAL DAMAGES FOR ANY USE OF THE CODE, INCLUDING, WITHOUT LIMITATION, "); 
   		out.println(" * LOSS OF, OR DAMAGE TO, DATA, OR LOST PROFITS, BUSINESS, REVENUE, GOODWILL, OR "); 
   		out.println(" * ANTICIPATED SAVINGS, EVEN IF ACME HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH "); 
   		out.println(" * DAMAGES. SOME JURISDICTIONS DO NOT ALLOW THE EXCLUSION OR LIMITATION OF "); 
   		out.println(" * INCIDENTAL OR CONSEQUENTIAL DAMAGES, SO THE ABOVE LIMITATION OR EXCLUSION MAY "); 
   		out.println(" * NOT APPLY TO YOU.");
   		out.println(" */");			
   		if (mPackage != null)
   		{
   			out.println("package " + mPackage + (mIsPackageWrapped ? " {" : ";"));
   			out.println();
   		}
   		if (mImports.size() > 0)
   		{
   			for (String _import : mImports)
   				out.println("import " + _import + ";");
   			out.println();
   		}
   		if (mClassJavadoc != null && mClassJavadoc.length > 0)
   		{
   			// The javadoc goes through a CodeWriter with Foo bound to the class name, so a javadoc
   			// line may say Foo to mean the class; the writer is at indent level zero, so the lines
   			// get no padding.
   			CodeWriter cOut = new CodeWriter().define("Foo", mClassName);
   			cOut.javadocStart();
   			for (String s : mClassJavadoc)
   				cOut.javadocLine(s);
   			cOut.javadocEnd();
   			out.print(cOut.toString());
   		}
   		for (String annotation : mClassAnnotations)
   			out.println(annotation);
   		// The header spans lines: the modifier and class line, then optional extends and
   		// implements lines, then the opening brace.
   		out.println((mIsPublic?"public ":"") + (mIsInterface ? "interface " : "class ") + mClassName);
   		if (mExtends != null)
   			out.println("extends " + mExtends);
   		if (mImplements.size() > 0)
   		{
   			// Only the first type gets the implements keyword; the rest follow after commas, e.g.
   			// implements A, B.
   			boolean first = true;
   			for (String _implement : mImplements)
   				if (first)
   				{
   					first = false;
   					out.print("implements " + _implement);
   				}
   				else
   					out.print(", " + _implement);
   			out.println();
   		}
   		out.println("{");
   		for (String member : mMembers)
   			out.println(member);
   		out.println("}");
   		if (mPackage != null && mIsPackageWrapped)
   			out.println("}");
   		out.close();
   		return sw.toString();
   	}
   }

   protected static class CodeWriter
   {
      /**
       * Kept sorted longest name first by define, an order that process depends on.
       */
      private List<MacroBinding> mMacros;
      private StringWriter mStringWriter;
      private PrintWriter mOut;
      private int mIndentLevel;
      /**
       * Current indent, recomputed by indent and outdent; println and print prefix it, while
       * nprintln, nprint and println() do not.
       */
      private String mPad;
      
      public CodeWriter()
      {
         mMacros = new ArrayList<MacroBinding>();
         mStringWriter = new StringWriter();
         mOut = new PrintWriter(mStringWriter);
         mIndentLevel = 0;
         mPad = ""; //$NON-NLS-1$
      }
      
      public String toString()
      {
         // Closing the writer ends the text, so toString belongs after all output is written.
         mOut.close();
         return mStringWriter.toString();
      }

      public CodeWriter define(String name, String replacement)
      {
         // An existing binding with the same name is removed first, so redefining a name replaces
         // its replacement instead of adding a second entry.
         for (int i = 0; i < mMacros.size(); i++)
         {
            if (mMacros.get(i).getName().equals(name))
            {
               mMacros.remove(i);

               break;
            }
         }

         mMacros.add(new MacroBinding(name, replacement));
         // Longest macro names first
         Collections.sort(mMacros, new Comparator<MacroBinding>()
            {
               @Override
               public int compare(MacroBinding m1, MacroBinding m2)
               {
                  return m2.getName().length() - m1.getName().length();
               }
            });

         return this;
      }

      public CodeWriter indent()
      {
         mPad = getPadding(++mIndentLevel);
         return this;
      }
      
      public CodeWriter outdent()
      {
         mPad = getPadding(--mIndentLevel);
         return this;
      }
      
      public CodeWriter println(String line)
      {
         mOut.print(mPad);
         mOut.println(process(line));
         return this;
      }

      /**
       * Adds no padding, for finishing a line begun with print.
       */
      public CodeWriter nprintln(String line)
      {
         mOut.println(process(line));
         return this;
      }

      public CodeWriter println()
      {
         mOut.println();
         return this;
      }
      
      public CodeWriter print(String line)
      {
         mOut.print(mPad);
         mOut.print(process(line));
         return this;
      }

      public CodeWriter nprint(String line)
      {
         mOut.print(process(line));
         return this;
      }

      /**
       * The javadoc helpers all go through println, so their lines are indented and
       * macro-substituted like any other line.
       */
      public CodeWriter javadocStart()
      {
         println("/**"); //$NON-NLS-1$
         return this;
      }
      
      public CodeWriter javadocEnd()
      {
         println(" */"); //$NON-NLS-1$
         return this;
      }
      
      public CodeWriter javadocLine(String line)
      {
         println(" * " + line); //$NON-NLS-1$
         return this;
      }
      
      public CodeWriter javadocParam(String parameter, String line)
      {
         println(" * @param " + parameter + " " + line); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         return this;
      }
      
      public CodeWriter javadocReturn(String line)
      {
         println(" * @return " + line); //$NON-NLS-1$
         return this;
      }

      public CodeWriter javadocThrows(String exception, String line)
      {
         println(" * @throws " + exception + " " + line); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         return this;
      }

      /**
       * Scans left to right, each time taking the earliest match of any macro, appending the text
       * before it and then its replacement, and resuming after the matched name. Replacements are
       * not rescanned, so a macro name inside one is left as is. Example: with Foo bound to
       * Person, class Foo extends FooBase becomes class Person extends PersonBase.
       */
      private String process(String line)
      {
         StringBuilder output = new StringBuilder();
         
         MacroBinding replaceMacro;
         int macroIndex;
         int nextIndex = 0;
         
         while (nextIndex < line.length())
         {
            replaceMacro = null;
            macroIndex = -1;
            for (MacroBinding macro : mMacros)
            {
               int index = line.indexOf(macro.getName(), nextIndex);
               
               // Strict less-than keeps the first macro found at a given index, which the sort
               // order makes the longest.
               if ((index >= 0) && ((macroIndex < 0) || (index < macroIndex)))
               {
                  macroIndex = index;
                  replaceMacro = macro;
               }
            }
            
            if (macroIndex < 0)
            {
               // Nothing left to replace
               output.append(line.substring(nextIndex));
               break;
            }
            
            output.append(line.substring(nextIndex, macroIndex));
            output.append(replaceMacro.getReplacement());
            nextIndex = macroIndex + replaceMacro.getName().length();
         }         
         
         return output.toString();
      }
      
      /**
       * Four spaces per level, so level two gives eight spaces.
       */
      private static String getPadding(int indentLevel)
      {
         StringBuilder result = new StringBuilder();
         for (int i = 0; i < indentLevel; i++)
         {
            result.append("    "); //$NON-NLS-1$
         }
         return result.toString();
      }

      static class MacroBinding
      {
         private String mName;
         private String mReplacement;
         
         public MacroBinding(String name, String replacement)
         {
            mName = name;
            mReplacement = replacement;
         }
         
         public String getName()
         {
            return mName;
         }
         
         public String getReplacement()
         {
            return mReplacement;
         }
      }
   }
}
