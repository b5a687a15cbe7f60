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
   public Class findClass(String name)
   {
	  byte[] classData = loadClassData(name);
	  System.out.println (classData.length);
	  Class mspec=defineClass( "mspec", classData, 0, classData.length);
	  System.out.println ("define class");
	  return mspec;
   }

   /**
    * Every request goes straight to findClass, with no delegation to the parent loader.
    */
   public Class loadClass(String className) throws ClassNotFoundException
   {
	   	return findClass(className);
   }
   private byte[] loadClassData(String name)
   {
	   try
	   {

		  System.out.println ("file name is " + name);
		  FileInputStream fi=new FileInputStream(name);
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
