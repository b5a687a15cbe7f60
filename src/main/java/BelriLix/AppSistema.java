package BelriLix;

import BelsaNex.SrvCfgException;
import BelsaNex.SrvException;

import SelroTro.SrvConfig;
import SelroTro.SrvPadre;

import Roj.Utilities.RojException;
import Roj.Utilities.RojFileDrv;
import Roj.Utilities.RojUtilities;

import java.util.Vector;

/**
 * Mantiene la configuracion de los servidores a arrancar.
 *
 */
public class AppSistema {

  /**
   * Filled by readCfgServers, holding only servers whose fields were all read, in file or argument
   * order.
   */
  private SrvConfig[] aSrvConfig;
  private AppConfiguracion oConfig;
  private int iTotSrv=0;
  /**
   * Shared cursor for firstSrvCfg/nextSrvCfg, so only one pass can run at a time.
   */
  private int n_serv=0;
  private String szAppPath;
  public SrvPadre[] lnkPadres;

  public AppSistema(String  szPath) {
    szAppPath=szPath;
  }

  /**
   * Renombra oplinkse.arr a oplinkse.bka
   */
  private void BorrarFicArr () {
    // Keeps the previous run's oplinkse.arr as oplinkse.bka so that this run starts a new one.
    // oplinkse.start is not renamed, so every run appends to it. Rename errors are only printed.
    String szFileArrA,szFileArrB,szFileArrA1=new String("oplinkse.arr");
    String szFileArrB1=new String("oplinkse.bka");
    String szTmp;
    RojUtilities oUtil=new RojUtilities();
    try{
      szTmp=oUtil.getEnvVariable("OPENLINK_TMP");
      if (szTmp.compareTo("undefined")==0) {
	szFileArrA=new String(szAppPath+szFileArrA1);
	szFileArrB=new String(szAppPath+szFileArrB1);
      }
      else{
	szFileArrA=new String(szTmp+System.getProperty("file.separator")+szFileArrA1);
	szFileArrB=new String(szTmp+System.getProperty("file.separator")+szFileArrB1);
      }
    }catch (Exception e) {
      szFileArrA=szFileArrA1;
      szFileArrB=szFileArrB1;
    }

    try{
      RojFileDrv f=new RojFileDrv();
      f.renameFile(szFileArrA,szFileArrB,true);
    }catch (RojException e) {
      System.out.println(e.getMessage());
    }
  }

 /**
  * Escribe una linea al final del fichero indicado
  */
  private void EscribeArr(String szFichero,String  szLinea) {
    // The target directory is OPENLINK_TMP, or szAppPath when it reads "undefined". Any error
    // falls back to the bare name in the working directory.
    String szFileTmp,szFileArr=szFichero;
    RojUtilities oUtil=new RojUtilities();
    String szTmp;
    try{
      szTmp=oUtil.getEnvVariable("OPENLINK_TMP");
      if(szTmp.compareTo("undefined")==0){
	szFileTmp=new String(szAppPath + szFileArr);
      }
      else{
	szFileTmp=new String(szTmp+System.getProperty("file.separator")+szFileArr);
      }
    }catch (Exception e) {
      szFileTmp=szFileArr;
    }

    try{
      RojFileDrv f=new RojFileDrv();
      f.writeEndFile(szFileTmp,szLinea,true);
    }catch (RojException e) {
      System.out.println(e.getMessage());
    }
  }

/**
 * first Server Configuration
 *
 * Return the first Server Configuration ready to be started.
 */
  public SrvConfig firstSrvCfg() {
    // Restarts the pass: the next nextSrvCfg call returns index 1.
    if (iTotSrv>0) {
      n_serv=1;
      return aSrvConfig[0];
    }
    return null;
  }

  /*
   * getAppPath()
   *
   * Devuelve la ruta de acceso al programa.
   */
  public String getAppPath() {
    return szAppPath;
  }

  /**
   * List of server to be started.
   *
   * Return the list of servers to be started.
   */
  public Vector getListSrv() {
    return oConfig.readSrvList();
  }

  /**
   * Server Configuration searching by name
   *
   * Return the Server Configuration data searcing by servidor name.
   *
   */
  public SrvConfig getSrvCfg(String szpServidor) {
    int i;
    String s;
    for (i=0;i<iTotSrv;i++) {
      s=aSrvConfig[i].getSrvNombre();
      // Exact, case-sensitive match; returns null when no server has that name.
      if (s.compareTo(szpServidor)==0) break;
    }
    if (i>=iTotSrv) return null;
    return aSrvConfig[i];
  }

  /**
   * Number of Server to be started.
   *
   * Returns the number of servers to be started.
   */
  public int getSrvNum() {
    return iTotSrv;
  }

