package BelriLix;

import BelsaNex.SrvCfgException;

import Roj.Utilities.RojException;
import Roj.Utilities.RojFileDrv;
import Roj.Utilities.RojUtilities;

import java.util.Vector;

/**
 * Recibe el nombre de los servidores a arrancar
 *
 * Extrae de la configuracion los parametros de  cada servidor.
 *
 *
 */
public class AppConfiguracion {
  private String PathFile;
  private String szAppPath;
  private String szFile;
  private RojFileDrv rfFile;
  private Vector vServers;
  /**
   * Default file name. The first constructor reads it from OPENLINK_HOME/adm, or from szpPath when
   * OPENLINK_HOME reads "undefined".
   */
  private String szFileCfg="oplinkse.jav";
  private int n_serv=0;

  RojFileDrv f;

  /**
   * Lee los sevidores desde oplinkse.jav
   *
   * @param args nombre de los servidores a arrancar; si esta vacio, todos los del fichero
   *
   */
  public AppConfiguracion(String[] args,String szpPath) throws SrvCfgException{
    try{
      //Ruta del ejecutable
      RojUtilities oUtil=new RojUtilities();
      f=new RojFileDrv();
      szAppPath=szpPath;

      //Concatena el path y el nombre del fichero de los servidores
      szFile= new String(szFileCfg);
      String  szTmp;
      szTmp=oUtil.getEnvVariable("OPENLINK_HOME");
      // szpPath must end with the separator, since it is joined without one here.
      if(szTmp.compareTo("undefined")==0) {
        PathFile=new String(szAppPath + szFileCfg);
      } else {
        PathFile=new String(szTmp + System.getProperty("file.separator") + "adm" + System.getProperty("file.separator") + szFileCfg);
      }

      //Verifica si Exite el fichero de configuracion
      if(!f.verifyFile(PathFile)){
      	System.out.println("Fichero no encontrado: "+PathFile);
        // Error codes used in this class: 1 file missing, 2 security, 3 file driver, 4 field read,
        // 5 field write.
        throw new SrvCfgException(szAppPath,1,"No existe el fichero de configuración");
      }

      // Uso de argumentos o de todos los servidores del fichero
      if (args.length!=0) {
        // Explicit names are taken as given and not checked against the file's sections. An empty
        // args makes every section a server.
        vServers=new Vector(args.length);
        for (int k=0;k<args.length;k++) vServers.addElement(args[k]);
      } else {
        vServers=new Vector(f.getNumSections(PathFile));
        vServers=f.getPrivateProfileSectionNames(PathFile);
      }
    }
    catch (SecurityException e) {
    	throw new SrvCfgException(szAppPath,2,e.getMessage());
    }
    catch (RojException e) {
      throw new SrvCfgException(szAppPath,3,e.getMessage());
    }
  }

  /**
   * Lee los sevidores desde el fichero indicado
   *
   * @param args nombre de los servidores a arrancar; si esta vacio, todos los del fichero
   *
   */
  public AppConfiguracion(String[] args,String szpPath,String szpFile) throws SrvCfgException{
    try{
      f=new RojFileDrv();
      //Ruta del ejecutable
      String szFileSep=new String(System.getProperty("file.separator"));
      // Unlike the other constructor, this one inserts a separator, so szpPath is given without a
      // trailing one.
      PathFile=new String(szpPath + szFileSep + szpFile);

      //Verifica si Exite el fichero de configuracion
      if(!f.verifyFile(PathFile)){
        throw new SrvCfgException(szAppPath,1,"No existe el fichero de configuración");
      }

      //Concatena el path y el nombre del fichero de los servidores
      szAppPath=szpPath;
      szFile= szpFile;

      // Uso de argumentos o de todos los servidores del fichero
      if (args.length!=0) {
        vServers=new Vector(args.length);
        for (int k=0;k<args.length;k++) vServers.addElement(args[k]);
      } else {
        vServers=new Vector(f.getNumSections(PathFile));
        vServers=f.getPrivateProfileSectionNames(PathFile);
      }
    }
    catch (SecurityException e) {
    	throw new SrvCfgException(szAppPath,2,e.getMessage());
    }
    catch (RojException e) {
      throw new SrvCfgException(szAppPath,3,e.getMessage());
    }
  }

