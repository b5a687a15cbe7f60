package OblaVo;

import BelsaNex.OpenLinkException;

import Roj.Utilities.RojException;
import Roj.Utilities.RojFileDrv;
import Roj.Utilities.RojString;
import Roj.Utilities.RojUtilities;
import Roj.Utilities.Roj_file;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

/**
* Objeto principal cliente de OpenLink.
*	Comprueba en el fichero de configuracion si existen log o debug
*	La inicializacion del debug y log se hace desde el fichero indicado en OPLINKCL_INI (seccion OblaVo)
*		Debug		2 o 3 Con debug
*		Monitor		Log
*		DirDebFile	Directorio del debug
*		DirLogFile	Directorio del log
*/		
public final class OPLCommObject implements Serializable

{
 /**	
	* Objeto que se encarga de toda la comunicacion con el servidor.
	* Es un objeto que se encarga de las primitivas de red y de dejar el contenido del mensaje a nivel de usuario.
	*/
   Openlink oCliente = new Openlink();

	/**
	*  Objeto ClActividad
	*/
	private ClActividad	oActividad = new ClActividad();

	/**
	*  Contiene el codigo de retorno y los datos de conversion
	*/
	AcCommObject oAct = new AcCommObject();

	/**
	*  Contiene la informacion que viene en el registro y la informacion procesada recepcionada del server.
	*/
	private OPLCommData oData = new OPLCommData();

	/**
	* Indica si el usuario ha solicitado comunicacion con el servidor en modo multiple.
	*/
	private boolean bMultiple = false;

	/**
	* Si en la secuencia de RECUPERATEs se pone el MULTIPLE a true este indicador sirve para saber si es la 
	* primera vez
	* Es decir, la primitiva de MULTIPLE solo puede ser utilizada en la primera PMC.
	*/
	private boolean bFirstMultiple = false;
		
	/**
	* Informacion de conversion desde la BBDD y el canal.
	*/
	private OplEnlace oEnlace = new OplEnlace();

	/**
	* Constructor que no haya argumentos.
	* <br><p>
	* Crea el objeto que gestionara las PMC con OpenLink y lee la configuracion de log / debug.
	* Si no se puede leer la configuracion, se usa por defecto el directorio /soflib00/user/openlink/java_cliente_tmp
	* y se imprime la excepcion con System.out.println
	*/
	public OPLCommObject()
	{
		oActividad.setObject(this);
		
		// Como control se imprime la VERSION y ha elegido hacerlo solamente si estamos en windows
		if (System.getProperty("os.arch").compareTo("x86") == 0)
		{
			System.out.println("OpenLink Client Communication Object for Java. " + getVersion());
		}
		
		Date Hora = new Date();
		Roj_file fichero = new Roj_file();
		RojUtilities oUtil = new RojUtilities();
		String szTmp;

		/** Para el DEBUG hay que mirar la variable de entorno OPLINKCL_INI y dependiendo de Windows o
		* UNIX irá por un sitio.
		*/
		try
		{
			szTmp = oUtil.getEnvVariable("OPLINKCL_INI");
			// The fixed ini path is used when the variable reads "undefined".
			if (szTmp.compareTo("undefined") == 0)
			{
				szTmp = "/opt/openlink/v2000/adm/oplinkcl.ini";
			}
			
			// Llamada si no estamos sobre Windows
			if (System.getProperty("os.arch").compareTo("x86") != 0)
			{
				// os.arch equal to "x86" is taken as Windows throughout this class. Only other
				// architectures read the debug and log settings from the ini file.
				oActividad.setDebDir(fichero.getPrivateProfileString(szTmp, "OblaVo", "DirDebFile"));
				oActividad.setDebug(fichero.getPrivateProfileInt(szTmp, "OblaVo", "Debug"));
				oActividad.setLogDir(fichero.getPrivateProfileString(szTmp, "OblaVo", "DirLogFile"));
				oActividad.setLog(fichero.getPrivateProfileInt(szTmp, "OblaVo", "Monitor"));
			}
			// Si es el caso de hacerlo sobre Windows
			else
			{
				// On x86 debug is forced to 0, so escribeDebug writes nothing unless the level is
				// changed later.
				oActividad.setLog(1);
				oActividad.setDebug(0);
			}
		}
		catch(Exception e)
		{
			System.out.println( "Excepción en Roj_file: " + e.toString() );
			szTmp = "no disponible(" + e.toString() + ")";

			// Any failure reading the ini, on any platform, falls back to these directories with
			// debug off and log on. They end in '/' because escribeDebug appends the file name
			// directly.
			oActividad.setDebDir("/soflib00/user/openlink/java_cliente_tmp/");
			oActividad.setDebug(0);
			oActividad.setLogDir("/soflib00/user/openlink/java_cliente_tmp/");
			oActividad.setLog(1);
		}

		// These lines are written only when the debug level is 2 or 3.
		escribeDebug("================================================================================");
		escribeDebug("OPLCommObject .......: Creacion del objeto");
		escribeDebug("    Hora ............: " + Hora.toString());

		return;
	}
	
	/**
	* Se ocupa de escribir en el fichero  los datos del OblaVo.
	* <br><p>
	* Si por configuracion el debug es 2 o 3, escribe la linea al final de un fichero .deb
	* en el directorio del debug; en Windows o si falla la escritura la imprime por pantalla.
	* @param	szLinea	Informacion a tener o no en cuenta según el debug o no
	* */
	private void escribeDebug (String szLinea)
	{
		if ((oActividad.getDebug() == 2) || (oActividad.getDebug() == 3))
		{
			RojFileDrv fileDeb	= new RojFileDrv();
			// The file name is the working directory without its first character, with '/' changed
			// to '_' and ".deb" added, so "/home/app" gives "home_app.deb". An empty user.dir
			// makes substring(1) throw StringIndexOutOfBoundsException.
			String szFichero = new String(System.getProperty("user.dir").substring(1));

			// El nombre del fichero se forma con el directorio de trabajo cambiando / por _
			szFichero = szFichero.replace('/','_');
			szFichero = szFichero + ".deb"; 

			if (System.getProperty("os.arch").compareTo("x86") != 0)
			{
				// The debug directory is joined directly to the name, so it must end with a
				// separator.
				String	szFileDeb = oActividad.getDebDir() + szFichero;
				try
				{
					szLinea = "[" + oActividad.getObject() + "] " + szLinea;
					// Grabar la linea al final del fichero
					fileDeb.writeEndFile(szFileDeb, szLinea, true);
				}
				catch(RojException e)
				{
					// A write failure is not reported, and the line, with its object prefix, goes
					// to standard output instead.
					System.out.println(szLinea);
				}
			}
			else
			{
				// En Windows se imprime por pantalla.
				System.out.println(szLinea);
			}
		}
	}