  /**
   * Next Server Configuration
   *
   * Return the next server Configuration  ready to be started.
   */
  public SrvConfig nextSrvCfg() {
    if (n_serv<iTotSrv) {
      return aSrvConfig[n_serv++];
    }
    // Resets the cursor once the list is exhausted, so a new pass can begin.
    n_serv=0;
    return null;
  }

  /**
   * Read config servers
   *
   * Reads the servers configuration from the configuration file.
   *
   */
  public void readCfgServers(String[] args) throws SrvException{

    String szSrvName,szAux;
    // The rename below must run before any line is written, or the header would go into the old
    // log.
    java.util.Date oFecha=new java.util.Date();

    //Renombra oplinkse.arr a oplinkse.bka
    BorrarFicArr();

    //Inicio del fichero oplinkse.arr Ancho 80 caracteres
    EscribeArr("oplinkse.arr","********************************************************************************");
    EscribeArr("oplinkse.arr","                 OpenLink Server for Java. Release 1.0.0.0");
    EscribeArr("oplinkse.arr","                             "+System.getProperty("os.name")+" "+System.getProperty("os.version"));
    EscribeArr("oplinkse.arr","                   "+oFecha.toString());
    EscribeArr("oplinkse.arr","********************************************************************************");
    EscribeArr("oplinkse.arr"," ");

    //Inicio del fichero oplinkse.start Ancho 80 caracteres
    EscribeArr("oplinkse.start","********************************************************************************");
    EscribeArr("oplinkse.start","                 OpenLink Server for Java. Release 1.0.0.0");
    EscribeArr("oplinkse.start","                   "+oFecha.toString());
    EscribeArr("oplinkse.start","********************************************************************************");
    EscribeArr("oplinkse.start"," ");

    //Inicar configuracion del servidor
    try {
      //CREA LA CLASE DE CONFIGURACION DE LOS SERVIDORES
      oConfig=new AppConfiguracion(args,szAppPath);
    } catch (SrvCfgException e) {
      e.PrintDebug();
      // Any problem opening the configuration aborts the whole start. Per-server errors further
      // down only skip that server.
      throw new SrvException(40000001);
    }

    //Fichero oplinkse.arr Ancho 80 caracteres
    EscribeArr("oplinkse.arr","================================================================================");
    EscribeArr("oplinkse.arr","                           Servers Configuration in ");
    EscribeArr("oplinkse.arr","                           "+szAppPath);
    EscribeArr("oplinkse.arr","================================================================================");
    EscribeArr("oplinkse.arr","=  Server    Port    Childs    BufferSize    Description                       =");
    EscribeArr("oplinkse.arr","================================================================================");

    // Obtiene el primer servidor a arrancar
    szSrvName=oConfig.readFirstSrvName();
    // Read after readFirstSrvName. The array is sized for every listed server; iTotSrv is set to
    // the number actually stored once the loop ends.
    iTotSrv=oConfig.getSrvNumber();
    aSrvConfig=new SrvConfig[iTotSrv];
    int i=0;
    int iRecargar=0;

    // Recorrer todos los servidores a arrancar.
    while(szSrvName!=null) {
      SrvConfig oSrvConfig=new SrvConfig();

      // Fichero oplinkse.start Ancho 80 caracteres
      EscribeArr("oplinkse.start"," ");
      EscribeArr("oplinkse.start","================================================================================");
      EscribeArr("oplinkse.start","=  Server: "+szSrvName);
      EscribeArr("oplinkse.start","================================================================================");

      try {
        oSrvConfig.setSrvNombre(szSrvName);
	oSrvConfig.setBufferSize(oConfig.readSrvIntField(szSrvName,"OPLBufferSize"));
        oSrvConfig.setProcesos(oConfig.readSrvIntField(szSrvName,"OPLProcesos"));
        oSrvConfig.setPuerto(oConfig.readSrvIntField(szSrvName,"OPLPuerto"));
        oSrvConfig.setSrvDescr(oConfig.readSrvStrField(szSrvName,"OPLDescripcion"));
        oSrvConfig.setSrvDebugLevel(oConfig.readSrvIntField(szSrvName,"OPLDebug"));
        oSrvConfig.setSrvDebugFile(oConfig.readSrvStrField(szSrvName,"OPLDebugFile"));
        oSrvConfig.setSrvLogLevel(oConfig.readSrvIntField(szSrvName,"OPLLog"));
        oSrvConfig.setSrvLogFile(oConfig.readSrvStrField(szSrvName,"OPLLogFile"));
        oSrvConfig.setImport(oConfig.readSrvStrField(szSrvName,"OPLImport"));
	oSrvConfig.setSeguridad(oConfig.readSrvIntField(szSrvName,"OPLSeguridad"));
	// Only the value 1 enables reloading; any other value disables it.
	iRecargar=oConfig.readSrvIntField(szSrvName,"OPLRecargar");
        if (iRecargar==1) {
          oSrvConfig.setRecargar(true);
        }else {
          oSrvConfig.setRecargar(false);
        }

        // Obtencion de las librerias a cargar
        String szLibrerias=oConfig.readSrvStrField(szSrvName,"OPLLibraries");
        int c_index=0;
        int f_index=0;// Fin de librerias
        String szLib=new String("");
        // Splits on commas: "a,b,c" adds a, b and c, and szLib keeps the last one, c, which is
        // used to find the class below. With a trailing comma, "a,b," adds a and b and szLib stays
        // empty.
        do{
          f_index=szLibrerias.indexOf(',',c_index);
	  if(f_index!=-1){
            oSrvConfig.addLibreria(szLibrerias.substring(c_index,f_index));
	  } else {
            oSrvConfig.addLibreria(szLibrerias.substring(c_index));
            szLib=szLibrerias.substring(c_index);
	  }
          c_index=f_index+1;
        } while(c_index<szLibrerias.length() && f_index!=-1);

        // Obtiene el path de java.class.path y libreria a indicar, para ver si es correcto.
        String szClassPath=System.getProperty("java.class.path");
        String szCPathAux=new String("");
        RojFileDrv oRojFile=new RojFileDrv();
        boolean continuar=true;
        char c_sep,c_fsep;
        c_index=0;
        f_index=0;
	String szImport=oSrvConfig.getImport();
	c_fsep=System.getProperty("file.separator").charAt(0);
	// Turns the package name into a directory: with "/" as separator, "org.x" becomes "org/x".
	szImport=szImport.replace('.',c_fsep);
        String szFile=new String("");
        // Without a class path, setClassPath is never called for this server.
        if(szClassPath!=null){
          c_sep=System.getProperty("path.separator").charAt(0);
          do{
            f_index=szClassPath.indexOf(c_sep,c_index);
	    if(f_index==-1){
              szCPathAux=szClassPath.substring(c_index);
              // Adds a trailing separator so the entry can be joined directly. An empty entry (the
              // working directory) stays empty.
              if(szCPathAux.length()>0 && szCPathAux.charAt(szCPathAux.length()-1)!=c_fsep){ 
                szCPathAux=szCPathAux+c_fsep;
              }
	      continuar=false;
	    } else {
              szCPathAux=szClassPath.substring(c_index,f_index);
              if(szCPathAux.length()>0 && szCPathAux.charAt(szCPathAux.length()-1)!=c_fsep){ 
                szCPathAux=szCPathAux+c_fsep;
              }
	      c_index=f_index+1;
	    }
	    // For example, entry "/opt/app/", import "org/x" and library "Srv" give
	    // "/opt/app/org/x/Srv.class".
	    szFile=szCPathAux+szImport+c_fsep+szLib+".class";
            // The first class path entry holding that file wins and stops the search. If none
            // holds it, the class path ends as "" after the last entry.
            if(oRojFile.verifyFile(szFile)){
              oSrvConfig.setClassPath(szCPathAux);
	      continuar=false;
	    }else{
              oSrvConfig.setClassPath("");
	    }
          } while (continuar);
        }
        // Almacena el servidor para tener todos los datos
        aSrvConfig[i]=oSrvConfig;

        // Escribe en el fichero la configuracion del servidor.
        szAux=new String("  "+szSrvName+"   "+oSrvConfig.getPuerto()+"       "+oSrvConfig.getProcesos()+"        "+oSrvConfig.getBufferSize()+"      "+oSrvConfig.getSrvDescr());
        EscribeArr("oplinkse.arr",szAux);

        //Obtiene el siguiente servidor a arrancar
        szSrvName=oConfig.readNextSrvName();
        // i advances only after a successful read, so stored entries fill the array from index 0
        // in order.
        i++;
        EscribeArr("oplinkse.start","Reading OK");
      } catch (SrvCfgException e) { //Informa de la ultima excepcion encontrada.
        System.out.println("Excepcion SrvCfgException");
        e.PrintDebug();
        // A server whose fields fail to read is reported and skipped, not stored, and the loop
        // moves on to the next name.
        szSrvName=oConfig.readNextSrvName();
      }
    } //while
    // Solo cuentan los servidores almacenados
    iTotSrv=i;
    // Fichero oplinkse.arr Ancho 80 caracteres
    EscribeArr("oplinkse.arr","================================================================================");
    EscribeArr("oplinkse.arr"," ");
    EscribeArr("oplinkse.arr"," ");
  } //readCfgServers

} // Class AppSistema
