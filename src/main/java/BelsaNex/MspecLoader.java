package BelsaNex;

import SelroTro.SrvConfig;

import java.io.FileInputStream;

/** Esta clase carga, a partir del classpath del servidor, una clase
 * externa a la maquina virtual leyendo directamente su fichero .class
 * y la define con el nombre import.lib del servidor.
 */

class MspecLoader extends ClassLoader
{

public MspecLoader () {
}

/**
 * name is a file path. The class is defined as serv.getImport() + "." + lib.
 */
public Class findClass(String name, SrvConfig serv, String lib) throws OpenLinkException {
    Class mspec=null;
    try {
      byte[] classData = loadClassData(name,serv);
      // A path outside the classpath is handed to findSystemClass, and its failure is reported as
      // 21522900.
      if (classData == null) return findSystemClass(name);
      mspec = defineClass(serv.getImport()+"."+lib, classData, 0, classData.length);
      if (mspec != null) {
          return mspec;
        }
    } catch (Exception e) {
      System.out.println("Libreria no existe: "+name);
      throw new OpenLinkException (21522900);
    } finally {
      // Only a defined class returns; every other path ends in 21522900.
      if (mspec==null) {
          throw new OpenLinkException(21522900);
        }
    }
    throw new OpenLinkException(21522900);
  }

public Class loadClass(String className, SrvConfig serv, String lib) throws OpenLinkException {
    return findClass(className,serv,lib);
  }

private byte[] loadClassData (String name,SrvConfig serv) throws Exception {
    if (!name.startsWith(serv.getClassPath())) return null;
    try (FileInputStream fi = new FileInputStream(name)) {
    byte[] data = new byte[fi.available()];
    fi.read(data);
    return data;
    }
 }
}
