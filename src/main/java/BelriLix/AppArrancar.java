package BelriLix;

import BelsaNex.SrvException;

import SelroTro.SrvConfig;
import SelroTro.SrvPadre;

import Roj.Utilities.RojException;
import Roj.Utilities.RojFileDrv;
import Roj.Utilities.RojUtilities;

/**
 * Esta  clase arranca  el servidor,  lanzando  los thread  de todos  los servidores marcados en la  configuracion, a continuacion arranca el Agente del servidor.
 */
public class AppArrancar extends Thread {

  private AppAgente oAgente;
  private AppSistema oSistema;
  private String  szAppPath;

  public AppArrancar() {
    try{
      // Ends with the file separator, so file names can be appended to it directly.
      szAppPath=new String(System.getProperty("user.dir")+System.getProperty("file.separator"));
    }catch (Exception e) {
      System.out.println("Path de la aplicación: "+e.getMessage());
    }

  }

  /**
   * szPath must end with the file separator, because names are appended without one.
   */
  public AppArrancar(String  szPath) {
    szAppPath=szPath;
  }

  /**
   * Appends a line to szFichero in OPENLINK_TMP, or in szAppPath when the variable reads
   * "undefined". On any error it falls back to the bare name in the working directory. Write
   * errors are only printed.
   */
  private void EscribeArr(String szFichero,String  szLinea) {
    String szFileTmp,szFileArr=szFichero;
    RojUtilities oUtil=new RojUtilities();
    String szTmp;
    try{
      szTmp=oUtil.getEnvVariable("OPENLINK_TMP");
      if(szTmp.compareTo("undefined")==0){
	szFileTmp=new String(szAppPath+szFileArr);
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
  } //EscribeArr


  /**
   * This takes arguments, so it does not override Thread.run() and start() would not reach it.
   * Call it directly; it never returns, because it ends in the agent loop.
   */
  public void run(String[] args) {

    java.util.Date oFecha=new java.util.Date();
    oSistema=new AppSistema(szAppPath);

    System.out.println("********************************************************************************");
    System.out.println("                 OpenLink Server for Java. Release 1.0.0.0");
    System.out.println("                             "+System.getProperty("os.name")+" "+System.getProperty("os.version"));
    System.out.println("                       "+oFecha.toString());
    System.out.println("********************************************************************************");
    System.out.println(" ");

    System.out.println("Path del sistema: "+szAppPath);
    System.out.println("Arrancando thread:  "+currentThread());
    System.out.println("user.name: "+System.getProperty("user.name"));
    System.out.println("os.name: "+System.getProperty("os.name"));
    System.out.println("os.arch: "+System.getProperty("os.arch"));
    System.out.println("os.version: "+System.getProperty("os.version"));
    System.out.println("java.version: "+System.getProperty("java.version"));
    System.out.println("java.home: "+System.getProperty("java.home"));

    //Inicia los arrays de los procesos padres lanzadores de threads hijos
    //Array de tamaño igual al número de servidores
    try {
      //extrae los directorios de accceso y genera el txt con el resumen de la configuracion
      oSistema.readCfgServers(args);
      // One slot per configured server. The loop below fills it in the same order as
      // firstSrvCfg/nextSrvCfg.
      oSistema.lnkPadres=new SrvPadre[oSistema.getSrvNum()];

      //Inicio del fichero oplinkse.arr Ancho 80 caracteres
      EscribeArr("oplinkse.arr","********************************************************************************");
      EscribeArr("oplinkse.arr","                           Starting Servers ");
      EscribeArr("oplinkse.arr","********************************************************************************");
      EscribeArr("oplinkse.arr"," ");

      //Inicio del fichero oplinkse.start Ancho 80 caracteres
      EscribeArr("oplinkse.start","********************************************************************************");
      EscribeArr("oplinkse.start","                           Starting Servers ");
      EscribeArr("oplinkse.start","********************************************************************************");
      EscribeArr("oplinkse.start"," ");

      //Recorrer todos los Servidores
      SrvConfig oConfig=oSistema.firstSrvCfg();
      for (int i=0;oConfig!=null;i++) {

	//Inicia el Servidor Hijo
	oSistema.lnkPadres[i]=new SrvPadre(oConfig.getSrvNombre(),oSistema);
	oSistema.lnkPadres[i].start();

	//Descarga de procesador por si otro servidor necesita inicializarse
	try {
	  // There is a 750 ms pause between launches, plus 1 s at the end, so 4 servers take at least
	  // 4 s to start.
	  Thread.currentThread().sleep(750);
	} catch (java.lang.InterruptedException e){
	}
	oConfig=oSistema.nextSrvCfg();
      }
    }catch (SrvException e) {
      // A configuration error stops further launches, but the finish banner is still written and
      // the agent still starts.
      e.PrintDebug();
    }

    //Descarga de procesador por si otro padre necesita inicializarse
    try {
      Thread.currentThread().sleep(1000);
    } catch (java.lang.InterruptedException e){
    }

    // Escribe la finalizacion de los procesos servidores.
    oFecha=new java.util.Date();
    EscribeArr("oplinkse.arr","********************************************************************************");
    EscribeArr("oplinkse.arr","                 OpenLink Server for Java starting finished. ");
    EscribeArr("oplinkse.arr","                   "+oFecha.toString());
    EscribeArr("oplinkse.arr","********************************************************************************");

    // Arranca el Agente en el thread actual; no retorna.
    oAgente=new AppAgente(oSistema);
    oAgente.run();
  }

  /**
   * Arranca los servidores indicados como argumentos, o todos los de la configuracion.
   */
  public static void main(String[] args) {
    new AppArrancar().run(args);
  }
}