	/**
	* Ejecutar un proceso concreto en el servidor OpenLink.
	* <br><p>
	* Ejecuta PMC con la informacion de argumentos recibida.<br>
	* Solamente hay que indicar la secuencia para la funcion y <b><i>la conexion debe estar activada</i></b>.
	* @param	szProceso	String con la informacion para el proceso el cual va a ser lanzado
	* @exception <i>OpenLinkException</i> Excepcion que se genera cuando no se ha podido ejecutar el proceso
	* */
	public void executeProcess(String szProceso) throws OpenLinkException
	{
		// Process requests are sent under function OP004EXE with "BOSP" in front of the caller's
		// text.
		String DatosIda = new String("BOSP" + szProceso);

		int iPrimitiva = 0;
		int iCompletitud = 0;
		String Funcion = "OP004EXE";
		Date Hora = new Date();

		escribeDebug(" ");
		escribeDebug("executeProcess ......: OPLCommObject");
		escribeDebug("    Datos ...........: " + szProceso);
		escribeDebug("    Hora ............: " + Hora.toString());

		// The code is stored in both outcomes, so getReturnCode() gives the code of this process.
		try
		{
			oCliente.OplinkCl(iPrimitiva, oAct.getEnlace(), Funcion, DatosIda, iCompletitud);
		}
		finally
		{
			oAct.setCodigo(oCliente.getCodeReturn());
		}

		if (oCliente.getCodeReturn() != 0)
		{
			oData.setRecvString(oCliente.getReturnData(), 0);
			escribeDebug("    Retorno .........: " + oCliente.getReturnCode());

			// The return data goes to the log as a description only for codes above 90000000.
			if (oCliente.getCodeReturn() > 90000000)
			{
				escribeDebug("    Descripcion......: " + oCliente.getReturnData());
			}
			throw new OpenLinkException(oCliente.getCodeReturn(), oCliente.getReturnData());
		}
		else
		{
			oData.setRecvString (oCliente.getReturnData(), 0);
			escribeDebug("    Retorno .........: " + oCliente.getReturnCode());
			return;
		}
	}


 	/**
	* Ejecutar un SERVLET en el servidor OpenLink.
	* <br>
	* El argumento szURL es la URL que apunta al servlet.
	* El szServlet contiene el nombre lógico de la parte servidor.
	* Se envian la URL y el servlet rellenados a 251 caracteres seguidos de los datos a enviar.<br>
	* <br>
	* @param	szURL		String con la URL donde se apunta para pasar los datos
	* @param	szServlet	String con el nombre del lógico del servidor al cual accedo
	* @exception <i>OpenLinkException</i> Excepcion que se genera cuando no se ha podido invocar el servlet
	* */
	public void executeServlet(String szURL, String szServlet) throws OpenLinkException
	{
		Date Hora; // date donde guardar la hora
		Hora = new Date();

		escribeDebug(" ");
		escribeDebug("executeServlet ......: OPLCommObject");
		escribeDebug("    URL .............: " + szURL);
		escribeDebug("    Servlet .........: " + szServlet);
		escribeDebug("    Hora ............: " + Hora.toString());
	
		try
		{
			// The initial size is the data length plus 1024, which covers the 504-character
			// header. Without a send string (after reset or a successful update) no data follows it.
			RojString orsIda = new RojString( ((oData.getSendString() == null) ? 0 : oData.getSendString().length()) + 1024);
			try
			{
				orsIda.concat("JV");
				// The URL and the servlet name go as fixed 251-character fields filled with
				// spaces. With the 2-character "JV" in front, the user data starts at position
				// 504.
				orsIda.concat(szURL, 251, ' ', 0);
				orsIda.concat(szServlet, 251, ' ', 0);
				orsIda.concat(oData.getSendString());
			}
			catch(RojException e)
			{
				System.out.println("RojException: " + e.getMessage());
				throw new OpenLinkException( 91000002, "No se han concatenado correctamente los datos");
			}
	
			int iPrimitiva = 0;
			int iCompletitud = 0;
			String Funcion = "OPLINKCS";
	
			oCliente.OplinkCl(iPrimitiva, oAct.getEnlace(), Funcion, orsIda.getString(), iCompletitud);
	
			if (oCliente.getCodeReturn() != 0)
			{
				// Algo ha sucedido y ya viene con el código, por ello lo vuelvo a setear
				oData.setRecvString(oCliente.getReturnData(), 0);
				// The server code is stored before throwing so that the catch below rethrows it
				// with the same number.
				oAct.setCodigo(oCliente.getCodeReturn());
		
				Hora = new Date();
				escribeDebug("    Retorno .........: " + oCliente.getCodeReturn());
				escribeDebug("    Datos ...........: " + oCliente.getReturnData());
				escribeDebug("    Hora ............: " + Hora.toString());
				throw new OpenLinkException( oCliente.getCodeReturn(), oCliente.getReturnData());
			}
			else
			{
				// debug
				Hora = new Date();
				escribeDebug("    Retorno .........: " + oCliente.getCodeReturn());
				escribeDebug("    Total Datos .....: " + oCliente.getReturnData().length());
				escribeDebug("    Hora ............: " + Hora.toString());
	
				oData.setRecvString (oCliente.getReturnData(), 0);
				oAct.setCodigo(oCliente.getCodeReturn());
				return;
			}
		}
		catch(Throwable e)
    	{
			// Ahora hay que jugar con la excepción del throwable
			StringWriter szWriter = new StringWriter();
			PrintWriter pWriter = new PrintWriter(szWriter);
			e.printStackTrace( pWriter );
			String szError = new String( szWriter.getBuffer() );
	
			// An OpenLinkException thrown inside the try (the server's or 91000002) keeps its code.
			if (e instanceof OpenLinkException)
			{
				oAct.setCodigo(((OpenLinkException) e).getErrorNumber());
			}

			// Si hay algún error le informo de él y si no pues el genérico...
			if ( oAct.getCodigo() > 0)
			{
				// Any positive stored code is reused, with no 90000000 upper limit unlike in
				// update. Otherwise 11529450 is stored and thrown. The description is always the
				// stack trace.
				throw new OpenLinkException(oAct.getCodigo(), szError);
			}
			else
			{
				oAct.setCodigo(11529450);
				throw new OpenLinkException(11529450, szError);
			}
		}
	}

	
	/**
	* Obtener la descripcion de un codigo de error.
	* <br><p>
	* Se le pasa el codigo de retorno de OpenLink  y devolverá un String DESCRIPCION
	*	@param	ipCodigo	Entero con el codigo del error del cual quiere saber la descripcion
	*	@returns Un String que contendrá la descripcion del error en este idioma
	*/
	public String getErrorDescr	(int ipCodigo)
	{
		// No PMC is made, and the description comes from an exception built from the code alone.
		OpenLinkException e = new OpenLinkException(ipCodigo);
		return ( e.getDescription() );
	}


