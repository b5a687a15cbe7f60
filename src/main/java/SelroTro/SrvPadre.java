package SelroTro;

import BelriLix.AppSistema;

import BelsaNex.OpenLinkException;
import BelsaNex.OpenLinkTrama;
import BelsaNex.OplLogDeb;
import BelsaNex.SrvException;

import Roj.Utilities.RojException;
import Roj.Utilities.RojString;

import java.io.IOException;
import java.net.Socket;

/**
*	Esta clase representa el servidor Padre que controla los servidores hijos.
*	@see SrvConfig
*	@see SrvHijo
*/
public class SrvPadre extends Thread implements SrvConstants {

	//===========================================================	Atributos
	
	private AppSistema oSistema;
	private String szSrvNombre;
	private SrvConfig oConfigPadre;
	private Socket sProc;
	private OplLogDeb oLG;

	//===================================================	Constructores

	/**
	*	Constructor de la clase.
	*	@param szpNombre Nombre del servidor
	*	@param opSistema Objeto AppSistema con la configuracion de los servidores
	*/
	public SrvPadre (String szpNombre, AppSistema opSistema){

		oSistema = opSistema;
		// The thread name is the server name, which is also the key for the configuration lookup
		// in run().
		this.setName(szpNombre);
		this.szSrvNombre = szpNombre;
	}

