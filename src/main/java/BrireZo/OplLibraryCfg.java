/*
 * Runs one remote call for a child slot of the server configuration. FuncionRemota first pulls the
 * remaining input blocks while the child's input completeness is 2 and merges them.
 * ejecutarFuncion then picks the target class (a stored session object, a built-in class for names
 * starting with OP or XML, or each configured library loaded by name or reloaded from its .class
 * file) and invokes the matching method by reflection. enviarTodo sends the result in
 * record-aligned blocks. FuncionRemota sets the fields oServices, oConfigPadre and oLG at its
 * start, and the helpers read them, so it must run before any of them. Failures become numeric
 * codes stored on the child and rethrown as OpenLinkException.
 */
package BrireZo;

import BelriLix.AppSistema;

import BelsaNex.OpenLinkException;
import BelsaNex.OplFunServices;
import BelsaNex.OplLogDeb;

import SelroTro.SrvActividad;
import SelroTro.SrvConfig;
import SelroTro.SrvConstants;

import Roj.Utilities.RojException;
import Roj.Utilities.RojFileDrv;
import Roj.Utilities.RojString;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 *  Carga la libreria que contiene la funcion remota solicitada, la ejecuta
 *  por reflexion y gestiona la recepcion y el envio de los datos por bloques.
 *
 *  La operativa seguida es la siguiente:
 *
 *      -- Recepcion de parametros (entrada)
 *      -- Carga de la libreria
 *      -- Ejecucion
 *      -- Envio de parametros (salida)
 */



public class OplLibraryCfg implements SrvConstants {

	    /** Instancia de la clase exportada que proporciona
        los servicios de OPL */
     private OplFunServices oServices;

     /** Contexto de la configuracion global */
     private SrvConfig oConfigPadre;

     /**
      * Log and debug writer, built anew in each FuncionRemota call from the configured log and
      * debug file names. comprimirTrama and ejecutarFuncion write through this field, while
      * enviarTodo builds its own local writer on the same files.
      */
     private OplLogDeb oLG;