  /**
   *Escribe en el fichero oplinkse.arr
   *
   * @param szLinea linea para escribir en el fichero .arr
   *
   */
  private void EscribeArr(String szLinea){
    // Always writes under szAppPath and ignores OPENLINK_TMP; errors are only printed.
    String szFileTmp,szFileArr=new String("oplinkse.arr");
    try{
      szFileTmp=new String(szAppPath+szFileArr);
    }catch (Exception e) {
      szFileTmp=szFileArr;
    }

    try{
      RojFileDrv f=new RojFileDrv();
      f.writeEndFile(szFileTmp,szLinea,true);
    }catch (RojException e) {
      System.out.println(e.getMessage());
    }
  }//EscribeArr()

  /**
   * Retorna el fichero de configuracion de los servidores.
   *
   * @return String nombre del fichero de configuracion.
   *
   */
  public String getFileName() {
    return szFile;
  }

  /**
   * Retorna el path del fichero de configuracion de los servidores.
   *
   * @return String nombre del path y del fichero de configuracion.
   *
   */
  public String getFilePath() {
    return PathFile;
  }

  /**
   * Retorna el numero de de servidores a arrancar.
   *
   * @return int numero de servidores a arrancar.
   *
   */
  public int getSrvNumber() {
    return vServers.size();
  }

  /**
   * Retorna el primer servidor que hay que arrancar
   *
   * @return String primer servidor a arrancar.
   *
   */
  public String readFirstSrvName() {
    // The cursor points past the first name, so readNextSrvName continues from the second: for [A,
    // B] the calls give A, then B, then null.
    n_serv=1;
    if(vServers.isEmpty()){
      return null;
    } else {
      return vServers.firstElement().toString();
    }
  }

  /**
   * Retorna el siguiente servidor que hay que arrancar.
   *
   * @return String siguiente servidor a arrancar.
   *
   */
  public String readNextSrvName() {

    // Keeps returning null until readFirstSrvName resets the cursor.
    if (n_serv>=vServers.size()) return null;

    return vServers.elementAt(n_serv++).toString();
  }

  /**
   * Retorna un entero de un parametro del servidor solicitado como argumento: szpSrv.
   *
   * @return int  Valor del parametro solicitado
   *
   */
  public int readSrvIntField(String szpSrv, String szpField) throws SrvCfgException {
    try {
      // Any exception from the driver becomes code 4.
      return f.getPrivateProfileInt(PathFile,szpSrv,szpField);
    } catch (Exception e) {
      throw new SrvCfgException(szAppPath,4,e.getMessage());
    }
  }//readSrvIntField

  /**
   * Retorna un Vector con todos los servidores a arrancar.
   *
   * @return Vector con todos los servidores a arrancar.
   *
   */
  public Vector readSrvList () {
    // Returns the internal Vector itself; changing it changes getSrvNumber and what the name
    // cursor returns.
    return vServers;
  }

  /**
   * Retorna  un String de un parametro del servidor solicitado como argumento: szpSrv.
   *
   * @return String  Valor del parametro solicitado
   *
   */
  public String readSrvStrField(String szpSrv, String szpField) throws SrvCfgException {
    try {
      return f.getPrivateProfileString(PathFile,szpSrv,szpField);
    } catch (Exception e) {
      throw new SrvCfgException(szAppPath,4,e.getMessage());
    }
  }

  /**
   * Modifica  dinamicamente el path y el nombre del fichero de configuración.
   *
   */
  public void setFile(String  szpPath,String  szpFile)  throws SrvCfgException{
    String szFileSep=new String(System.getProperty("file.separator"));
    String FileTmp=new String(szpPath+szFileSep+szpFile);
    // Checked before assigning, so a missing file leaves the current path and name unchanged.
    if(!f.verifyFile(FileTmp)){
       	throw new SrvCfgException(szAppPath,1,"No existe el fichero de configuración");
    }
    szFile=szpFile;
    PathFile=szpPath+szFileSep+szpFile;

  }

  /**
   * Modifica los parametros del servidor.
   *
   */
  public void writeSrvField(String szpSrv, String szpField, int ipValue) throws SrvCfgException {
    try {
      // Writes to the file currently in PathFile, which setFile may have changed.
      f.writePrivateProfile(PathFile,szpSrv,szpField,ipValue);
    } catch (Exception e) {
      throw new SrvCfgException(szAppPath,5,e.getMessage());
    }
  }

  /**
   * Modifica los parametros del servidor.
   *
   */
  public void writeSrvField(String szpSrv, String szpField, String szpValue) throws SrvCfgException {
    try {
      f.writePrivateProfile(PathFile,szpSrv,szpField,szpValue);
    } catch (Exception e) {
      throw new SrvCfgException(szAppPath,5,e.getMessage());
    }
  }
}