	/**
	* Recupera el objeto Openlink para se usado en otras clases.
	* <br><p>
	* El Openlink es el cliente el cual gestiona todas las primitivas y contiene información de conexion,
	* conversion de usuario y datos recibidos del servidor.<br>
	* Utilizado en la jerarquia de objetos para que pueda ser usado en otras clases.
	* @returns Objeto Openlink donde se encuentra todo.
	*/
	public Openlink getObjOpenlinkClient()
	{
		return(oCliente);
	}
	

 	/**
 	* Obtiene un vector con la informacion recuperada del servidor despues de un RECUPERATE.
 	* @returns Vector con la informacion recuperada del servidor.
 	*/
 	public Vector getRecords()
	{
		return( oData.getRecords() );
	}


	/**
	* Obtener el codigo devuelto por el servidor.
	* <br>
	* Devuelve el codigo de retorno de la ultima PMC hecha con el servidor.
	* @returns Un entero con el codigo.
	* */
	public int getReturnCode()
	{
		return (oAct.getCodigo());
	}

	
 	/**
 	* Obtener el puerto y servidor configurado para poder ser usado por otros objetos.
 	* @returns String con el puerto y servidor.
 	* @exception  <i>OpenLinkException</i> Excepción generada cuando no encuentra el nombre del servidor a conectar en memoria.
 	*/
	public String getServerToConnect () throws OpenLinkException
	{
		return (oAct.getEnlace());
	}

	/**
	* Obtener el String recibido del servidor.
	* <br>
	* Devuelve el String recibido en la ultima PMC.
	* @returns String con el contenido recibido.
	* */
	public String getStringRecv ()
	{
		return( oData.getRecvString() );
	}

	/**
	* Obtener la versión de este objeto para poder controlar las versiones con el servidor.
	* @returns String con el contenido de la version.
	* */
	public String getVersion ()
	{
		return (oAct.getVersion());
	}

	/**
	* Inicializar el objeto.
	* <br>
	* Inicializa el cliente con la URL de la aplicacion si se ha asignado, y despues hace un reset.
	* @exception <i>OpenLinkException</i> Excepcion que se genera cuando una PMC da error, 
	* el código y la descripción vienen informadas acorde a la información recibida del servidor.
	* */
	public void inicializar () throws OpenLinkException
	{
		if (oAct.getURL() != null)
		{
			oCliente.setInit(oAct.getURL());
		}
		else
		{
			oCliente.setInit();
		}

		// reset runs after setInit and clears the link, so setServerToConnect must come after
		// inicializar.
		reset();
 
 		// Debug------------------------------------------------------------------------------
		Date Hora = new Date();
		escribeDebug(" ");
		escribeDebug("Inicializar () ......: OPLCommObject");
		escribeDebug("    Hora ............: " + Hora.toString());
		return;
	}
		

 	/**
	* Logarme en el servidor OpenLink.
	* <br>
	* Si el logon va bien se guardan el usuario y el password; si falla se dejan vacios.<br>
	* No confundir el objeto Openlink con el OblaVo.<br>
	* @param	szUsuario	String con el nombre dado de alta en las tablas del usuario de Open
	* @param szPWord    String con el password.
	* @param szNPWord   String con el nuevo password.
	* @exception <i>OpenLinkException</i> Excepcion que se genera cuando una PMC da error, 
	* el código y la descripción vienen informadas acorde a la información recibida del servidor.
	* */
	public void logon(String szUsuario, String szPWord, String szNPWord) throws OpenLinkException
	{
		try
  		{
			// Credentials are stored only after of_Logon returns normally.
			oCliente.of_Logon(oAct.getEnlace(), "OP",  szUsuario, szPWord, szNPWord);
            oAct.setUsuario(szUsuario);
			oAct.setPassword(szPWord);
  		}
  		catch (OpenLinkException e)
  		{
  			oAct.setUsuario("");
  			oAct.setPassword("");
  			throw(e);
  		}
		finally
		{
			// The client code is stored in both outcomes, since finally also runs when the
			// exception is rethrown.
			oAct.setCodigo (oCliente.getCodeReturn());
		
			// Debug------------------------------------------------------------------------------
			Date Hora = new Date();
			escribeDebug(" ");
			escribeDebug("Logon() .............: OPLCommObject");
			escribeDebug("    Usuario .........: " + szUsuario);
			escribeDebug("    Retorno .........: " + oCliente.getCodeReturn() );
			escribeDebug("    Hora ............: " + Hora.toString());
		}
	}


	/**
	* Activación de modo multiple que se desea por parte del usuario.
	* <br>
	* Al activarlo la siguiente PMC de update se envia con primitiva 1 y las demas con primitiva 2.
	* Al desactivarlo se envia una PMC con primitiva 4 (OPLINKPS) para finalizar el multiple.
	* @param	bpMultiple Boolean para activar el multiple. True para activarlo o false para desactivarlo
	* */
    public void multiple(boolean bpMultiple)
    {
		// Debug------------------------------------------------------------------------------
		Date Hora = new Date();
		escribeDebug(" ");
		escribeDebug("multiple() ..........: OPLCommObject");
		escribeDebug("    Value ...........: " + bpMultiple);
		escribeDebug("    Hora ............: " + Hora.toString());
		// Fin debug------------------------------------------------------------------------------
	
		// Si no estaba en multiple y no se pide multiple no hay nada que hacer
		if ((bMultiple == true) || (bpMultiple == true))
		{
			// Calling with true while already in multiple mode sets bFirstMultiple again, so the
			// next update goes as primitive 1 again. Calling with false when not in multiple mode
			// sends nothing.
			bMultiple = bpMultiple;
		
			// Si llego aqui con el multiple activado es la primera
			if (bMultiple == true)
			{
				bFirstMultiple = true;
			}
			else
			{
				// Se desactiva el multiple, hay que finalizar la conexión.
				try
				{
					// Ending multiple mode sends primitive 4 with no data and completeness 1. A
					// failure is only printed, and bMultiple is already false.
					oCliente.OplinkCl(4, oAct.getEnlace(), "OPLINKPS", "", 1);
				}
				catch(OpenLinkException e)
				{
					System.out.println("Error: " + e.getErrorNumber() );
				}
			}
		}
		return;
	}


