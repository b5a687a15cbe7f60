package SelroTro;

import BelsaNex.SrvException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Server-wide settings, the listening socket and one SrvActividad per parallel process.
 */
public class SrvConfig
{

	private int iSrvNumero;				// Identificador del servidor
	private ServerSocket sSockPadre;	// Socket de escucha del padre (protocolo de  bajo nivel)
	private String szSrvNombre;			// Nombre del servidor
	private String szSrvDescr;			// Descripci¢n del servidor
	private int iBufferSize;			// Tama¤o del buffer
	private int iPuerto;				// Puerto de escucha del servidor
	private int iProcesos;				// N£mero de procesos paralelos
	private int iSeguridad;				// Nivel de seguridad (0,1,2) 0=Sin restricciones
	private Vector vLibrerias= new Vector();	// Tabla con los nombres de las librerias asociadas
	private String szImport;
	public SrvActividad[] aHijo;			// Vector con informaci¢n del estado de los hijos
	private String szDebugFile;			// Fichero de debug
	private int iDebug;					// Nivel de debug
	private String szLogFile;			// Fichero de log
	private int iLog;					// Nivel de log
	private boolean bRecargar;			// Indica si se puede recargar el modulo de funciones de negocio.
	private String szClassPath;

	/**
	 * Estado interno del servidor, por defecto 0
	 * 0 - LIBRE
	 * 1 - GATEWAY
	 */
	public int iEstadoInterno;

	/**
	 * SrvHijo[] lnkHijos
	 * Array de estructuras enlazadas a las sockets creadas para atender las peticiones.
	 */
	public SrvHijo[] lnkHijos;

	/**
	 * Acepta peticiones por el socket paterno y devuelve el socket enlazado
	 */
	public Socket aceptar() throws SrvException
   	{
		try
		{
			// Blocks until a client connects; setSocket must have succeeded first. An IOException
			// becomes code 40000003, the accept-error description.
			return sSockPadre.accept();
		}
		catch(IOException e)
		{
			System.out.println("SrvConfig.aceptar: Paso 1");
			throw new SrvException(40000003,e.getMessage());
		}
	}
	public void addLibreria(String szpLibreria){vLibrerias.addElement(szpLibreria);}

	public void closeSocket()
	{
		try
		{
			// A close failure is only reported on standard output.
			sSockPadre.close();
		}
		catch(IOException e)
		{
			System.out.println("Error en cierre del socket del padre");
		}
	}
	public int getBufferSize(){return iBufferSize;}
	public int getCantLibrerias(){return vLibrerias.size();}
	public String getClassPath(){return szClassPath;}
	public String getImport(){return szImport;}
	/**
	 * Returns the live Vector, so changes made by callers reach this configuration.
	 */
	public Vector getLibrerias(){return vLibrerias;}
	public int getProcesos(){return iProcesos;}
	public int getPuerto(){return iPuerto;}
	public boolean getRecargar(){return bRecargar;}
	public int getSeguridad(){return iSeguridad;}
	public String getSrvDebugFile(){return szDebugFile;}
	public int getSrvDebugLevel(){return iDebug;}
	public String getSrvDescr(){return szSrvDescr;}
	public String getSrvLogFile(){return szLogFile;}
	public int getSrvLogLevel(){return iLog;}
	public String getSrvNombre(){return szSrvNombre;}
	public void setBufferSize(int ipBufferSize){iBufferSize=ipBufferSize;}

	/**
	 * Establece el ClassPath a utilizar por las funciones de negocio
	 */
	public void setClassPath(String szPClassPath){szClassPath=szPClassPath;}
	public void setImport(String szpImport){szImport=szpImport;}

	/**
	 * Establece el n£mero de procesos que se van a utilizar en el servidor. Debe establecerse
	 * este n£mero antes de utilizar las estructuras de tipo SrvActividad.
	 */
	public void setProcesos(int ipProcesos)
	{
		// Replaces aHijo with new empty records, dropping any earlier ones. A negative count
		// throws NegativeArraySizeException; iProcesos changes only after the array is built.
		aHijo= new SrvActividad[ipProcesos];
		for (int i=0;i<ipProcesos;i++)
		{
			aHijo[i]=new SrvActividad();
		}
		iProcesos=ipProcesos;
	}

	/**
	 * Establece el puerto del socket asociado o por el cual deja escuchar al servidor
	 */
	public void setPuerto(int ipPuerto){iPuerto=ipPuerto;}
	public void setRecargar(boolean bPRecargar){bRecargar=bPRecargar;}
	public void setSeguridad(int ipSeguridad){iSeguridad=ipSeguridad;}

	/**
	 * Crea el socket de conexi¢n de escucha de los procesos concurrentes con las propiedades definidas
	 * Lanza una SrvException en caso que no se pueda crear el socket
	 */
	public void setSocket(int ipPuerto) throws SrvException
	{
		try
		{
			// An IOException becomes code 40000002, the socket-creation description; iPuerto is
			// updated only once the socket is bound.
			sSockPadre=new ServerSocket(ipPuerto);
			iPuerto=ipPuerto;
		}
		catch(IOException e)
		{
			throw new SrvException(40000002,e.getMessage());
		}
	}
	public void setSrvDebugFile(String szpDebugFile){szDebugFile=szpDebugFile;}
	public void setSrvDebugLevel(int ipDebug){iDebug=ipDebug;}
	public void setSrvDescr(String szpDescr){szSrvDescr=szpDescr;}
	public void setSrvLogFile(String szpLogFile){szLogFile=szpLogFile;}
	public void setSrvLogLevel(int ipLog){iLog=ipLog;}
	public void setSrvNombre(String szpNombre){szSrvNombre=szpNombre;}
}