     /** Realiza el intercambio de parametros de entrada/salida y la
     ejecucion de la operacion remota. */
     public void FuncionRemota(AppSistema opSistema,SrvConfig opConfigPadre, int ipNumHijo)
     throws OpenLinkException {

         // Control string passed to every OplFunServices built in this call: the first one, the
         // one rebuilt after a multi-block receive, and the one for a second XML step.
         String szCtrl;
         szCtrl = new String("Soy communicate");

         // Stored first because the helper methods read the configuration through this field
         // rather than through their own parameters.
         oConfigPadre=opConfigPadre;
         // Must exist before any debug write below and before the helpers log anything.
         oLG = new OplLogDeb (oConfigPadre.getSrvLogFile(),oConfigPadre.getSrvDebugFile());
         // Services object for the first phase, tied to child slot ipNumHijo and the configured
         // buffer size. It is replaced after a multi-block receive and again when an XML function
         // switches the child to another function.
         oServices = new OplFunServices (oConfigPadre, oConfigPadre.aHijo[ipNumHijo], szCtrl, oConfigPadre.getBufferSize());

         // Reused for every debug record in this method and rebuilt before each one.
         RojString oRojString;


         // Only three exception types are handled here. RojException becomes code 21021031,
         // SecurityException is only logged, and an OpenLinkException sets the child's output
         // completeness to 1 before it propagates.
         try {

            // Recibimos si no hemos recibido completo

            if (oConfigPadre.aHijo[ipNumHijo].getCompE()==2) {

                 // Accumulator for the whole input, started from the block the child already
                 // holds; the loop below appends each later block to it.
                 RojString opString = new RojString(2*oConfigPadre.getBufferSize ());
                 opString.concat(oConfigPadre.aHijo[ipNumHijo].getDataRec());

                 // Escritura en el fichero debug

                 if (oConfigPadre.getSrvDebugLevel()==1) {
                     // Debug record for the block received before this call, written only at debug
                     // level 1. A failure while building it only prints a message and does not
                     // stop the receive.
                     oRojString = new RojString();
                     try {
                         oRojString.concatSL("OPLINKSH ...........: Recibir Todo");
                         oRojString.concatSL("   Funcion .........: "+oConfigPadre.aHijo[ipNumHijo].getFuncion());
                         oRojString.concatSL("   Completitud .....: 2");
                         oRojString.concatSL("   Datos ...........: "+oConfigPadre.aHijo[ipNumHijo].getDataRec().length()+" Bytes");

                         oLG.escribeHoraDebug(oRojString);
                         oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                     } catch (RojException oRojE) {
                         System.out.println("Imposible escribir en el fichero de debug");
                     }

                 }

                 // -----------------------------------
                 // RECIBIR TODO ( OPLINKSH )
                 // -----------------------------------

                 do {
                     // Each call with empty data and 0 fetches one more input block into the
                     // services object, and the loop repeats while the reported completeness stays
                     // 2. If the calls report 2 and then 0, there are two calls here and three
                     // blocks are merged, counting the one already held.
                     oServices.OPLINKSX("", 0);
                     // The block is appended before the loop test, so the final block, whose
                     // completeness ends the loop, is also kept.
                     opString.concat(oServices.getDataRec());

                     // Escritura en el fichero debug

                     if (oConfigPadre.getSrvDebugLevel()==1) {
                         // Same debug record as above, but with the completeness and size of the
                         // block just received.
                         oRojString = new RojString();
                         try {
                             oRojString.concatSL("OPLINKSH ...........: Recibir Todo");
                             oRojString.concatSL("   Funcion .........: "+oConfigPadre.aHijo[ipNumHijo].getFuncion());
                             oRojString.concatSL("   Completitud .....: "+oServices.getComplet());
                             oRojString.concatSL("   Datos ...........: "+oServices.getDataRec().length()+" Bytes");

                             oLG.escribeHoraDebug(oRojString);
                             oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                         } catch (RojException oRojE) {
                             System.out.println("Imposible escribir en el fichero de debug");
                         }
                     }

                 } while (oServices.getComplet() == 2);

                // Ya hemos recibido todo

                // CREAMOS UNA ESTRUCTURA OplFunServices PARA LA FUNCION
                // SOBRECARGANDO la anterior

                oConfigPadre.aHijo[ipNumHijo].setDataRec(opString.getString());
                // The child's input completeness becomes the value that ended the loop, so it is
                // no longer 2 once the merged data is stored.
                oConfigPadre.aHijo[ipNumHijo].setCompE(oServices.getComplet());

                // Rebuilt after the child holds the merged data, so the function runs with a fresh
                // services object instead of the one used for receiving.
                oServices =  new OplFunServices (oConfigPadre, oConfigPadre.aHijo[ipNumHijo], szCtrl, oConfigPadre.getBufferSize());
             }

              // Ejecutamos la funcion remota

             if (isXMLFunction(opSistema,oConfigPadre,ipNumHijo,oServices))
             {
                 // Name saved before the call because an XML function may change the child's
                 // function name. The comparison below uses this copy to decide whether a second
                 // function must run.
                 String szFuncionXML = oConfigPadre.aHijo[ipNumHijo].getFuncion();

                 //-------------------------------------------------
                 // INVOCACION FUNCION
                 //-------------------------------------------------

                 ejecutarFuncion(opSistema,oConfigPadre,ipNumHijo,oServices);

                 // Solo si la funcion XML ha indicado otra funcion (XML001OP) se ejecuta esta
                 if (!szFuncionXML.equals(oConfigPadre.aHijo[ipNumHijo].getFuncion())) {

                 //-------------------------------------------------
                 // NUEVO OBJETO DE TIPO OplFUNServices DESTINADO AL RESULTADO
                 //-------------------------------------------------

                 oServices =  new OplFunServices (oConfigPadre, oConfigPadre.aHijo[ipNumHijo], szCtrl, oConfigPadre.getBufferSize());

                 //-------------------------------------------------
                 // INVOCACION FUNCION (XML)
                 //-------------------------------------------------
                 ejecutarFuncion(opSistema,oConfigPadre,ipNumHijo,oServices);
                 }

             } else {
                 // Caso NO XML
                 ejecutarFuncion(opSistema,oConfigPadre,ipNumHijo,oServices);
             }

             // Escritura en el fichero debug

             if (oConfigPadre.getSrvDebugLevel()==1) {
                 // Result summary taken from the services object of the last function run, before
                 // any block is sent. The size shown is therefore the full result, not the last
                 // block.
                 oRojString = new RojString();
                 try {
                     oRojString.concatSL(oConfigPadre.aHijo[ipNumHijo].getFuncion()+" ...........: Resultado");
                     oRojString.concatSL("   Codigo retorno ..: "+oServices.getReturnCode());
                     oRojString.concatSL("   Completitud .....: "+oServices.getComplet());
                     oRojString.concatSL("   Datos ...........: "+oServices.getDataSend().length()+" Bytes");

                     oLG.escribeHoraDebug(oRojString);

                 } catch (RojException oRojE) {
                     System.out.println("Imposible escribir en el fichero de debug");
                 }

                 // Written outside the try, so the record is still written when building it failed
                 // part way.
                 oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());

             }

             // Enviamos toda la información con control primitivas

            enviarTodo (opConfigPadre.aHijo[ipNumHijo], oServices);

            // Fijamos los valores de retorno

            opConfigPadre.aHijo[ipNumHijo].setCodigo(oServices.getReturnCode ());
            // After enviarTodo, the services' send data holds only the last part of the result, or
            // nothing if sending stopped early, and that is what the child keeps. The return code
            // is the function's own when every block went out, or whatever the last send left when
            // sending stopped early.
            opConfigPadre.aHijo[ipNumHijo].setDataSend(oServices.getDataSend());

            // MARCAMOS TAREA COMO COMPLETADA
            opConfigPadre.aHijo[ipNumHijo].iEstadoInterno = OPL_STATE_GATEWAY;

         } catch (RojException oRojE) {

             // The RojException message becomes the child's reply text with code 21021031, and the
             // same number is rethrown.
             opConfigPadre.aHijo[ipNumHijo].setDataSend(oRojE.getMessage());
             opConfigPadre.aHijo[ipNumHijo].setCodigo(21021031);
             throw new OpenLinkException(21021031);
         } catch (SecurityException oSE) {
            // A SecurityException is only logged: the method returns normally without setting the
            // child's code, reply or final state.
            oLG.escribeServidor (oSE.getMessage());
         } catch (OpenLinkException oOplE) {
             // Output completeness 1 is stored on the child before the same exception is passed on
             // unchanged.
             opConfigPadre.aHijo[ipNumHijo].setCompS(1);
             oLG.escribeServidor ("ERROR: "+ oOplE.getErrorNumber());
             throw oOplE;
         }




     }

     /**
      * Deflates the send text of opServices and stores the compressed bytes, read back as a String
      * in the default charset, as the send data of the field oServices. It logs the input size,
      * compressed size and elapsed milliseconds. Any exception is logged and printed rather than
      * thrown.
      */
     private void comprimirTrama(SrvActividad opConfigHijo, OplFunServices opServices) {

             try {

                 RojFileDrv oRojFileDrv = new RojFileDrv();
                 Deflater compress = new Deflater();
                 Inflater descompress = new Inflater();

                 int iComp,iDesc;
                 byte[] b2;           // Comprimido
                 byte[] b1;           // Descomprimido/Origen
                 String szTemp;       // Trama comprimida para el envio
                 String szTramaDesc;  // Asignar la trama y facilitar su tratamiento
                 long Tpo1 =0, Tpo2=0, iDif=0;
                 Date oHora = new Date();

                 // Text to compress. Its char count is logged as the input size, while the byte
                 // array below uses the default encoding, so both sizes match only for single-byte
                 // text.
                 szTramaDesc = new String(opServices.getDataSend());   // Trama de entrada en texto
                 iDesc = szTramaDesc.length();
                 b1 = szTramaDesc.getBytes();

                 oLG.escribeServidor ("Tamaño de texto a  comprimir("+iDesc+"): ");

                 // MEDICION

                 oHora = new Date();
                 Tpo1 = oHora.getTime();

                 // Output buffer as long as the input. deflate writes at most this many bytes;
                 // output that does not fit stays inside the Deflater and is not read.
                 b2 = new byte[b1.length];
                 compress.setInput(b1, 0, iDesc);
                 // finish marks the end of input so that deflate emits the final compressed block.
                 // Without it, a single deflate call on small input can return 0 bytes because the
                 // Deflater waits for more data.
                 compress.finish(); // Importantisimo
                 iComp =compress.deflate(b2);

                 // Only the first iComp bytes are turned into text; for example, 1000 input bytes
                 // that compress to 180 give a 180-byte string.
                 szTemp = new String(b2,0,iComp);
                 // Written to the field, not to the opServices parameter; the two are the same
                 // object only when the caller passes the field.
                 oServices.setDataSend(szTemp);

                 // MEDICION

                 oHora = new Date();
                 Tpo2 = oHora.getTime();
                 // Elapsed compression time in milliseconds, taken from two Date readings.
                 iDif = Tpo2 - Tpo1;

                 oLG.escribeServidor ("Tpo. de Compresion: "+iDif);
                 oLG.escribeServidor ("Tamaño del texto comprimido ("+ iComp+"): ");

             } catch (Exception f) {
                    // Any failure ends the method here after logging and a stack trace, and the
                    // send data is left as it was.
                    oLG.escribeServidor ("Error: " + f.getMessage());
                    f.printStackTrace();
             }

     }



     /**
      * Finds the class and method named by the child's function and invokes it. A stored session
      * object (primitives 2 and 3) is checked first; otherwise each configured library is tried in
      * turn, or a single built-in class for OP and XML names. The method is found by exact name
      * among declared methods and then fetched with getMethod using the same parameter types, so
      * it must also be public. Success sets the child state to OPL_STATE_FUNCTION; each failure
      * stores reply text and a code on the child and throws OpenLinkException.
      */
     private void ejecutarFuncion(AppSistema opSistema,SrvConfig opConfigPadre,int ipNumHijo,OplFunServices opServices)
     throws OpenLinkException {
           boolean bEncFuncion = false;
           boolean bLibreriaCargada = false;
           // Start time for the elapsed-time measure. It is reset just before the method scan once
           // a class is loaded, so on a path that never loads a class the time counts from method
           // entry.
           long Tpo1 = System.currentTimeMillis();
           long Tpo2 = 0;
           long iDif = 0;
           Date oHora = new Date();
           RojString oRojString = new RojString();

           Class cClase = null;
           Class cClaseAux = null;
           Object oObj = null;

           // Referencia a VALOR FIJO de cada funcion
           String szFuncion = new String ();

           SrvActividad oConfigHijo;

           // Child slot read through the field oConfigPadre, which FuncionRemota set to the same
           // object passed as opConfigPadre.
           oConfigHijo=oConfigPadre.aHijo[ipNumHijo];

           try {

                     // Name looked up by every comparison below, copied from the child at entry.
                     szFuncion = oConfigHijo.getFuncion();

                     // salir ends the library loop once a built-in class was tried or a method was
                     // invoked.
                     boolean salir = false;
                     boolean bSession = false;

                     // Library class names, combined with the import package below, and their
                     // count. The loop runs over the count, so a count of 0 skips every lookup,
                     // including the scan of a recovered session object, and ends in the not-found
                     // error.
                     Vector v = oConfigPadre.getLibrerias();
                     int n_librerias = oConfigPadre.getCantLibrerias();
                     // Loader used only on the reload path, to read a class file by its path.
                     MspecLoader cLoader = new MspecLoader();
                     String szImport = oConfigPadre.getImport();
                     char c_fsep = System.getProperty("file.separator").charAt(0);
                     // Package turned into a directory path for the reload. With import lib.fun
                     // and separator '/', szImport becomes lib/fun/, and the file read for library
                     // Ventas is classPath + lib/fun/Ventas.class.
                     szImport = szImport.replace('.', c_fsep);
                     szImport=szImport+c_fsep;

                     // Label for the debug output only: 1 built-in class, 2 static load or session
                     // object, 3 reload from file. Every branch but the session one sets it only
                     // when the debug level is 1.
                     int tipo_ejec = 0;                            // Flag de tipo de ejecucion

                     // The debug text started here grows through the lookup and is written once
                     // the method is found or reported missing.
                     if (oConfigPadre.getSrvDebugLevel()==1) {
                         oRojString = new RojString();
                         try {
                             oRojString.concatSL("OPLINKSH ...........: Ejecutar Funcion");
                             oRojString.concatSL("   Import ..........: "+szImport);
                         } catch (RojException oRojE) {
                             System.out.println("Imposible escribir en el fichero de debug");
                         }

                     }

                     // Recuperacion del objeto de la sesion

                       if(oConfigHijo.getPrimitiva()==2 || oConfigHijo.getPrimitiva()==3) {

                         // The stored object must be non-null for primitives 2 and 3, because
                         // getClass is called on it directly.
                         Object oObjAux = oConfigHijo.getObject ();

                         cClaseAux = oObjAux.getClass();

                         // Comparamos todos los nombres de metodo de los MIEMBRO de la clase

                         Method[] aMetodos = cClaseAux.getDeclaredMethods();

                         for(int i=0; i<aMetodos.length; i++) {

                            String szMetodoActual = aMetodos[i].getName();

                            // Exact name match. The first declared method with that name makes the
                            // session object the target, and setting bSession skips the library
                            // loading below.
                            if (szMetodoActual.compareTo(szFuncion) == 0) {
                                oObj=oObjAux;
                                cClase=cClaseAux;
                                bSession = true;
                                bLibreriaCargada = true;
                                tipo_ejec = 2;

                                if (oConfigPadre.getSrvDebugLevel()==1) {
                                    try {
                                        oRojString.concatSL("   Sesion ..........: Recuperada ("+cClase.getName()+")");
                                    } catch (RojException oRojE) {
                                        System.out.println("Imposible escribir en el fichero de debug");
                                    }
                                }

                                break;
                            }
                         }

                     }

/* ************************************************************************* */
/* LIBRERIA DE FUNCIONES                                                     */
/* ************************************************************************* */
 
                     if (oConfigPadre.getSrvDebugLevel()==1 && !bSession) {
                         try {
                             oRojString.concatSL("   Sesion ..........: NO Recuperada");
                         } catch (RojException oRojE) {
                             System.out.println("Imposible escribir en el fichero de debug");
                         }
                     }

                     // Con nivel de seguridad 1 no se carga OPLINKNS como funcion interna
                     for (int j=0; j<n_librerias && !salir; j++)
                     {
                         // With a session object no class is loaded; the pass only runs the method
                         // scan below on the session's class.
                         if (!bSession) {
                                oLG.escribeServidor ("Libreria: "+j);
                                // Reset for each library, so a load failure in this pass keeps the
                                // scan below from using the previous library's class.
                                bLibreriaCargada = false;

                                // Names starting with OP or XML go to a built-in class instead of
                                // the library list. The exception is OPLINKNS at security level 1,
                                // which is searched in the libraries like any other name. For
                                // example, OP0123 loads OTMFunctions, OPABC loads OplFunctions and
                                // XMLABC loads OplFunctionsXML.
                                if ((szFuncion.regionMatches(0,"OP",0,2) &&
                                       !(szFuncion.equals("OPLINKNS") && oConfigPadre.getSeguridad()==1))
                                            ||
                                        szFuncion.regionMatches(0,"XML",0,3)
                                  )
                                {
                                  if (szFuncion.regionMatches(0,"OP",0,2)) {

                                      if (oConfigPadre.getSrvDebugLevel()==1) {
                                          try {
                                              if (szFuncion.regionMatches(0,"OP0",0,3))
                                                  oRojString.concatSL("   Cargando clase ..: BrireZo.OTMFunctions");
                                              else
                                                  oRojString.concatSL("   Cargando clase ..: BrireZo.OplFunctions");
                                              tipo_ejec = 1;
                                            } catch (RojException oRojE) {
                                               System.out.println("Imposible escribir en el fichero de debug");
                                            }
                                        }

                                      if (szFuncion.regionMatches(0,"OP0",0,3))
                                          cClase = Class.forName("BrireZo.OTMFunctions");
                                      else
                                          cClase = Class.forName("BrireZo.OplFunctions");

                                  } else {

                                      if (oConfigPadre.getSrvDebugLevel()==1) {
                                           try {
                                               oRojString.concatSL("   Cargando clase ..: BrireZo.OplFunctionsXML");
                                           } catch (RojException oRojE) {
                                               System.out.println("Imposible escribir en el fichero de debug");
                                           }
                                          tipo_ejec = 1;
                                      }

                                      cClase = Class.forName("BrireZo.OplFunctionsXML");
                                  }

                                  // Needs an accessible no-argument constructor; otherwise
                                  // newInstance raises InstantiationException or
                                  // IllegalAccessException, which are handled below.
                                  oObj = cClase.newInstance();
                                  bLibreriaCargada = true;
                                  // A built-in class ends the library loop after this pass whether
                                  // or not the method is found, so a missing OP or XML name is
                                  // never looked up in the libraries.
                                  salir = true;
                              }
                              else
                              {
                                  // Reload from file only when the configuration asks for it and
                                  // the child's primitive is 0 or 1; otherwise the library is
                                  // loaded by name through normal class loading.
                                  if (oConfigPadre.getRecargar() && (oConfigHijo.getPrimitiva()==0 || oConfigHijo.getPrimitiva()==1))
                                  {
                                      // The reload path is logged on every reload, not only at
                                      // debug level 1.
                                      oLG.escribeServidor ("Recargando clase: "+oConfigPadre.getClassPath()+szImport+v.elementAt(j).toString()+".class");

                                      // Recarga dinamica de la clase desde el fichero
                                      if (oConfigPadre.getSrvDebugLevel()==1) {
                                          tipo_ejec = 3;
                                          try {
                                              oRojString.concatSL("   Recargando clase : "+oConfigPadre.getClassPath()+szImport+v.elementAt(j).toString()+".class");
                                           } catch (RojException oRojE) {
                                               System.out.println("Imposible escribir en el fichero de debug");
                                           }
                                      }

                                      try {
                                            // The loader gets the class file path and the binary
                                            // name it must define; in the example above the name
                                            // is lib.fun.Ventas.
                                            cClase = cLoader.loadClass(
                                                      oConfigPadre.getClassPath() +
                                                      szImport  + v.elementAt(j).toString()+".class",oConfigPadre,oConfigPadre.getImport()+"."+v.elementAt(j).toString());

                                            oObj = cClase.newInstance();
                                            bLibreriaCargada = true;
                                      } catch (OpenLinkException oOplE) {

                                           // A failed reload ends this library's pass without a
                                           // scan. bEncFuncion is set so that, if no later library
                                           // loads, the not-found error is skipped and the finally
                                           // block reports 21522900 for the unloaded library
                                           // instead.
                                           if (oConfigPadre.getSrvDebugLevel()==1) {
                                               try {
                                                   oRojString.concatSL("   ERROR ...........: "+oOplE.getMessage());
                                                } catch (RojException oRojE2) {}
                                           }
                                            bLibreriaCargada = false;
                                            bEncFuncion = true;
                                            oObj = null;
                                      }
                                  } else
                                  {
                                    // Cargando la clase de modo estatico
                                    if (oConfigPadre.getSrvDebugLevel()==1) {
                                        try {
                                            oRojString.concatSL("   Cargando clase ..: "+oConfigPadre.getImport()+"."+v.elementAt(j).toString());
                                         } catch (RojException oRojE) {
                                             System.out.println("Imposible escribir en el fichero de debug");
                                         }
                                        tipo_ejec = 2;
                                    }
                                    // Static load through Class.forName. A missing class raises
                                    // ClassNotFoundException, which ends the whole lookup with
                                    // code 22522900 rather than moving on to the next library.
                                    cClase = Class.forName(oConfigPadre.getImport()+"."+v.elementAt(j).toString());
                                    oObj = cClase.newInstance();
                                    bLibreriaCargada = true;
                                  }
                              }
                         }

                         // Runs for the class loaded in this pass or for the session class.
                         if (bLibreriaCargada) {

                              // getDeclaredMethods lists only the methods the class itself
                              // declares, so a method inherited from a superclass is never
                              // matched.
                              Method[] aMetodos = cClase.getDeclaredMethods();

                              // Rescatamos las funciones de la clase indicadas anteriormente

                              oLG.escribeServidor ("NO HE PASADO GETDECLAREDMETHODS");

                              oHora = new Date();
                              // Timing restarts here, so iTpoFunc covers the scan and the
                              // invocation.
                              Tpo1 = oHora.getTime();

                              // Marks the child's time just before the scan; the finally block
                              // marks it again afterwards.
                              oConfigHijo.setHoraF();

                              for(int i=0; i<aMetodos.length; i++) {
                                  // Cleared for each method, so after a full scan with no match
                                  // the flag is false and the loop moves on to the next library.
                                  bEncFuncion = false;
                                  String szMetodoActual = aMetodos[i].getName();

                                  // Every declared method name is logged during the scan.
                                  oLG.escribeServidor ("Funcion: "+szMetodoActual);

                                  // Function ABC matches only a method named exactly ABC, and the
                                  // first declared method with that name decides the parameter
                                  // types used below.
                                  if (szMetodoActual.compareTo(szFuncion) == 0) {
                                      bEncFuncion = true;

                                        // Solo se almacena el objeto si no venia de una sesion
                                        if (!bSession && (oConfigHijo.getPrimitiva()==1 || oConfigHijo.getPrimitiva()==2)) {
                                            // Actualizamos en el HIJO para que el Padre recupere a los siguientes

                                            oConfigHijo.setObject(oObj);
                                            if (oConfigPadre.getSrvDebugLevel()==1) {
                                                try {
                                                    oRojString.concatSL("   Sesion Almacenada: "+cClase.getName());
                                                } catch (RojException oRojE) {
                                                    System.out.println("Imposible escribir en el fichero de debug");
                                                }
                                            }
                                        }

                                        if (oConfigPadre.getSrvDebugLevel()==1) {
                                            try {
                                                oRojString.concatSL("   Func. encontrada : "+szFuncion);
                                                oRojString.concat("   Tipo ejecucion ..: ");

                                                // Prints the tipo_ejec label; a value of 0 prints
                                                // nothing after the heading.
                                                switch(tipo_ejec) {
                                                    case 1: oRojString.concatSL("Interna"); break;
                                                    case 2: oRojString.concatSL("Estatica"); break;
                                                    case 3: oRojString.concatSL("Dinamica"); break;
                                                    default:break;
                                                }

                                                oLG.escribeHoraDebug(oRojString);
                                            } catch (RojException oRojE) {
                                                System.out.println("Imposible escribir en el fichero de debug");
                                            }

                                            oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                                        }

                                        // Arguments are filled by position, with one slot per
                                        // parameter of the matched method.
                                        Class[] aParams = aMetodos[i].getParameterTypes();
                                        // Slots not assigned below stay null, so a library method
                                        // with more than one parameter receives null for the rest.
                                        Object[] setParams = new Object[aParams.length];

                                        // EN FUNCION DE LA RUTINA

                                        // -------------------------------------------------------------
                                        // Params para una funcion interna (OP / XML)
                                        // -------------------------------------------------------------

                                        if (szFuncion.regionMatches(0,"OP",0,2) ||
                                             szFuncion.regionMatches(0,"XML",0,3))
                                        {
                                            // Built-in OP and XML functions receive the services
                                            // object, the system object, the configuration and the
                                            // child index, in that order, so the array needs four
                                            // slots here.
                                            setParams[0]=oServices;
                                            setParams[1]=opSistema;
                                            setParams[2]=oConfigPadre;
                                            setParams[3]= new Integer (ipNumHijo);
                                        } else
                                        {

                                           //-----------------------------------------------------------
                                           // Parametros específicos de la función remota
                                           //-----------------------------------------------------------
                                           setParams[0] = oServices;
                                        }

                                        // Escritura en el fichero debug
                                        // Parametros aplicacion

                                        if (oConfigPadre.getSrvDebugLevel()==1) {
                                            // Parameter dump before the call; the password is
                                            // printed as a mask instead of being read.
                                            oRojString = new RojString();
                                            try {
                                                oRojString.concatSL(szFuncion+" ...........: Parametros");
                                                oRojString.concatSL("   Buffer Size .....: "+oServices.getBufferSize());
                                                oRojString.concatSL("   Completitud .....: "+oServices.getComplet());
                                                oRojString.concatSL("   Usuario .........: "+oServices.getUser());
                                                oRojString.concatSL("   Password ........: ********");
                                                oRojString.concatSL("   Codigo retorno ..: "+oServices.getReturnCode());
                                                oRojString.concatSL("   Datos Recibidos .: "+oServices.getDataRec().length()+" Bytes");

                                                oLG.escribeHoraDebug(oRojString);
                                            } catch (RojException oRojE) {
                                                System.out.println("Imposible escribir en el fichero de debug");
                                            }

                                            oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());

                                        }

                                        // getMethod finds only public methods. A non-public
                                        // declared method with the right name therefore raises
                                        // NoSuchMethodException and ends as code 21000082.
                                        Method Metodo = cClase.getMethod(szFuncion,aParams);

                                        // NUEVO ESTADO

                                        oConfigHijo.iEstadoInterno = OPL_STATE_FUNCTION;
                                        // Exceptions thrown by the invoked method arrive wrapped
                                        // in InvocationTargetException and are classified below.
                                        Metodo.invoke(oObj,setParams);

                                        // Ends the library loop after the first successful call.
                                        salir = true;
                                        break;
                                   }
                              }
                          }
                      }

                     // Reached when every pass ended without a match. The NoSuchMethodException
                     // thrown here is caught by the handler below, which sets code 21000082 again
                     // and converts it to OpenLinkException.
                     if (!bEncFuncion) {
                         // Marked as loaded so the finally block does not replace the not-found
                         // error with 21522900.
                         bLibreriaCargada = true;
                         // Escribimos en debug = Error porque la funcion no ha sido encontrada

                         if (oConfigPadre.getSrvDebugLevel()==1) {
                             try {
                                 oRojString.concatSL("   "+szFuncion+" ........: No Encontrada");
                                 oRojString.concatSL("   Error ...........: 21000082");
                                 oLG.escribeHoraDebug(oRojString);
                             } catch (RojException oRojE) {
                                 System.out.println("Imposible escribir en el fichero de debug");
                             }

                             oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                         }

                         // Reply text and code for a missing function, stored before the exception
                         // is thrown.
                         opConfigPadre.aHijo[ipNumHijo].setDataSend("Función Remota no encontrada");
                         opConfigPadre.aHijo[ipNumHijo].setCodigo(21000082);
                         throw new NoSuchMethodException();
                     }

                 } catch (java.lang.NoClassDefFoundError oNoDefE) {
                     // Each handler follows the same pattern: the stack trace goes to standard
                     // error and is also captured as text, which becomes the child's reply data.
                     StringWriter szWriter = new StringWriter();
                     PrintWriter pWriter = new PrintWriter (szWriter);
                     oNoDefE.printStackTrace();
                     oNoDefE.printStackTrace(pWriter);
                     String szError = new String (szWriter.getBuffer());

                   if (oConfigPadre.getSrvDebugLevel()==1) {
                         oRojString = new RojString(65000);
                         try {

                             oRojString.concatSL(szFuncion+" ...........: ERROR");
                             oRojString.concatSL("   Error ...........: 21529005");
                             oRojString.concatSL("   Descripcion .....: "+szError);
                             oLG.escribeHoraDebug(oRojString);
                         } catch (RojException oRojE) {
                             System.out.println("Imposible escribir en el fichero de debug");
                         }

                        oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                    }

                     opConfigPadre.aHijo[ipNumHijo].setDataSend(szError);
                     opConfigPadre.aHijo[ipNumHijo].setCodigo(21529005);
                     // Each handler throws a new OpenLinkException carrying the code it just
                     // stored on the child.
                     throw new OpenLinkException(21529005);
                 } catch (SecurityException oSecE) {
                     StringWriter szWriter = new StringWriter();
                     PrintWriter pWriter = new PrintWriter (szWriter);
                     oSecE.printStackTrace();
                     oSecE.printStackTrace(pWriter);
                     String szError = new String (szWriter.getBuffer());

                   if (oConfigPadre.getSrvDebugLevel()==1) {
                         oRojString = new RojString(65000);
                         try {

                             oRojString.concatSL(szFuncion+" ...........: ERROR (Security)");
                             oRojString.concatSL("   Error ...........: 21529005");
                             oRojString.concatSL("   Descripcion .....: "+szError);
                             oLG.escribeHoraDebug(oRojString);
                         } catch (RojException oRojE) {
                             System.out.println("Imposible escribir en el fichero de debug");
                         }

                        oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                    }

                     opConfigPadre.aHijo[ipNumHijo].setDataSend(szError);
                     opConfigPadre.aHijo[ipNumHijo].setCodigo(21529005);
                     throw new OpenLinkException(21529005);
                 } catch (NoSuchMethodException e) {

                     // The reply text here is the exception's toString, without a stack trace.
                     opConfigPadre.aHijo[ipNumHijo].setDataSend(e.toString());
                     opConfigPadre.aHijo[ipNumHijo].setCodigo(21000082);

                     if (oConfigPadre.getSrvDebugLevel()==1) {
                         oRojString = new RojString();
                         try {
                             oRojString.concatSL(szFuncion+" ...........: ERROR");
                             oRojString.concatSL("   Error ...........: 21000082");
                             oRojString.concatSL("   Descripcion .....: "+e.toString());
                             oLG.escribeHoraDebug(oRojString);
                         } catch (RojException oRojE) {
                             System.out.println("Imposible escribir en el fichero de debug");
                         }
                         oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                     }

                     throw new OpenLinkException(21000082);
                 } catch (IllegalAccessException eIAE) {
                     StringWriter szWriter = new StringWriter();
                     PrintWriter pWriter = new PrintWriter (szWriter);
                     eIAE.printStackTrace();
                     eIAE.printStackTrace(pWriter);
                     String szError = new String (szWriter.getBuffer());

                   if (oConfigPadre.getSrvDebugLevel()==1) {
                         oRojString = new RojString(65000);
                         try {
                             oRojString.concatSL(szFuncion+" ...........: ERROR (Illegal Access)");
                             oRojString.concatSL("   Error ...........: 21529005");
                             oRojString.concatSL("   Descripcion .....: "+szError);
                             oLG.escribeHoraDebug(oRojString);
                         } catch (RojException oRojE) {
                             System.out.println("Imposible escribir en el fichero de debug");
                         }
                        oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                    }

                     opConfigPadre.aHijo[ipNumHijo].setDataSend(szError);
                     opConfigPadre.aHijo[ipNumHijo].setCodigo(21529005);
                     throw new OpenLinkException(21529005);
                 } catch (IllegalArgumentException eIAE) {
                   StringWriter szWriter = new StringWriter();
                   PrintWriter pWriter = new PrintWriter (szWriter);
                   eIAE.printStackTrace();
                   eIAE.printStackTrace(pWriter);
                   String szError = new String (szWriter.getBuffer());

                   if (oConfigPadre.getSrvDebugLevel()==1) {
                         oRojString = new RojString(65000);
                         try {
                             oRojString.concatSL(szFuncion+" ...........: ERROR (Illegal Argument)");
                             oRojString.concatSL("   Error ...........: 21529005");
                             oRojString.concatSL("   Descripcion .....: "+szError);
                             oLG.escribeHoraDebug(oRojString);
                         } catch (RojException oRojE) {
                             System.out.println("Imposible escribir en el fichero de debug");
                         }
                        oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                    }

                   opConfigPadre.aHijo[ipNumHijo].setDataSend(szError);
                   opConfigPadre.aHijo[ipNumHijo].setCodigo(21529005);
                   throw new OpenLinkException(21529005);

                 } catch (InstantiationException eInsE) {
                     StringWriter szWriter = new StringWriter();
                     PrintWriter pWriter = new PrintWriter (szWriter);
                     eInsE.printStackTrace();
                     eInsE.printStackTrace(pWriter);
                     String szError = new String (szWriter.getBuffer());

                   if (oConfigPadre.getSrvDebugLevel()==1) {
                         oRojString = new RojString(65000);
                         try {
                             oRojString.concatSL(szFuncion+" ...........: ERROR (Instantiation)");
                             oRojString.concatSL("   Error ...........: 21529005");
                             oRojString.concatSL("   Descripcion .....: "+szError);
                             oLG.escribeHoraDebug(oRojString);
                         } catch (RojException oRojE) {
                             System.out.println("Imposible escribir en el fichero de debug");
                         }
                        oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                    }

                   opConfigPadre.aHijo[ipNumHijo].setDataSend(szError);
                   opConfigPadre.aHijo[ipNumHijo].setCodigo(21529005);
                   throw new OpenLinkException(21529005);

                 } catch (ClassNotFoundException eClNE) {
                     StringWriter szWriter = new StringWriter();
                     PrintWriter pWriter = new PrintWriter (szWriter);
                     eClNE.printStackTrace();
                     eClNE.printStackTrace(pWriter);
                     String szError = new String (szWriter.getBuffer());

                   if (oConfigPadre.getSrvDebugLevel()==1) {
                         oRojString = new RojString(65000);
                         try {
                             oRojString.concatSL(szFuncion+" ...........: ERROR (Class not found)");
                             oRojString.concatSL("   Error ...........: 22522900");
                             oRojString.concatSL("   Descripcion .....: "+szError);
                             oLG.escribeHoraDebug(oRojString);
                         } catch (RojException oRojE) {
                             System.out.println("Imposible escribir en el fichero de debug");
                         }
                        oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                    }

                     oLG.escribeServidor ("Clase no encontrada: "+eClNE.getMessage());
                     // Set so the finally block keeps 22522900 instead of replacing it with
                     // 21522900.
                     bLibreriaCargada = true;
                     opConfigPadre.aHijo[ipNumHijo].setDataSend(eClNE.toString());
                     opConfigPadre.aHijo[ipNumHijo].setCodigo(22522900);
                     throw new OpenLinkException(22522900);

                 } catch (InvocationTargetException e) {
                     StringWriter szWriter = new StringWriter();
                     PrintWriter pWriter = new PrintWriter (szWriter);
                     e.printStackTrace();
                     e.printStackTrace(pWriter);
                     String szError = new String (szWriter.getBuffer());

                     // The exception thrown by the invoked method. Its toString, the class name
                     // followed by ': ' and the message when there is one, decides the code below.
                     Throwable e2 = e.getTargetException ();
                     oLG.escribeServidor (e2.toString());

                     // No colon means no message; the final else branch then stores 21529005 with
                     // the stack trace text.
                     int iDosPuntos = e2.toString().indexOf(':');
                     if (iDosPuntos != -1) {
                         String szTipoExc = e2.toString().substring(0,iDosPuntos);

                         if (szTipoExc.compareTo("java.sql.SQLException")!= 0 &&
                             szTipoExc.compareTo("java.sql.BatchUpdateException")!= 0) {
                             // An OpenLinkException from the function keeps its own number and
                             // description and is rethrown unchanged.
                             if (szTipoExc.compareTo("BelsaNex.OpenLinkException")==0){
                                     OpenLinkException eOPL = (OpenLinkException) e2;
                                     opConfigPadre.aHijo[ipNumHijo].setDataSend(eOPL.getDescription ());
                                     opConfigPadre.aHijo[ipNumHijo].setCodigo(eOPL.getErrorNumber ());

                                     if (oConfigPadre.getSrvDebugLevel()==1) {
                                         oRojString = new RojString(5000);
                                         try {
                                             oRojString.concatSL(szFuncion+" ...........: ERROR ("+szTipoExc+")");
                                             oRojString.concatSL("   Error ...........: "+eOPL.getErrorNumber ());
                                             oRojString.concatSL("   Descripcion .....: "+eOPL.getDescription ());
                                             oLG.escribeHoraDebug(oRojString);
                                         } catch (RojException oRojE) {
                                             System.out.println("Imposible escribir en el fichero de debug");
                                         }
                                        oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                                    }

                                     // The original exception object is rethrown, not a copy.
                                     throw (eOPL);
                             } else {
                                     // Any other exception type gets code 21529005, with the
                                     // exception text as the reply.
                                     opConfigPadre.aHijo[ipNumHijo].setDataSend(e2.toString());
                                     opConfigPadre.aHijo[ipNumHijo].setCodigo(21529005);

                                     if (oConfigPadre.getSrvDebugLevel()==1) {
                                         oRojString = new RojString(65000);
                                         try {
                                             oRojString.concatSL(szFuncion+" ...........: ERROR ("+szTipoExc+")");
                                             oRojString.concatSL("   Error ...........: 21529005");
                                             oRojString.concatSL("   Descripcion .....: "+szError);
                                             oLG.escribeHoraDebug(oRojString);
                                         } catch (RojException oRojE) {
                                             System.out.println("Imposible escribir en el fichero de debug");
                                         }
                                        oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                                    }

                                     // The new exception carries the full exception text as its
                                     // description.
                                     throw new OpenLinkException(21529005,e2.toString());
                             }
                         } else { // ERROR BASE DATOS: NECESITO CALIFICAR LA EXCEPCION ORACLE

                             // Text after the first colon, that is, the message of the SQL
                             // exception.
                             String szExc = e2.toString().substring(iDosPuntos+1);

                             // For messages containing ORA-, the digits up to the next colon are
                             // added to 21700000. A message holding 'ORA-01234: text' gives 1234
                             // and code 21701234; without ORA- the code is 21700000.
                             int iORA = szExc.indexOf("ORA-");
                             int iError=0;

                             if (iORA!=-1) {
                                 iORA = iORA +4;
                                 iDosPuntos = szExc.indexOf(":",iORA);
                                 // If no colon follows the number, indexOf returns -1 and
                                 // substring throws; if the text between is not an integer, new
                                 // Integer throws NumberFormatException. The handlers here catch
                                 // neither.
                                 String szErrorSQL = szExc.substring(iORA,iDosPuntos);
                                 Integer IErrSQL = new Integer (szErrorSQL);
                                 iError = 21700000 + IErrSQL.intValue ();
                             } else
                                 iError = 21700000;

                             // The reply text is the message without the class name.
                             opConfigPadre.aHijo[ipNumHijo].setDataSend(szExc);
                             opConfigPadre.aHijo[ipNumHijo].setCodigo(iError);

                             if (oConfigPadre.getSrvDebugLevel()==1) {
                                 oRojString = new RojString(65000);
                               try {
                                      oRojString.concatSL(szFuncion+" ...........: ERROR ("+szTipoExc+")");
                                      oRojString.concatSL("   Error ...........: "+iError);
                                      oRojString.concatSL("   Descripcion .....: "+szError);
                                      oLG.escribeHoraDebug(oRojString);
                                  } catch (RojException oRojE) {
                                      System.out.println("Imposible escribir en el fichero de debug");
                                  }
                                  oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                              }

                             throw new OpenLinkException(iError,szExc);
                         }


                     } else {


                         // A wrapped exception without a message gets 21529005 with the captured
                         // stack trace as the reply.
                         opConfigPadre.aHijo[ipNumHijo].setDataSend(szError);
                         opConfigPadre.aHijo[ipNumHijo].setCodigo(21529005);
                         throw new OpenLinkException(21529005);
                     }
                 } finally {
                     // Siempre se actualiza el tiempo de ejecucion de la funcion
                     oLG.escribeServidor("Finally");

                     // Runs on success and on every error path, so the end mark and elapsed time
                     // are always recorded.
                     oConfigHijo.setHoraF();
                     oHora = new Date();
                     Tpo2 = oHora.getTime();
                     iDif = Tpo2 - Tpo1;

                     // Milliseconds since the start time; the int cast holds for durations under
                     // about 24 days.
                     oConfigHijo.iTpoFunc = (int) iDif;

                     // False when the last library pass ended in a failed reload, or when an
                     // exception left the try before any class was loaded, for example from
                     // newInstance. An exception thrown here replaces any exception already
                     // leaving the try or catch blocks.
                     if (!bLibreriaCargada) {

                         opConfigPadre.aHijo[ipNumHijo].setDataSend("Libreria no cargada");
                         opConfigPadre.aHijo[ipNumHijo].setCodigo(21522900);

                         if (oConfigPadre.getSrvDebugLevel()==1) {
                             // The pending lookup debug text is written first, then a separate
                             // error record follows.
                             oLG.escribeHoraDebug(oRojString);
                             oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());

                             oRojString = new RojString(65000);
                             try {
                                 oRojString.concatSL(szFuncion+" ...........: ERROR (Finally)");
                                 oRojString.concatSL("   Error ...........: 21522900");
                                 oRojString.concatSL("   Descripcion .....: Libreria no cargada");
                                 oLG.escribeHoraDebug(oRojString);
                             } catch (RojException oRojE) {
                                 System.out.println("Imposible escribir en el fichero de debug");
                             }
                            oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                        }

                         // Code 21522900 is stored on the child above and carried by this
                         // exception.
                         throw new OpenLinkException(21522900);

                     }
                 }

         }


     /**
      * Sends the function's result in blocks of max_buffer characters through OPLINKSX while more
      * than one block remains and completeness stays 0. The last part, or an empty string, is left
      * as the services' send data for the caller to store. The child state becomes OPL_STATE_SEND
      * before the first block. A non-zero return code or completeness after any block stops
      * sending and leaves the send data empty.
      */
     private void enviarTodo(SrvActividad opConfigHijo, OplFunServices opServices) throws OpenLinkException {

         // max_buffer rounds the buffer size down to whole records; for example, buffer 1000 with
         // records of 64 gives 15*64 = 960. A record size of 0 makes that division throw
         // ArithmeticException.
         int iRecordSize = opServices.getRecordSize();
         oLG.escribeServidor ("Longitud: "+opServices.getDataSend().length());

         // Buffer de envio ajustado a un multiplo del tamaño de registro
         int max_buffer =(opServices.getBufferSize()/iRecordSize)*iRecordSize;

         // The whole result is copied once, and each block is taken from this array by position.
         char[] buffer = opServices.getDataSend().toCharArray();
         // Reused for every block; a full block sends its whole length.
         char[] buffer2 = new char[max_buffer];

         // longitud is the count still to send and pos the index of the next character in buffer;
         // both move by the size of each block.
         int longitud = opServices.getDataSend().length();
         int pos = 0;
         // The function's return code, read from the field oServices before sending so it can be
         // restored after the block sends change the services' code.
         int iReturnCode = oServices.getReturnCode ();

         // Local writer on the same log and debug files; it shadows the field inside this method.
         OplLogDeb oLG = new OplLogDeb (oConfigPadre.getSrvLogFile(),oConfigPadre.getSrvDebugFile());
         RojString oRojString;

         if (oConfigPadre.getSrvDebugLevel()==1) {
             oRojString = new RojString();
             try {
                 oRojString.concatSL(opConfigHijo.getFuncion()+" ...........: Enviar Todo (Comienzo)");
                 oRojString.concatSL("   Codigo retorno ..: "+opServices.getReturnCode ());
                 oRojString.concatSL("   Completitud .....: "+opServices.getComplet ());
                 oRojString.concatSL("   Datos a enviar ..: "+longitud+" Bytes");
                 oRojString.concatSL("   Buffer envio ....: "+opServices.getBufferSize()+" Bytes");

                 oRojString.concatSL("   Tam. registro ...: "+iRecordSize+" Bytes");
                 oRojString.concatSL("   Buffer envio real: "+max_buffer+" Bytes");

                 oLG.escribeHoraDebug(oRojString);
              } catch (RojException oRojE) {
                  System.out.println("Imposible escribir en el fichero de debug");
              }
              oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
          }

         try {
             // Cleared before sending, so the send data is empty if a block send throws.
             opServices.setDataSend ("");

             // State switched before the first block, so the child shows it is sending while the
             // loop runs.
             opConfigHijo.iEstadoInterno=OPL_STATE_SEND;

           // Enviamos por bloques mientras queden mas datos que el buffer de envio
            while (longitud > max_buffer && opServices.getComplet ()==0) {
                 // With 2500 characters and max_buffer 960, the loop sends 960 and then 960,
                 // leaving 580 for the final part. Exactly 960 characters send nothing here,
                 // because the loop needs more than one block.
                 System.arraycopy(buffer, pos, buffer2, 0, max_buffer);
                 String szBuffer = new String (buffer2);
                 // Each block goes out with 0 as the second argument; the return code and
                 // completeness read afterwards decide whether to go on.
                 opServices.OPLINKSX (szBuffer, 0);

                 longitud = longitud -max_buffer;
                 pos= pos+max_buffer;

                 // Si ha habido error en un envio salir sin escribir nada

                 if (opServices.getReturnCode ()!=0) {
                    // On a send error the data is cleared and the method returns without restoring
                    // the function's code, so the send's code reaches the child.
                    opServices.setDataSend ("");
                    if (oConfigPadre.getSrvDebugLevel()==1) {
                        oRojString = new RojString();
                        try {
                            oRojString.concatSL(opConfigHijo.getFuncion()+" ...........: Enviar Todo (Ultimo Envio)");
                            oRojString.concatSL("   Codigo retorno* .: "+opServices.getReturnCode ());
                            oRojString.concatSL("   Completitud .....: "+opServices.getComplet ());
                            oRojString.concatSL("   Datos enviados ..: "+pos+" Bytes");
                            oRojString.concatSL("   Datos pendientes : "+longitud+" Bytes");
                            oRojString.concatSL("   Buffer envio real: "+max_buffer+" Bytes");

                            oLG.escribeHoraDebug(oRojString);
                         } catch (RojException oRojE) {
                             System.out.println("Imposible escribir en el fichero de debug");
                         }
                         oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                     }
                    return;
                }

                 // Si la completitud es distinta de intermedia

                 if (opServices.getComplet () != 0){
                      // A non-zero completeness after a block also ends sending with empty data,
                      // and the remaining characters are not sent.
                      opServices.setDataSend ("");
                      if (oConfigPadre.getSrvDebugLevel()==1) {
                          oRojString = new RojString();
                          try {
                              oRojString.concatSL(opConfigHijo.getFuncion()+" ...........: Enviar Todo (Ultimo Envio)");
                              oRojString.concatSL("   Codigo retorno ..: "+opServices.getReturnCode ());
                              oRojString.concatSL("   Completitud* ....: "+opServices.getComplet ());
                              oRojString.concatSL("   Datos enviados ..: "+pos+" Bytes");
                              oRojString.concatSL("   Datos pendientes : "+longitud+" Bytes");
                              oRojString.concatSL("   Buffer envio real: "+max_buffer+" Bytes");

                              oLG.escribeHoraDebug(oRojString);
                          } catch (RojException oRojE) {
                              System.out.println("Imposible escribir en el fichero de debug");
                          }
                           oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                       }

                       return;
                 }

                if (oConfigPadre.getSrvDebugLevel()==1) {
                     oRojString = new RojString();
                     try {
                         oRojString.concatSL(opConfigHijo.getFuncion()+" ...........: Enviar Todo");
                         oRojString.concatSL("   Codigo retorno ..: "+opServices.getReturnCode ());
                         oRojString.concatSL("   Completitud .....: "+opServices.getComplet ());
                         oRojString.concatSL("   Datos enviados ..: "+pos+" Bytes");
                         oRojString.concatSL("   Datos pendientes : "+longitud+" Bytes");
                         oRojString.concatSL("   Buffer envio real: "+max_buffer+" Bytes");

                         oLG.escribeHoraDebug(oRojString);

                     } catch (RojException oRojE) {
                         System.out.println("Imposible escribir en el fichero de debug");
                     }
                    oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
                }

           }

            String szBuffer;

            // A value of 0 here means the result was empty, which leaves an empty send string.
            if (longitud != 0) {
                 // COMPLETITUD : 0 (la aplicacion puede)
                 //               1 (Volver a llamar |  Solo puede ser 0 ó 1
                 if (opServices.getComplet ()==1) {
                     // Caso Completitud=1
                     if (longitud > max_buffer) {
                         System.arraycopy(buffer, pos, buffer2, 0, max_buffer);
                         szBuffer = new String (buffer2, 0, max_buffer);
                         pos= pos+max_buffer;
                         longitud = longitud - max_buffer;
                     } else {
                         System.arraycopy(buffer, pos, buffer2, 0, longitud);
                         szBuffer = new String (buffer2, 0, longitud);
                         pos= pos+longitud;
                         longitud=0;
                     }
               } else {
                    // Caso Completitud=0 - APLICACION
                    System.arraycopy(buffer, pos, buffer2, 0, longitud);
                    // With completeness 0 the loop has left at most max_buffer characters, so the
                    // remainder fits in buffer2.
                    szBuffer = new String (buffer2, 0, longitud);
                    pos= pos + longitud;
                    longitud=0;
                }

            } else {
                // Empty result: the send data becomes an empty string.
                szBuffer = new String ();
            }

            // The last part is not sent here; FuncionRemota stores it on the child as the reply.
            opServices.setDataSend (szBuffer);
            // Restores the function's code saved before sending, since the block sends may have
            // changed it.
            opServices.setReturnCode (iReturnCode);

            if (oConfigPadre.getSrvDebugLevel()==1) {
                oRojString = new RojString();
                try {
                    oRojString.concatSL(opConfigHijo.getFuncion()+" ...........: Enviar Todo (Ultimo Envio)");
                    oRojString.concatSL("   Codigo retorno ..: "+opServices.getReturnCode ());
                    oRojString.concatSL("   Completitud .....: "+opServices.getComplet ());
                    oRojString.concatSL("   Datos enviados ..: "+pos+" Bytes");
                    oRojString.concatSL("   Datos pendientes : "+longitud+" Bytes");
                    oRojString.concatSL("   Buffer envio real: "+max_buffer+" Bytes");

                    oLG.escribeHoraDebug(oRojString);
                } catch (RojException oRojE) {
                    System.out.println("Imposible escribir en el fichero de debug");
                }
                oLG.escribeDebServidor (oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
            }

         } catch (OpenLinkException oOplE) {
             // An OpenLinkException from a block send is logged and rethrown; FuncionRemota then
             // sets the child's output completeness to 1.
             oLG.escribeServidor ("**********************************");
             oLG.escribeServidor ("Excepción OPLinkException generada");
             // El error del envio llega al cliente y al log en lugar del codigo de la funcion
             throw oOplE;
         }

     }

    /**
     * Returns the text before the first colon of an exception description, such as
     * java.sql.SQLException from 'java.sql.SQLException: msg'. Without a colon, indexOf returns -1
     * and substring throws StringIndexOutOfBoundsException.
     */
    private String getExcepcion(String szpExcepcion) {
        int idospuntos = szpExcepcion.indexOf (':');
        return szpExcepcion.substring (0,idospuntos);
    }

    /**
     * True when the child's function name starts with XML, such as XMLABC. FuncionRemota uses it
     * to decide whether a second function run may follow the first.
     */
    private boolean isXMLFunction(AppSistema oSistema,SrvConfig opConfigPadre,int ipNumHijo,OplFunServices opServices)
    {
        String szFuncion = opConfigPadre.aHijo[ipNumHijo].getFuncion();
        if (szFuncion.regionMatches(0,"XML",0,3))
            return true;
        else
            return false;
    }

}