 	/**
	* Recepcion de fichero ASCII desde el servidor.
	* <br>
	* Solo se permite si el modo de envio del enlace es 2 o 3.
	* @param	RemoteFile Path remoto del fichero a leer del servidor.
	* @param	LocalFile Nombre del path y fichero ASCII donde se graba en local.
	* @param	iModo Entero conteniendo el modo de escritura que se quiere utilizar.
	* @exception <i>OpenLinkException</i> Excepcion que se genera cuando hay un error en el SERVIDOR y en el CLIENTE.
	* */
	public void getAsciiFile (String RemoteFile, String LocalFile, int iModo) throws OpenLinkException
	{
		// Debug------------------------------------------------------------------------------
		escribeDebug(" ");
		escribeDebug("getAsciiFile() ......: OPLCommObject");
		escribeDebug("    Local File ......: " + LocalFile);
		escribeDebug("    Remote File .....: " + RemoteFile);
		escribeDebug("    Modo Escritura...: " + iModo);
		escribeDebug("    Modo Envio ......: " + oEnlace.m_iModo);
	
		// File transfer needs link send mode 2 or 3, taken from setServerToConnect. Any other mode
		// throws 12522113 without contacting the server.
		if ((oEnlace.m_iModo == 2) || (oEnlace.m_iModo == 3))
		{
			try
			{
				// The last argument is 1 here and 0 in getBinaryFile. That is the only difference
				// between the two calls.
				oCliente.OplinkFG(oAct.getEnlace(), RemoteFile, LocalFile, iModo, 1);
		
				// Debug------------------------------------------------------------------------------
				Date Hora = new Date();
				escribeDebug("    Retorno .........: " + oCliente.getCodeReturn());
				escribeDebug("    Hora ............: " + Hora.toString());
		
				return;
			}
			catch(OpenLinkException e)
			{
				oAct.setCodigo(e.getErrorNumber());
			
				// Debug------------------------------------------------------------------------------
				Date Hora = new Date();
				escribeDebug("    Retorno .........: " + oCliente.getCodeReturn());

				// Codes from 1 to 89999999 are logged with the exception description, and all
				// others with the client's return data.
				if ((oCliente.getCodeReturn() > 0) && (oCliente.getCodeReturn() < 90000000))
				{
					escribeDebug("    Descripcion......: " + e.getDescription());
				}
				else
				{
					escribeDebug("    Descripcion......: " + oCliente.getReturnData());
				}
				escribeDebug("    Hora ............: " + Hora.toString());

				// A new exception with the same number and description is thrown, and e itself is
				// not passed on.
				throw( new OpenLinkException (e.getErrorNumber(), e.getDescription() ) );
			}
		}
		else
		{
			// Debug------------------------------------------------------------------------------
			Date Hora = new Date();
			escribeDebug("    Retorno .........: " + "12522113");
			escribeDebug("    Hora ............: " + Hora.toString());
		
			throw( new OpenLinkException( 12522113) );
		}
	}


	/**
	* Recepcion de fichero binario desde el servidor.
	* <br>
	* Solo se permite si el modo de envio del enlace es 2 o 3.
	* @param RemoteFile Path remoto del fichero a leer del servidor.
	* @param LocalFile Nombre del path y fichero binario donde se graba en local.
	* @param iModo Entero conteniendo el modo de escritura que se quiere utilizar.
 	* @exception <i>OpenLinkException</i> Excepcion que se genera cuando hay un error en el SERVIDOR y en el CLIENTE.
	* */
	public void getBinaryFile(String RemoteFile, String LocalFile, int iModo) throws OpenLinkException
	{
		// Debug------------------------------------------------------------------------------
		escribeDebug(" ");
		escribeDebug("getBinaryFile() .....: OPLCommObject");
		escribeDebug("    Local File ......: " + LocalFile);
		escribeDebug("    Remote File .....: " + RemoteFile);
		escribeDebug("    Modo Escritura...: " + iModo);
		escribeDebug("    Modo Envio ......: " + oEnlace.m_iModo);
	
		if ((oEnlace.m_iModo == 2) || (oEnlace.m_iModo == 3))
		{
			try
			{
				// Unlike getAsciiFile, a binary transfer first clears the reply, the stored code
				// and the send string.
				oData.setRecvString("", 0);
				oAct.setCodigo(0);
				oData.setSendString(null);

				oCliente.OplinkFG( oAct.getEnlace(), RemoteFile, LocalFile, iModo, 0);
				// Debug------------------------------------------------------------------------------
				Date Hora = new Date();
				escribeDebug("    Retorno .........: " + oCliente.getCodeReturn());
				escribeDebug("    Hora ............: " + Hora.toString());
				return;
			}
			catch (OpenLinkException e)
			{
				oAct.setCodigo(e.getErrorNumber() );

				// Debug------------------------------------------------------------------------------
				Date Hora = new Date();
				escribeDebug("    Retorno .........: " + oCliente.getCodeReturn());
				if ((oCliente.getCodeReturn() > 0) && (oCliente.getCodeReturn() < 90000000))
				{
					escribeDebug("    Descripcion......: " + e.getDescription());
				}
				else
				{
					escribeDebug("    Descripcion......: " + oCliente.getReturnData());
				}
				escribeDebug("    Hora ............: " + Hora.toString());

				throw( new OpenLinkException (e.getErrorNumber(), e.getDescription()) );
			}
		}
		else
		{
			// Debug------------------------------------------------------------------------------
			Date Hora = new Date();
			escribeDebug("    Retorno .........: " + "12522113");
			escribeDebug("    Hora ............: " + Hora.toString());
			
			throw( new OpenLinkException( 12522113) );
		}
	}


