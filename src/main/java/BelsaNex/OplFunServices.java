package BelsaNex;

import OblaVo.Openlink;

import SelroTro.SrvActividad;
import SelroTro.SrvConfig;
import SelroTro.SrvConstants;

import Roj.Utilities.RojException;
import Roj.Utilities.RojString;

import java.net.Socket;
import java.util.Vector;

// PASO - 2 - Definición de las clases que manejarán los datos

// Clase - OplFunServices: Utillizada para dar Servicios a Terceros

public class OplFunServices
	{
	// PASO 3 - Definición de los datos (atributos y estructuras internas de la clase)

	private SrvConfig oConfigPadre; // Referencia al objeto de configuración del servidor
	private int   iNumProceso;	// Número de proceso del servidor
	private String szUser;		// Usuario
	private String szPassword;	// Password del Usuario
	private String szDataRec;	// Datos recibidos desde el cliente
	private String szDataSend;	// Datos a enviar al cliente

	private int iRetCode;		// Código de retorno
	private int iComplet;		// Completitud de la trama

	private String szCtrl;		// Árbol de la estructura de control
	private Socket sSocket;		// Socket del hijo
	private int iBufferSize;	// Tamaño máximo del Buffer Send y Recv
	
	private SrvActividad oHijoAct; // Referencia al hijo
	
	private int iRecordSize = 0; // Tamaño de cada uno de los registros
	
	// Lógica de clientes OpenLink
	
	private Openlink oCliente; // Cliente
	private Vector vRegistros; // Registros
	private OplLogDeb oLG; // Ficheros de debug
	
	// PASO - 3 - 1 Constructor

	public OplFunServices(SrvConfig oConfig, SrvActividad oHijo, String szpCtrl, int ipBufferSize) 
		{
		oConfigPadre = oConfig;	// Copia la referencia al objeto de configuración del padre
		szUser = oHijo.getUsuario();		// Usuario por el que se validó el hijo
		szPassword = oHijo.getPassword(); 	// Password del usuario
		iComplet = oHijo.getCompE();
		szCtrl = szpCtrl;
		iBufferSize = ipBufferSize; 
		iRecordSize = iBufferSize;
		sSocket = oHijo.getSocket(); 		// Socket del hijo
		szDataRec = oHijo.getDataRec();

		szDataSend = new String();

		oHijoAct = oHijo; 			// Referencia al proceso hijo

		vRegistros = null;
		
		// Ficheros de Debug (Global a todos)
		
		oLG = new OplLogDeb(oConfigPadre.getSrvLogFile(),oConfigPadre.getSrvDebugFile());
		} // Fin de OplFunServices()

	// PASO - 4 Definición de los métodos que operan con los datos

	// Nombre...: OPLINKSX
	// Error....: 1. No hay datos a enviar (14444444)
	//            2. Completitud distinta de 0 y de 2 (31521021)
	//            3. Error en el envío o la recepción de la trama (23510040)

	public void OPLINKSX(String szpDataSend, int ipRetCode)
  		throws OpenLinkException 
		{
		OpenLinkTrama oTrama;

		// Verificamos los datos a enviar y la completitud

		if ( szpDataSend == null)
			throw new OpenLinkException(14444444);
		
		if ((iComplet != 0) && (iComplet != 2))
			throw new OpenLinkException(31521021);
		
		// Preparamos todo lo necesario para abrir el canal de comunicaciones
		// crear trama...iniciamos envío, etc...
			
		oTrama = new OpenLinkTrama();
		
		int iEstadoAnt = oHijoAct.iEstadoInterno;

		try
			{
			oTrama.setEncriptar(oHijoAct.bEncriptar);

			oTrama.setCodigo(ipRetCode);
			oTrama.setDatos(szpDataSend);
			oTrama.setEstado(1);
			oTrama.setCompletitud(0);

			if (oHijoAct.getDebugLevel() == 1)
				{
				RojString oRojString = new RojString();

				try 
					{
					// Encabezado
							
					oRojString.concatSL(oHijoAct.getFuncion() + " ...........: OPLINKSX (Enviar)");
					oRojString.concatSL("   Codigo ..........: " + ipRetCode);
					oRojString.concatSL("   Completitud .....: 0");
					oRojString.concatSL("   Estado ..........: 1");
					oRojString.concatSL("   Encriptacion ....: " + oHijoAct.bEncriptar);
					oRojString.concatSL("   Datos ...........: " + oTrama.getDatos().length() + " Bytes");

					oLG.escribeDatosDebug(oRojString, oTrama.getDatos());
					oLG.escribeHoraDebug(oRojString);
					oLG.escribeDebServidor(oConfigPadre.getSrvNombre() + ".deb",oRojString.getString());
					}
				catch (RojException e)
					{
					System.out.println("Imposible escribir en el fichero de debug");
					}
				}

			oHijoAct.iEstadoInterno = SrvConstants.OPL_STATE_SX;

			oTrama.SrvEnviarTrama(sSocket);

			oHijoAct.addBytesSend(oTrama.getBytesEnv());								
			oTrama.SrvRecibirTrama(sSocket);
			oHijoAct.addBytesRec(oTrama.getBytesRec());
			oHijoAct.addEnvios(1);

			oHijoAct.bEncriptar = oTrama.getEncriptar();

			iRetCode= oTrama.getCodigo();
			iComplet= oTrama.getCompletitud();
			szDataRec=oTrama.getDatos();
						
			if (oHijoAct.getDebugLevel() == 1)
				{
				RojString oRojString = new RojString();

				try 
					{
					// Encabezado
							
					oRojString.concatSL(oHijoAct.getFuncion() + " ...........: OPLINKSX (Recibir)");
					oRojString.concatSL("   Codigo ..........: " + iRetCode);
					oRojString.concatSL("   Completitud .....: " + iComplet);
					oRojString.concatSL("   Encriptacion ....: " + oHijoAct.bEncriptar);
					oRojString.concatSL("   Datos ...........: " + oTrama.getDatos().length() + " Bytes");
					
					oLG.escribeDatosDebug(oRojString, oTrama.getDatos());
					oLG.escribeHoraDebug(oRojString);
					oLG.escribeDebServidor(oConfigPadre.getSrvNombre() + ".deb",oRojString.getString());
					}
				catch (RojException e)
					{
					System.out.println("Imposible escribir en el fichero de debug");
					}
				}
			}
		catch (OpenLinkException e)													
			{
			throw new OpenLinkException(23510040);
			}
		finally
			{
			oHijoAct.iEstadoInterno = iEstadoAnt;
			}
		} // Fin de OPLINKSX

	// ---------- Metodos de Acceso -------------------------------- 

	// Nombre...: getBufferSize

	public int getBufferSize()
		{ return iBufferSize; }
		
	// Nombre...: getComplet
	
	public int getComplet()
		{ return iComplet; }

	// Nombre...: getDataRec
	
	public String getDataRec()
		{ return szDataRec; }
		
	// Nombre...: getDataSend

	public String getDataSend()
		{ return szDataSend; }

	// Nombre...: getOpenLinkClient
	// Objetivo.: Retornar un objeto de conexión con OpenLink

	public Openlink getOpenLinkClient()
		throws OpenLinkException
		{
		try
			{
			oCliente = new Openlink();			

			oCliente.setInit();
			oCliente.of_Logon("        ", "  ",szUser, szPassword, "",true);

			return oCliente;
			}
		catch (OpenLinkException e)
			{
			throw new OpenLinkException(e.getErrorNumber());
			}
		}
	
	// Nombre...: getPassword

	public String getPassword()
		{ return szPassword; }

	// Nombre...: getRecordSize

	public int getRecordSize()
		{ return iRecordSize; }

	// Nombre...: getRecords

	public Vector getRecords(int iTamRec)
		throws Exception
		{
		RojString opDatosCliente= new RojString();
		String szRegistros;
		int i = 0;
		int iTotCar;
		int iPuntero;
		int iNumRec;
		int iTotRec;

		try
			{
			// Calculamos el total de registros que caben
			// en el buffer 

			iTotRec = iBufferSize / iTamRec;

			System.out.println("Registros por trama: " + iTotRec);

			// Instanciamos un nuevo vector
			
			vRegistros = new Vector(500,100); // 500 de capacidad inical, 100 de incremento
			vRegistros.clear();
			
			// Total de caracteres a recibir
			
			iTotCar = iTotRec * iTamRec;

			// Sacamos los datos recibidos y los almacenamos
			
			if (getDataRec().length() >= iTotCar)
				opDatosCliente.concat(getDataRec().substring(0,iTotCar));
			else
				opDatosCliente.concat(getDataRec());

			System.out.println("PASO 1");
			
			// Utilizamos el concepto de completitud
			// para que el servidor envie tramas de 64K
			// y agrupe los registros...

			while (getComplet() != 1)
				{
				OPLINKSX("",0);

				if (getDataRec().length() >= iTotCar)
					opDatosCliente.concat(getDataRec().substring(0,iTotCar));
				else
					opDatosCliente.concat(getDataRec());
				}

			// Generamos los registros y los añadimos al vector :)

			i = 0;
			szRegistros = opDatosCliente.getString();

			iNumRec = szRegistros.length() / iTamRec;

			iPuntero = 0;
			
			System.out.println("Número de registros: " + iNumRec);

			for (i = 0; i < iNumRec ; i++)
				{
				iPuntero = i * iTamRec;
				vRegistros.add(szRegistros.substring(iPuntero, iTamRec + iPuntero));
				}

			return vRegistros;
			}
		catch (Exception e)
			{
			throw e;
			}
		}
		
	// Nombre...: getReturnCode

	public int getReturnCode()
		{ return iRetCode; }

	// Nombre...: getUser

	public String getUser()
		{ return szUser; }

	// Nombre...: getXML
	// Descripcion..: Retornar el resultado de la operación en formato XML 
	
	public String getXML()
		{ return szDataRec; } // En caso que sea una operación tradicional OPLINKSX
			
	// Nombre...: setDataSend
	// Error....: 1. Datos null (14444444)

	public void setDataSend(String szpDataSend)
		throws OpenLinkException 
		{
		if (szpDataSend != null)
			szDataSend=szpDataSend;
		else
			throw new OpenLinkException(14444444);
		}

	// Nombre...: setRecordSize
	// Errores..: 1. Tamaño mayor que el buffer (23312345)

	public void setRecordSize(int ipRecordSize)
		throws OpenLinkException
		{
		if (ipRecordSize > iBufferSize)
			throw new OpenLinkException(23312345);

		iRecordSize = ipRecordSize; 
		}
		
	// Nombre...: setReturnCode
	// Error....: Código de retorno no válido (21521023)
	
	public void setReturnCode(int ipRetCode)
		throws OpenLinkException 
		{
		if ((ipRetCode > 0) && (ipRetCode < 90000000))
			throw new OpenLinkException(21521023);

		iRetCode=ipRetCode; 
		}

	// Nombre...: writeDebFile
	// Descripcion: Permitir a las funciones de la estructura de control escribir en el fichero
	// de debug.
	// Nota.......: Automaticamente se formatea la linea con el nombre de la función
	// Argumentos.: Texto a volcar en el fichero
	// Nota........: Siempre se utilizará el fichero temporal para esta utilidad.

	public void writeDebFile(String szDatos)
		{
		OplLogDeb oDebug = new OplLogDeb(oConfigPadre.getSrvLogFile(),oConfigPadre.getSrvDebugFile());
		
		oDebug.escribeDebServidor(oConfigPadre.getSrvNombre() + ".tmp","(" + oHijoAct.getFuncion() + "):" + szDatos);
		} // Fin de writeDebFile

	} // Fin de la clase OplFunServices
