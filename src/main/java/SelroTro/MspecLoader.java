package SelroTro;

import java.io.FileInputStream;

/**
 * Treats the requested name as a file path and always defines the bytes as class "mspec", whatever
 * name was asked for.
 */
class MspecLoader extends ClassLoader
{
   public MspecLoader()
   {}
   public Class findClass(String name) throws ClassNotFoundException
   {
	  byte[] classData = loadClassData(name);
	  if (classData == null) throw new ClassNotFoundException(name);
	  System.out.println (classData.length);
	  Class mspec=defineClass( "mspec", classData, 0, classData.length);
	  System.out.println ("define class");
	  return mspec;
   }

   /**
    * Every request goes first to findClass; a name that is not a readable file, such as the
    * superclass java.lang.Object, is then looked up as a system class.
    */
   public Class loadClass(String className) throws ClassNotFoundException
   {
	   	try { return findClass(className); }
	   	catch (ClassNotFoundException e) { return findSystemClass(className); }
   }
   private byte[] loadClassData(String name)
   {
	   System.out.println ("file name is " + name);
	   try (FileInputStream fi=new FileInputStream(name))
	   {
		  // Buffer sized from available() and filled by a single read.
		  byte[] data= new byte[fi.available()];
		  fi.read(data);
		  System.out.println ("read data ");
		  return data;
		}
	   catch(Exception e)
	   {
		   System.out.println (e);
		   return null;
		}
	}
}