	/**
	* Borrar los valores y las funciones almacenados en memoria.
	* <br><p>
	* Utilizado por el usuario cuando no desea borrar solo valores, sino las funciones de cada cosa
	* Las funciones que resetea son las de:<br>
	* - Insertar <br>
	* - Modificar <br>
	* - Eliminar <br>
	* - Recuperate <br>
	* @exception <i>OpenLinkException</i> Excepcion que se genera cuando no ha podido resetear.
	* */
	public void reset () throws OpenLinkException
	{
		oAct.setCodigo(0);
		oData.setSendString(null);
		oData.setRecvString("", 0);
		// The server link is cleared as well, so setServerToConnect must be called again after
		// reset. The link parameters in oEnlace are kept.
		oAct.setEnlace("");
		// A record size of -1 marks a function as unassigned, and update then throws 11640003 to
		// 11640006 for it.
		oAct.setFEliminar("", -1);
		oAct.setFInsertar("", -1);
		oAct.setFModificar("", -1);
		oAct.setFRecuperar("", -1);
		
		// Debug------------------------------------------------------------------------------
		Date Hora = new Date();
		escribeDebug(" ");
		escribeDebug("reset() .............: OPLCommObject");
		escribeDebug("    Hora ............: " + Hora.toString());
		return;
	}


// ------------------------------------------------------------------------------
/**
*	Envia el contenido de un fichero XML al servidor con la funcion XML001OP,
*	en tramas de 2008 bytes; la primera trama va precedida de szFName.
*	@param szSName				nombre del servidor
*	@param szFName				cabecera que precede a los datos de la primera trama
*	@param xmlSend				nombre de fichero
*	@return los datos devueltos por el servidor, o "" si no se encuentra el fichero o falla la lectura
*	@exception  <i>OpenLinkException</i> que salta cuando falla la comunicacion
*/
private String sendXML(String szSName, String szFName, String xmlSend) throws OpenLinkException
{
	String resultado;
	String Enlace = new String(szSName);
	String Funcion = new String("XML001OP");
	String DatosIda = new String();
	// Frames are 2008 bytes. The first carries szFName in front of up to 2008 bytes of the file,
	// and later reads ask for 2000 (2008 minus 8).
	byte [ ] aLectura = new byte [2008];
	RojFileDrv oFile = new RojFileDrv();
	
	boolean bEncontre = oFile.verifyFile(xmlSend);
	int iPrimitiva;
	int iCompletitud;
	int iRegistro = 2008;
	boolean bPrimerEnvio = true;

	try
	{
		if (bEncontre == true)
		{
			oFile.openReadFile(xmlSend);
			iPrimitiva = 0;
				
			do 
			{
				if (bPrimerEnvio == true)
				{
					int iBytesLeidos = oFile.readFile(aLectura,iRegistro);
					// A short read marks the frame as the last one (completeness 1), and a full
					// read asks for another frame (2).
					if (iBytesLeidos < iRegistro)
					{
						iCompletitud = 1;
					}
					else
					{
						iCompletitud = 2;
					}

					// Bytes are turned into text with the platform default charset.
					String szDatos = new String(aLectura,0,iBytesLeidos);
					DatosIda = szFName + szDatos;

					bPrimerEnvio = false;
				}
				else
				{
					int iBytesLeidos = oFile.readFile(aLectura,iRegistro-8);
					if (iBytesLeidos < iRegistro-8)
					{
						iCompletitud = 1;
					}
					else
					{
						iCompletitud = 2;
					}
					DatosIda = new String(aLectura,0,iBytesLeidos);
				}
				oCliente.OplinkCl(iPrimitiva, Enlace, Funcion, DatosIda, iCompletitud);
				// The first frame goes as primitive 0 and every later one as 5.
				iPrimitiva = 5;
			}
			while(iCompletitud == 2);

			oFile.closeReadFile();

			// Only the reply to the last frame is returned.
			resultado = oCliente.getReturnData();
		}
		else
		{
			// A missing file or a RojException gives "" with a message on standard output rather
			// than an exception. OpenLinkExceptions from OplinkCl still propagate.
			System.out.println("Fichero NO encontrado");
			resultado = "";
		}
	}
	catch(RojException f)
	{
		System.out.println(f.getMessage());
		resultado = "";
	}
	
	return(resultado);
}

	/**
	* Asignar el valor del objeto URL.
	* <br><p>
	* Utilizado cuando el usuario cambia de URL.
	* @param	urlApp	Objeto URL de la aplicacion
	* @exception <i>OpenLinkException</i> Excepcion que se genera cuando no se puede asignar la URL.
	* */
	public void setAppURL (URL urlApp) throws OpenLinkException
	{
		oAct.setURL(urlApp);

		return;
	}

	/**
	* Indicar el nombre de las funciones en OpenLink.
	* <br><p>
	* Le pasa el nombre de una función para poder ser enviado luego al servidor.<br>
	* <br>
	* El tipo debe ser :<br>
	*
	* los números que se pasan son:<br>
	* <br><b>0</b> PMC de Insercion(QueryStringId.ID_INSERT)<br>
	* <b>1</b> PMC de Eliminado (QueryStringId.ID_DELETE)<br>
	* <b>2</b> PMC de Modificacion (QueryStringId.ID_MODIFY)<br>
	* <b>3</b> PMC de Recuperate o Busqueda (QueryStringId.ID_SEARCH)<br>
	* @param	szFunction	String con el nombre de la función o secuencia
	* @param	iType			Int con el tipo de PMC
	* @param	iRecordSize	Int con el tamaño del registro que se le pasa en el String
	* @exception <i>OpenLinkException</i> Excepción generada cuando el segundo argumento (iType), es invalido.
	* */
 	public void setFunction (String szFunction, int iType, int iRecordSize)	throws OpenLinkException
	{
		// Debug------------------------------------------------------------------------------
		Date Hora = new Date();
		escribeDebug(" ");
		escribeDebug("setFunction() .......: OPLCommObject");
		escribeDebug("    Function ........: " + szFunction);
		escribeDebug("    Type ............: " + iType);
		escribeDebug("    RecordSize.......: " + iRecordSize);
		escribeDebug("    Hora ............: " + Hora.toString());
	
		// The record size is stored as given. -1 later reads as unassigned, and 0 makes insert,
		// delete and modify fail in update.
		switch(iType)
		{
			case 0:
				oAct.setFInsertar(szFunction, iRecordSize);
				break;
		
			case 1:
				oAct.setFEliminar(szFunction, iRecordSize);
				break;
		
			case 2:
				oAct.setFModificar(szFunction, iRecordSize);
				break;
			
			case 3:
				oAct.setFRecuperar(szFunction, iRecordSize);
				break;
		
			default:
				// Types other than 0 to 3 throw 11640001 and leave every function as it was.
				throw ( new OpenLinkException( 11640001) );
		}	
		return;
	}


	/**
	* Asignar el valor del servidor a conectar del objeto Openlink.
	* <br><p>
	* El <b><i>szpServer</i></b> debe un String con el puerto, IP y nombre del servidor a conectar
	* El formato debe ser <i>"XXXX|0.0.0.0|nombre"</i>
	* igualmente la función <i>getServerToConnect()</i> nos devolverá el string del servidor asignado por el usuario
	* @param	szpServer	Nombre del servidor a conectar
	* @exception <i>OpenLinkException</i> Excepcion que se genera cuando no ha podido obtener los parametros 
	* del servidor. El código y la descripción vienen informadas acorde a la información recibida del servidor.
	* */
	public void setServerToConnect(String szpServer) throws OpenLinkException
	{
		oAct.setEnlace(szpServer);
		// The link string is stored before getParameters. If getParameters throws, the new link
		// stays in oAct while oEnlace keeps the previous parameters.
		oEnlace = oCliente.getParameters(szpServer);
	
		// Debug------------------------------------------------------------------------------
		Date Hora = new Date();
		escribeDebug(" ");
		escribeDebug("setServerToConnect .: OPLCommObject");
		escribeDebug("    Server .........: " + szpServer);
		escribeDebug("    Hora ...........: " + Hora.toString() );
		return;
	}
	

