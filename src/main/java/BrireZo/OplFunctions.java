package BrireZo;

import BelriLix.AppSistema;

import BelsaNex.OplFunServices;

import SelroTro.SrvConfig;
import SelroTro.SrvConstants;

import Roj.Utilities.RojFileDrv;
import Roj.Utilities.RojString;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/** OpenLINK Functions 
 *
 *
 * Dispone de todas las funciones OPLINKxx
 */

public class OplFunctions implements SrvConstants
{
// Obtiene el texto asociado al estado de comunicación
private String GetTextStateComm(int uiEstado)
{
   // Every state but OPL_STATE_CLOSE has its own text; it and any other value fall through to
   // "Desconocido".
   String szEstado=new String();
   switch(uiEstado)
   {
     case OPL_STATE_FREE:
       szEstado= new String("Libre");
       break;
     case OPL_STATE_LISTEN:
       szEstado= new String("Escuchando");
       break;
     case OPL_STATE_ACCEPT:
       szEstado= new String("Asignando");
       break;
     case OPL_STATE_INTERNAL:
       szEstado= new String("Ocupado");
       break;
     case OPL_STATE_RECEIVE:
       szEstado= new String("Recibiendo");
       break;
     case OPL_STATE_SEND:
       szEstado= new String("Enviando");
       break;
     case OPL_STATE_FUNCTION:
       szEstado= new String("En Funcion");
       break;
     case OPL_STATE_SX:
       szEstado= new String("En SX");
       break;
     case OPL_STATE_SENDING_ERROR:
       szEstado= new String("En Error");
       break;
     case OPL_STATE_GATEWAY:
       szEstado= new String("Gateway");
       break;
     case OPL_STATE_STARTED:
       szEstado= new String("Arrancado");
       break;
     case OPL_STATE_NO_STARTED:
       szEstado= new String("No Arrancado");
       break;
     case OPL_STATE_BLOCKED:
       szEstado= new String("Bloqueado");
       break;
     case OPL_STATE_WRITTING:
       szEstado= new String("Escribiendo");
       break;
     default:
       szEstado= new String("Desconocido");
       break;
   }
  return szEstado;
}

/**  Función OP00CAPN
 *
 * A partir de los datos recibidos (nombre del servidor),
 * devuelve el estado actual de todos los procesos en el servidor,
 * en un único registro con un bloque de longitud fija por proceso.
 */

public void OP00CAPN(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfigSrv, Integer ipProceso)
  throws Exception
{
   // The server name is the first 8 characters of the received data, so shorter data throws
   // StringIndexOutOfBoundsException to the caller.
   String Servidor=new String(opServices.getDataRec().substring(0,8));
   SrvConfig opConfig= opSistema.getSrvCfg(Servidor);
   RojString opString= new RojString();

   // Si no se ha encontrado la configuración del servidor
   if (opConfig==null)
   {
       System.out.println("Servidor NO encontrado");
     // When the server is not found, 90000501 is returned and no data is set for sending.
     opServices.setReturnCode(90000501);
     return;
   }

    // One block is written per process, so aHijo must hold at least getProcesos() entries.
    int n_proc=opConfig.getProcesos();
    for (int i=0; i < n_proc; i++)
    {
     opString.concat(opConfig.iEstadoInterno,2,'0',1);
     opString.concat(opConfig.aHijo[i].getFuncion(),8,' ',0);	/* Funcion */
     opString.concat(opConfig.aHijo[i].getUsuario(),8,' ',0);	/* Usuario */
     opString.concat(opConfig.aHijo[i].getHoraC(),7,' ',1);	/* Horaconexion */
     opString.concat(opConfig.aHijo[i].getHoraF(),7,' ',1);         /* Horafuncion */
     opString.concat(opConfig.aHijo[i].getDirIP(),15,' ',0);	/* DirIP de la conexion */
     // The state text is padded to 12 characters, which fits the longest text, "No Arrancado" (12
     // characters).
     opString.concat(GetTextStateComm(opConfig.aHijo[i].iEstadoInterno),12,' ',0);	/* Estado interno del proceso */
     opString.concat(opConfig.aHijo[i].iTotConv,6,'0',1);	/* Entero con 6 digitos */
     opString.concat("??????",6,'0',1);	/* Entero con 6 digitos */
     opString.concat(opConfig.aHijo[i].iTotConv,6,'0',1);	/* Total Conversaciones */
     opString.concat(opConfig.aHijo[i].getNumProceso(),7,'0',1);
     opString.concat(opConfig.aHijo[i].getEnvios(),2,'0',1);
     opString.concat(opConfig.aHijo[i].getPrimitiva(),1,'0',1);
     opString.concat(opConfig.aHijo[i].getCompE(),1,'0',1);
     opString.concat(opConfig.aHijo[i].getCodigo(),8,'0',1);
     opString.concat(opConfig.aHijo[i].getDataSend(),9,'0',1);
     opString.concat(opConfig.aHijo[i].getDataRec(),9,'0',1);
     // The field widths in each block add up to 116 characters, so three processes give a
     // 348-character record. The index takes two digits, so only 0 to 99 fit.
     opString.concat(i,2,'0',1);
   }

   // The record is sent only after every block is built, with return code 0.
   opServices.setDataSend(opString.getString());
   opServices.setReturnCode(0);
}

/** OPLINKFP escribe los datos recibidos al final del fichero ./pruebaFP.txt */
public void OPLINKFP(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer ipProceso)
  throws Exception
{
  RojFileDrv f=new RojFileDrv();

      // The path is relative to the working directory of the virtual machine, and no return code
      // is set here.
      f.writeEndFile("./pruebaFP.txt",opServices.getDataRec(),false);
}

/** Función OPLINKFG devuelve el contenido del fichero indicado en los datos */
public void OPLINKFG(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer ipProceso)
  throws Exception
{
      opServices.setDataSend(new String(Files.readAllBytes(Paths.get(opServices.getDataRec()))));
      opServices.setReturnCode(0);
}

/** Función OPLINKCS
 *
 * Los datos son "JV", la URL y el nombre lógico del servlet (251 caracteres cada uno)
 * y los datos del servlet: se envían por POST a la URL y se devuelve el cuerpo de la respuesta.
 */
public void OPLINKCS(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer ipProceso)
  throws Exception
{
   String szDatos=opServices.getDataRec();
   HttpURLConnection oConexion=(HttpURLConnection) new URL(szDatos.substring(2,253).trim()).openConnection();

   opServices.writeDebFile("Servlet: "+szDatos.substring(253,504).trim());
   oConexion.setRequestMethod("POST");
   oConexion.setDoOutput(true);
   try (OutputStream oSalida=oConexion.getOutputStream())
   {
      oSalida.write(szDatos.substring(504).getBytes());
   }
   try (InputStream oEntrada=oConexion.getInputStream())
   {
      opServices.setDataSend(new String(oEntrada.readAllBytes()));
   }
   opServices.setReturnCode(0);
}

/** Función OPLINKNS. Solo informa de su ejecución y devuelve código 0 */

public void OPLINKNS(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer ipProceso)
  throws Exception
{
     System.out.println("Ejecutada OPLINKNS");
     opServices.setReturnCode(0);
}

/** Función OPLINKPS */

public void OPLINKPS(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer ipProceso)
  throws Exception
{
          /* Análisis de la trama recibida. En este caso, solo mostrar por pantalla
           * la longitud de la trama recibida */
          System.out.println("Cantidad de datos recibidos por OPLINKPS: " +
                           ""+opServices.getDataRec().length());

          /* Imprimir si es completa o no */
          System.out.println("COMPLETITUD: "+opServices.getComplet());

          /* Envio de trama de respuesta */
          opServices.setDataSend(opServices.getDataRec());


          /* Actualizar el código de retorno */
          opServices.setReturnCode(90000006);
}


/** Función OPLINKPX */

public void OPLINKPX(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer ipProceso)
  throws Exception
{
   // Actualiza el return code de salida
   opServices.setReturnCode(90000007);
   /* Llamar a función SX */
   /* Envío de trama a la función SX */
   opServices.OPLINKSX("Vengo de Función Auxiliar OPLINKSX",0);
   /* Envío de trama de respuesta */
   opServices.setDataSend("Vengo de la función OPLINKPX");
   /* Actualizar el código de retorno */
   opServices.setReturnCode(90000008);
}




/** Función OPLINKRC.
 * Recargar una clase java dentro de una ejecución, utilizando un ClassLoader
 * propio para que cada carga lea de nuevo el bytecode de la clase.
 *
 */

public void OPLINKRC(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer ipProceso)
 throws Exception
{
   MspecLoader cLoader;
   Class cClase;
   boolean bLibreriaCargada;
   String szImport;
   char c_fsep;
   String szClassFile;
   String szLib;

   // Crea un nuevo objeto ClassLoader especifico
   cLoader= new MspecLoader();
   cClase=null;
   bLibreriaCargada=false;
   szImport=opConfig.getImport();
   c_fsep= (System.getProperty("file.separator")).charAt(0);
   szClassFile= new String(opServices.getDataRec());
   szClassFile= szClassFile.replace('.',c_fsep);
   szImport=szImport.replace('.',c_fsep);
   // getClassPath() is joined as it stands, so it must end in a separator. For example, import
   // "a.b" and data "C" give classpath + "a/b/C.class" on Unix.
   szLib=new String(opConfig.getClassPath()+szImport+c_fsep+szClassFile+".class");

   // Each call uses a new loader because one ClassLoader cannot define the same class name twice.
   // Loader failures arrive as OpenLinkException and are passed on below.
   try
     {
         System.gc(); // Forzar el borrado de basura en memoria
         cClase=cLoader.loadClass(szLib, opConfig, opConfig.getImport()+"."+opServices.getDataRec());
         // newInstance needs an accessible no-argument constructor and runs the class's static
         // initialisers.
         cClase.newInstance();
         bLibreriaCargada=true;
         // Para capturar las excepciones dadas en acceso a librerias
         // dinamicamente.
         cClase.getMethods();
         System.out.println("Recargada libreria: "+szLib);
     }
   catch (Exception e)
     {
      /* En caso de existir excepcion la libreria no queda cargada */
      bLibreriaCargada=false;

      // Load errors are logged and passed on, so the client gets the error code.
      System.out.println("Error al cargar la librería: "+szLib);
      System.out.println("Excepcion: "+e.getMessage());
      throw e;
     }
}

/** Función OPLINKRS
 *
 * Fuera de x86, programa con "at" la ejecución del script java_arrancar.sh
 * dentro de un minuto y termina la máquina virtual.
 */

public void OPLINKRS(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer ipProceso)
  throws Exception
{
   Runtime cRun;
   String szScript;

   System.out.println("Ejecutando OPLINKRS");

   String szOs=System.getProperty("os.arch");
   /* En x86 no se hace nada */
   if (szOs.compareTo("x86")==0)
   {
   }
   else
   {
      cRun=Runtime.getRuntime();
      szScript=new String(System.getProperty("user.dir")+System.getProperty("file.separator")+"java_arrancar.sh");
      System.out.println("Ejecutando script: "+szScript);
      // exec does not wait for "at"; the script is queued to run one minute later.
      cRun.exec("at -c -f "+szScript+" now + 1 minutes");
      // Exiting immediately ends every process in this virtual machine with status 1. The queued
      // script is what starts it again.
      System.exit(1);
   }
}

//////////////////////////////////////////////////////////
}