	/**
	*	Este metodo crea los servidores hijos y acepta las conexiones entrantes,
	*	y asigna a un servidor hijo la conexion que ha sido aceptada.
	*/
	public void run(){

		RojString oRojString = new RojString();

		oConfigPadre = oSistema.getSrvCfg(this.szSrvNombre);
		oLG = new OplLogDeb (oConfigPadre.getSrvLogFile(), oConfigPadre.getSrvDebugFile());

		try{
			//
			//	Muestra la informacion del servidor
			//
 	 	 	oRojString.concatSL("================================================================================");
 	 	 	oRojString.concatSL("                           Server "+oConfigPadre.getSrvNombre());
 	 	 	oRojString.concatSL("===============================================================================");
 	 	 	oRojString.concatSL("Port = "+oConfigPadre.getPuerto());
 	 	 	oRojString.concatSL("Description = "+oConfigPadre.getSrvDescr());
 	 	 	oRojString.concatSL("BufferSize = "+oConfigPadre.getBufferSize());
 	 	 	oRojString.concatSL("Max. Childs = "+oConfigPadre.getProcesos());
 	 	 	oRojString.concatSL("Security = "+oConfigPadre.getSeguridad());
 	 	 	oRojString.concatSL("Log (Level) = "+oConfigPadre.getSrvLogLevel());
 	 	 	oRojString.concatSL("Log (File) = "+oConfigPadre.getSrvLogFile());
 	 	 	oRojString.concatSL("Debug (Level) = "+oConfigPadre.getSrvDebugLevel());
 	 	 	oRojString.concatSL("Debug (File) = "+oConfigPadre.getSrvDebugFile());
 	 	 	oRojString.concatSL("Import (Libraries) = "+oConfigPadre.getImport());
 	 	 	oRojString.concatSL("Libraries = "+oConfigPadre.getLibrerias().toString());

 	 	 	//
 	 	 	oConfigPadre.setSocket(oConfigPadre.getPuerto());
 			// Sized to getProcesos(), so the slot index found in the accept loop is valid here.
 			oConfigPadre.lnkHijos=new SrvHijo[oConfigPadre.getProcesos()];
			//
			oRojString.concatSL("Server "+oConfigPadre.getSrvNombre()+" started OK in port "+oConfigPadre.getPuerto());
			oLG.escribeDebServidor("oplinkse.arr",oRojString.getString());

			// At debug level 1 the previous .deb file is deleted and started again only once, at
			// startup.
			if (oConfigPadre.getSrvDebugLevel() == 1){
				//borro su antiguo fichero deb
				oLG.eliminarDebServidor(oConfigPadre.getSrvNombre()+".deb");
				oLG.inicializarDebServidor(oConfigPadre);
			}


		}	catch (SrvException e) {
				System.out.println("SrvException");
				System.out.println(e.getMessage());
				e.PrintDebug();
				String szAux = "Error: Server "+oConfigPadre.getSrvNombre()+" not started in port "+oConfigPadre.getPuerto()+": ["+e.getMessage()+"]"+"\n";
				oLG.escribeDebServidor("oplinkse.arr",szAux);
				// A SrvException during setup ends the thread before any connection is accepted.
				return;
		}catch (RojException e) {
			// A failure while building the startup text is only logged, and startup continues.
			oLG.escribeDebServidor("oplinkse.arr","Error "+e.getError()+" al escribir la configuracion del sevidor: "+e.getMessage());
		}
		//
 		//	Pone todos los servidores hijos como inactivos y procede a aceptar conexiones
		//
		for (int iI = 0; iI < oConfigPadre.getProcesos(); iI++){

			// Every aHijo entry up to getProcesos() must already exist. All slots start inactive
			// before the first accept.
			oConfigPadre.aHijo[iI].iEstadoInterno = OPL_STATE_FREE;	// Inactivo

		}
		//
		//	Manejo de excepciones
		//
		for (;;){
			// Each pass accepts exactly one connection and either hands it to a free child or
			// rejects it.
			try {
				//
				//	Inicializa el buffer para la salida de debug...
				//	 Si la traza de debug 1: Muestra el mensaje
				//
				if (oConfigPadre.getSrvDebugLevel() == 1) {
					oRojString = new RojString();
					 try{
						oRojString.concatSL("OPLINKSE ...........: Aceptar Conexion");
						oRojString.concatSL("   Puerto ..........: "+oConfigPadre.getPuerto());
						//
						//	Escribe el mensaje de debug
						//
						oLG.escribeHoraDebug(oRojString);
						oLG.escribeDebServidor(oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
					}	catch (RojException e){
						System.out.println("Imposible escribir en el fichero de debug");
				}
				}
		 		
				//
				//	Notifica que va a realizar un Aceptar y espera a aceptar una conexion
				//
				Socket s1=oConfigPadre.aceptar();

				//	Una vez aceptada la conexion localiza el primer servidor hijo libre y notifica
				//	al hijo la nueva conexion, lo pone como ocupado

				boolean bLibre=false;

				// Takes the first free slot and marks it as being assigned before anything else.
				// This loop only claims slots and never frees one, so a slot is reused only
				// after something else resets it.
				for (int iI=0; iI<oConfigPadre.getProcesos(); iI++){
					// Inactivo
					if(oConfigPadre.aHijo[iI].iEstadoInterno != OPL_STATE_FREE) continue;
					// Ocupado
					oConfigPadre.aHijo[iI].iEstadoInterno = OPL_STATE_ACCEPT;

					bLibre=true;

					// The socket goes into aHijo[iI] before the child is built and started with
					// the same index iI.
					oConfigPadre.aHijo[iI].setSocket(s1);
					//
					//	Si la traza de debug 1: Muestra el mensaje
					//
					if (oConfigPadre.getSrvDebugLevel()== 1) {
						oRojString = new RojString();
						try {
							oRojString.concatSL("OPLINKSE ...........: Conexion Aceptada");
							oRojString.concatSL("   Servidor Hijo ...: "+iI);
							//
							//	Escribe el mensaje de debug
							//
							oLG.escribeHoraDebug(oRojString);
							oLG.escribeDebServidor(oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
						} catch (RojException e) {
							System.out.println("Imposible escribir en el fichero de debug");
						}
										
					}
					//creamos el servidor hijo y lo lanzamos.
					//los servidores creados tendran nombre!
					oConfigPadre.lnkHijos[iI]=new SrvHijo(oConfigPadre.getSrvNombre(),iI,oSistema);
					oConfigPadre.lnkHijos[iI].start();
					//seguimos en bucle por si llega una nueva peticion
					break;
					}
				// When all slots are busy, the accepted client gets an error frame with status 3
				// (error) and completeness 1 (complete) instead of a child.
				if(!bLibre){
					//Todos los hijos estan ocupados
					try {
						OpenLinkTrama oTrama = new OpenLinkTrama();	 
						oTrama.setCodigo(21533210);
						oTrama.setDatos("Servidores hijos ocupados");
						oTrama.setEstado(3);		//Error
						oTrama.setCompletitud(1);	//Completa
							//
							if (oConfigPadre.getSrvDebugLevel() == 1){
								oRojString = new RojString();
								try {
									oRojString.concatSL("OPLINKSE ...........: Conexion Aceptada");
									oRojString.concatSL("   Servidor Hijo ...: Ocupado");
									oRojString.concatSL("   Error ...........: "+oTrama.getCodigo());
									//Escribe el mensaje
									oLG.escribeHoraDebug(oRojString);
									oLG.escribeDebServidor(oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
								}	catch (RojException e){
									System.out.println("Imposible escribir en el fichero de debug");
								}
							}
	 		
						// A failure while sending the busy frame does not stop the parent, and the
						// loop goes on accepting.
						oTrama.SrvEnviarTrama(s1);
					}catch(OpenLinkException f){
					}
					// El cliente rechazado no pasa a ningun hijo: se cierra su conexion
					try {
						s1.close();
					} catch (IOException f) {}
				}
			}catch(SrvException e){
				System.out.println("SrvException");
				e.PrintDebug();
				System.out.println("Saliendo del padre");
				// Any SrvException in the loop ends the parent, and no further connections are
				// accepted.
				return;
			}
		}
	}

}