	/**
	* Pasarle un contenido al objeto para una PMC.
	* <br>
	* El <b><i>szpData</i></b> es un String con el contenido de los registros en crudo sin contemplar los CR y LF.
	* @param	szpData		String con el registro que se va a pasar
	* */
	public void setStringToSend (String szpData)
	{
		// The string is consumed, because update sets it back to null after a successful PMC.
		oData.setSendString(szpData);
	}


	/**
	* Utilizado para hacer una PMC con las funciones previamente asignadas.
	* <br>
	* Las funciones que usa, deben haberse asignado previamente con la P.M. <i>"setFunction"</i>.<br>
	* Los datos a enviar se asignan con <i>setStringToSend</i>.<br>
	* El <b><i>iType</i></b> Debe ser un Int con uno de los valores:<br>
	*
	* <br><b>0</b> PMC de Insercion(QueryStringId.ID_INSERT)
	* <br><b>1</b> PMC de Eliminado (QueryStringId.ID_DELETE)
	* <br><b>2</b> PMC de Modificacion (QueryStringId.ID_MODIFY)
	* <br><b>3</b> PMC de Recuperate o Busqueda (QueryStringId.ID_SEARCH)<p>
	* @param	iType 	Entero con el valor 0 , 1, 2 y 3
	* @exception <i>OpenLinkException</i> Excepcion que se genera cuando una PMC da error, 
	* el código y la descripción vienen informadas acorde a la información recibida del servidor.
	* */
	public void update (int iType) throws OpenLinkException
{
	String			szFuncion = new String();
	Date Hora;

	// Debug------------------------------------------------------------------------------
	Hora = new Date();
	escribeDebug(" ");
	escribeDebug("update() ............: OPLCommObject");
	escribeDebug("    Hora ............: " + Hora.toString());
	escribeDebug("    BufferSize ......: " + oEnlace.m_iBuffer);
	escribeDebug("    Modo de envio....: " + oEnlace.m_iModo);
	// Fin debug------------------------------------------------------------------------------

	String szDatosIda = new String();

	try
	{
		int iRecordSize;

		switch(iType)
		{
			case 0:
				szFuncion = oAct.getFInsertar();
				iRecordSize = oAct.getRecSizeIns();

				// Debug------------------------------------------------------------------------------
				escribeDebug("    Type ............: INSERT");
				escribeDebug("    Function ........: " + szFuncion);
				escribeDebug("    RecordSize ......: " + iRecordSize);
	
				if (iRecordSize == -1)
				{
					throw( new OpenLinkException(11640006) );
				}
				break;

			case 1:
				szFuncion = oAct.getFEliminar();
				iRecordSize = oAct.getRecSizeEli();

				// Debug------------------------------------------------------------------------------
				escribeDebug("    Type ............: DELETE");
				escribeDebug("    Function ........: " + szFuncion);
				escribeDebug("    RecordSize ......: " + iRecordSize);
	
					if (iRecordSize == -1)
					{
						throw( new OpenLinkException(11640004) );
					}
				break;

			case 2:
				szFuncion = oAct.getFModificar();
				iRecordSize = oAct.getRecSizeMod();

				// Debug------------------------------------------------------------------------------
				escribeDebug("    Type ............: MODIFY");
				escribeDebug("    Function ........: " + szFuncion);
				escribeDebug("    RecordSize ......: " + iRecordSize);
	
					if (iRecordSize == -1)
					{
						throw( new OpenLinkException(11640005) );
					}
				break;
			
			case 3:
				szFuncion = oAct.getFRecuperar();
				iRecordSize = oAct.getRecSizeRec();

				// Debug------------------------------------------------------------------------------
				escribeDebug("    Type ............: RECUPERATE");
				escribeDebug("    Function ........: " + szFuncion);
				escribeDebug("    RecordSize ......: " + iRecordSize);
				escribeDebug("    Conversion ......: " + oEnlace.m_iConv);

					if (iRecordSize == -1)
					{
						throw( new OpenLinkException(11640003) );
					}
				break;
	
			default:
				iRecordSize = 0;
				throw( new OpenLinkException(11640002) );
		}


		// iPrimitiva is 0 for a single PMC, 1 for the first update after multiple(true) and 2 for
		// later ones. Continuation frames after the first always go as 5.
		int iPrimitiva;
	
		// Debug------------------------------------------------------------------------------
		escribeDebug("    Multiple ........: " + bMultiple);

		// Si esta el multiple activado es por que la primera vez ya me la pase y ahora debo mandar otra PMC.
		if (bMultiple == true)
		{
			// Si llego aqui con el multiple activado es la primera
			if (bFirstMultiple == true)
			{
				// bFirstMultiple is cleared before anything is sent, so if this PMC fails the next
				// update still goes as primitive 2.
				iPrimitiva = 1;
				bFirstMultiple = false;
			}
			else
			{
				iPrimitiva = 2;
			}
		}
		else
		{
			iPrimitiva = 0;
		}

		// The previous reply is cleared before sending, so a failure before the PMC, such as
		// 11640007, leaves no stale data.
		oData.setRecvString("", 0);

		switch (iType)
		{
			// INSERCION *********************************************************
			case 0:
			// BAJA **************************************************************
			case 1:
			// MODIFICACION ******************************************************
			case 2:
				{
					int iCompletitud;
					String szDataSend = oData.getSendString();
	
					// Insert, delete and modify need data from setStringToSend. The send string is
					// set to null after every successful update, so each call needs fresh data.
					if (szDataSend == null)
					{
						throw( new OpenLinkException(11640007));
					}
					else
					{
						iCompletitud = 0;
						// Frames carry only whole records. With a buffer of 2000 and records of
						// 300, iResiduo is 200 and iRecByTrama is 6, so each full frame sends 1800
						// bytes. A record size of 0 makes this modulo throw ArithmeticException,
						// which the outer catch turns into an OpenLinkException.
						int iResiduo = oEnlace.m_iBuffer % iRecordSize;
						int iRecByTrama = (oEnlace.m_iBuffer - iResiduo) / iRecordSize;

						// Debug------------------------------------------------------------------------------
						escribeDebug("    Reg. por Trama ...:" + iRecByTrama);
					
						try
						{
							// The loop ends when the client reports completion through getComp(),
							// not when szDataSend runs out. If exactly one buffer of data is left,
							// it goes out as a non-final frame and szDataSend becomes empty. With
							// a buffer of 2000 and records of 200, 2000 bytes leave nothing, so
							// any further pass sends "" as the final frame.
							do
							{
								int iBytesTotales = szDataSend.length();
							
								// Debug------------------------------------------------------------------------------
								escribeDebug("    Bytes restantes..: " + iBytesTotales);

								// Less than a full buffer left means this is the last frame. It is
								// sent whole with completeness 1, even when its length is not a
								// multiple of the record size.
								if (iBytesTotales < oEnlace.m_iBuffer)
								{
									iCompletitud = 1;
									szDatosIda = szDataSend.substring(0,iBytesTotales);
								}
								else
								{
									iCompletitud = 0;
									szDatosIda = szDataSend.substring(0,iRecByTrama * iRecordSize);
									szDataSend = szDataSend.substring(iRecByTrama * iRecordSize,iBytesTotales);
								}
								
								// Debug------------------------------------------------------------------------------
								escribeDebug("    Reg. enviandose..: " + (szDatosIda.length() / iRecordSize));
								
								// Llamada a la parte de comunicaciones
								oCliente.OplinkCl(iPrimitiva, oAct.getEnlace(), szFuncion, szDatosIda, iCompletitud);
							
								// Las siguientes son todas PMC 5
								iPrimitiva = 5;
							}
							while ( oCliente.getComp() == 0 );

							// The code and reply are stored only after the last frame. The reply
							// is split using the record size, and the send string is consumed.
							oAct.setCodigo(oCliente.getCodeReturn());
							oData.setRecvString(oCliente.getReturnData(), iRecordSize);
							oData.setSendString (null);
						}
						catch (OpenLinkException e)
						{
							// On failure the reply is stored unsplit (record size 0) and the same
							// exception goes on to the outer catch.
							oAct.setCodigo(oCliente.getCodeReturn());
							oData.setRecvString(oCliente.getReturnData(), 0);
							throw(e);
						}
					}
					break;
				}

			// RECUPERATE ********************************************************
			case 3:
				{
					int iCompletitud = 0;
					RojString orsVuelta = new RojString();
					RojString orsAux = new RojString();
					String szDataSend = oData.getSendString();
					String szDataRec = new String();
					int iBytesTotales = (szDataSend == null) ? 0 : szDataSend.length();

					// Debug------------------------------------------------------------------------------
					escribeDebug("    Longitud de Datos: " + iBytesTotales);

					// Solo se envia como maximo el tamaño del buffer del enlace
					if (oData.getSendString() == null)
					{
						// A null send string is treated as empty, so a RECUPERATE may be sent with
						// no data.
						oData.setSendString ("");
					}

					// A RECUPERATE sends at most m_iBuffer characters, and the rest is never sent.
					// With a buffer of 2000 and 2500 characters, 500 are left out. The same
					// szDataSend goes with every request of the loop below.
					if (oData.getSendString().length() > oEnlace.m_iBuffer)
					{
						szDataSend = oData.getSendString().substring(0,oEnlace.m_iBuffer);
					}
					else
					{
						szDataSend = oData.getSendString().substring(0,oData.getSendString().length());
					}

					try
					{
						// Debug------------------------------------------------------------------------------
						escribeDebug("    Datos ......: " + szDataSend);
						int iTotCom = 0;

						// Each call returns one frame, and frames are appended while getComp() is
						// 0. iCompletitud stays 0 on every request.
						do
						{
							// Llamada a la parte de comunicaciones
							oCliente.OplinkCl( iPrimitiva, oAct.getEnlace(), szFuncion, szDataSend, iCompletitud);

							if (oCliente.getComp() == 0)
							{
								// No ha terminado y por lo tanto lo voy concatenando
								orsVuelta.concat(oCliente.getReturnData());
								iPrimitiva = 5;
							}
							else
							{ // Es la ultima trama
								// iTotCom counts the frames already received. With a single frame
								// the reply is taken as it is, without going through orsVuelta.
								if (iTotCom >= 1)
								{
									// Me vino una vez la primera y hemos concatenado unos strings
									orsVuelta.concat(oCliente.getReturnData());
									szDataRec = orsVuelta.getString();
								}
								else
								{
									// No hemos concatenado
									szDataRec = oCliente.getReturnData();
								}
							}
							iTotCom++;
						}
						while ( oCliente.getComp() == 0 );

						szDataSend = "";
						// The total is checked against the buffer size, so an m_iBuffer of 0 makes
						// this modulo throw. An empty reply counts as a multiple of the buffer.
						int iResiduoTotal = szDataRec.length() % oEnlace.m_iBuffer;
						int iResiduo = 0;
						int iRecByTrama = 0;
		
						// Si los datos son multiplo del buffer y hay conversion, a cada trama se le
						// quita el resto que no forma un registro entero
						if ((iResiduoTotal == 0) && (oEnlace.m_iConv != 0))
						{
							// Debug------------------------------------------------------------------------------
							escribeDebug("    Origen Datos ....: NATURAL");

							// Only when the total is a multiple of the buffer and there is
							// conversion is each buffer-sized frame cut to whole records. With a
							// buffer of 2000 and records of 300, each frame keeps 1800 characters
							// and loses 200. An empty reply gives an empty result here.
							int iNumTramas = (szDataRec.length() / oEnlace.m_iBuffer);
							escribeDebug("    Numero Tramas ...: " + iNumTramas);

							for(int t = 0; t < iNumTramas; t++)
							{
								// All frames are m_iBuffer long, so iResiduo and iRecByTrama are
								// the same for every frame. The log below shows them from the last
								// frame, or 0 when this branch is skipped.
								String szSubTrama = szDataRec.substring(t*oEnlace.m_iBuffer,(t*oEnlace.m_iBuffer)+oEnlace.m_iBuffer);
								iResiduo = szSubTrama.length() % iRecordSize;
								iRecByTrama = (szSubTrama.length() - iResiduo) / iRecordSize;
								szSubTrama = szSubTrama.substring(0,(oEnlace.m_iBuffer-iResiduo));
								orsAux.concat(szSubTrama);
							}
							oData.setRecvString(orsAux.getString(),oAct.getRecSizeRec());
						}
						else
						{
							oData.setRecvString(szDataRec, oAct.getRecSizeRec());
						}
				
						// Debug------------------------------------------------------------------------------
						escribeDebug("    Residuo Trama....: " + iResiduo);
						escribeDebug("    Datos por trama..: " + oEnlace.m_iBuffer);
						escribeDebug("    Registros Trama..: " + iRecByTrama);
						// getReturnData() here is only the last frame, not the joined reply.
						escribeDebug("    Total Datos .....: " + oCliente.getReturnData().length());
						escribeDebug("    Retorno .........: " + oCliente.getCodeReturn() );
						Hora = new Date();
						escribeDebug("    Hora ............: " + Hora.toString());

						oAct.setCodigo(oCliente.getCodeReturn());
						oData.setSendString (null);
					}

					catch (OpenLinkException e)
					{
						oAct.setCodigo(oCliente.getCodeReturn());
						oData.setRecvString(oCliente.getReturnData(), 0);

						// Debug------------------------------------------------------------------------------
						escribeDebug("    Retorno ....: " + oCliente.getCodeReturn() );
						Hora = new Date();
						escribeDebug("    Hora ............: " + Hora.toString());

						throw(e);
					}
					break;
				}
		}
		return;
	}

	catch (Throwable e)
	{
		// Every failure in update ends here, including the OpenLinkExceptions thrown above, and
		// the stored code is printed to standard output. An OpenLinkException (the server's, or a
		// check of update such as 11640007) stores its own code first.
		if (e instanceof OpenLinkException)
		{
			oAct.setCodigo(((OpenLinkException) e).getErrorNumber());
		}
		System.out.println("CODIGO: " + oAct.getCodigo());

		// Ahora hay que jugar con la excepción del throwable
		StringWriter szWriter = new StringWriter();
		PrintWriter pWriter = new PrintWriter(szWriter);
		e.printStackTrace( pWriter );
		String szError = new String( szWriter.getBuffer() );

		// Only codes from 1 to 89999999 stored in oAct are passed on. Anything else, including 0
		// and codes from 90000000 up, becomes 11529450, which is also stored. The description is
		// the stack trace of e.
		if (( oAct.getCodigo() > 0) && (oAct.getCodigo() < 90000000))
		{
			throw(new OpenLinkException(oAct.getCodigo(), szError));
		}
		else
		{
			oAct.setCodigo( 11529450 );
			throw( new OpenLinkException(11529450, szError ) );
		}
	}
}


	/**
	* Envio de fichero ASCII al servidor.
	* <br>
	* Solo se permite si el modo de envio del enlace es 2 o 3.
	* @param	LocalFile 	Nombre del path y fichero ASCII local a enviar.
	* @param	RemoteFile 	Path remoto donde se debe grabar el fichero, con el nombre compatible.
	* @param	iModo 			Entero conteniendo el modo de escritura que se quiere utilizar.
	* @exception <i>OpenLinkException</i> Excepcion que se genera cuando hay un error en el SERVIDOR y en el CLIENTE.
	* */
	public void putAsciiFile (String LocalFile, String RemoteFile, int iModo) throws OpenLinkException
	{
		// Debug------------------------------------------------------------------------------
		escribeDebug(" ");
		escribeDebug("putAsciiFile() ......: OPLCommObject");
		escribeDebug("    Local File ......: " + LocalFile);
		escribeDebug("    Remote File .....: " + RemoteFile);
		escribeDebug("    Modo Escritura...: " + iModo);
		escribeDebug("    Modo Envio ......: " + oEnlace.m_iModo);

		if ((oEnlace.m_iModo == 2) || (oEnlace.m_iModo == 3))
		{
			try
			{
				// The link buffer size is passed on for the upload, and the last argument is 1
				// here and 0 in putBinaryFile.
				oCliente.OplinkFP(oAct.getEnlace(), LocalFile, RemoteFile, iModo, oEnlace.m_iBuffer, 1);

				// Debug------------------------------------------------------------------------------
				Date Hora = new Date();
				escribeDebug("    Retorno .........: " + oCliente.getCodeReturn());
				escribeDebug("    Hora ............: " + Hora.toString());

				return;
			}
			catch(OpenLinkException e)
			{
				oAct.setCodigo(e.getErrorNumber());

				// Debug------------------------------------------------------------------------------
				Date Hora = new Date();
				escribeDebug("    Retorno .........: " + oCliente.getCodeReturn());
				if ((oCliente.getCodeReturn() > 0) && (oCliente.getCodeReturn() < 90000000))
				{
					escribeDebug("    Descripcion......: " + e.getDescription());
				}
				else
				{
					escribeDebug("    Descripcion......: " + oCliente.getReturnData());
				}
				escribeDebug("    Hora ............: " + Hora.toString());

				throw( new OpenLinkException (e.getErrorNumber(), e.getDescription()) );
			}
		}
		else
		{
				// Debug------------------------------------------------------------------------------
				Date Hora = new Date();
				escribeDebug("    Retorno .........: " + "12522113");
				escribeDebug("    Hora ............: " + Hora.toString());

				throw( new OpenLinkException( 12522113) );
		}
	}


	/**
	* Envio de fichero binario al servidor.
	* <br>
	* Solo se permite si el modo de envio del enlace es 2 o 3.
	* @param	LocalFile 		Nombre del path y fichero binario local a enviar.
	* @param	RemoteFile 		Path remoto donde se debe grabar el fichero, con el nombre compatible.
	* @param	iModo 				Entero conteniendo el modo de escritura que se quiere utilizar.
	* @exception <i>OpenLinkException</i> Excepcion que se genera cuando hay un error en el SERVIDOR y en el CLIENTE.
	* */
	public void putBinaryFile (String LocalFile, String RemoteFile, int iModo) throws OpenLinkException
	{
		// Debug------------------------------------------------------------------------------
		escribeDebug(" ");
		escribeDebug("putBinaryFile() .....: OPLCommObject");
		escribeDebug("    Local File ......: " + LocalFile);
		escribeDebug("    Remote File .....: " + RemoteFile);
		escribeDebug("    Modo Escritura...: " + iModo);
		escribeDebug("    Modo Envio ......: " + oEnlace.m_iModo);

		if ((oEnlace.m_iModo == 2) || (oEnlace.m_iModo == 3))
		{
			try
			{
				oCliente.OplinkFP( oAct.getEnlace(), LocalFile, RemoteFile, iModo, oEnlace.m_iBuffer, 0);

				// Debug------------------------------------------------------------------------------
				Date Hora = new Date();
				escribeDebug("    Retorno .........: " + oCliente.getCodeReturn());
				escribeDebug("    Hora ............: " + Hora.toString());

				return;
			}
			catch(OpenLinkException e)
			{
				oAct.setCodigo(e.getErrorNumber() );

				// Debug------------------------------------------------------------------------------
				Date Hora = new Date();
				escribeDebug("    Retorno .........: " + oCliente.getCodeReturn());
				if ((oCliente.getCodeReturn() > 0) && (oCliente.getCodeReturn() < 90000000))
				{
					escribeDebug("    Descripcion......: " + e.getDescription());
				}
				else
				{
					escribeDebug("    Descripcion......: " + oCliente.getReturnData());
				}
				escribeDebug("    Hora ............: " + Hora.toString());

				throw (new OpenLinkException (e.getErrorNumber(), e.getDescription()));
			}
		}
		else
		{
			// Debug------------------------------------------------------------------------------
			Date Hora = new Date();
			escribeDebug("    Retorno .........: " + "12522113");
			escribeDebug("    Hora ............: " + Hora.toString());

			throw( new OpenLinkException( 12522113) );
		}
	}
// FIN DE LA CLASE OPLCommObject
}
