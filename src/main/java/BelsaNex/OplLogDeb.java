package BelsaNex;

import SelroTro.SrvConfig;

import Roj.Utilities.RojException;
import Roj.Utilities.RojFileDrv;
import Roj.Utilities.RojString;
import Roj.Utilities.RojUtilities;

import java.util.Date;

// PASO 1
// Definición de las clases que manejarán los datos

// Clase OplLogDeb
// Descripcion: Agrupa el grupo de utilidades de gestionar ficheros

public final class OplLogDeb
	{
	// PASO 2
	// Definición de los datos

	private String szLogFile; // Nombre del fichero de log
	private String szDebFile; // Directorio de los ficheros de debug

	public OplLogDeb(String szpLog, String szpDeb) 
		{
		szLogFile = szpLog;
		szDebFile = szpDeb;
		}

	// ------------------------------------------------------------------
	// PASO 3
	// Métodos que operan sobre los datos de la clase
	// ------------------------------------------------------------------

	// ETDC - Servidor
	// Objetivo: Eliminar un fichero de debug

	public void eliminarDebServidor(String szFileName)	
		{
		RojFileDrv file = new RojFileDrv();
		String szFilePrim = new String(szDebFile + System.getProperty("file.separator") + szFileName);
	
		// Do it !	
		
		try
			{
			if (file.verifyFile(szFilePrim))
				file.deleteFile(szFilePrim);
			}
		catch (RojException e)
			{
			System.out.println(e.getMessage());
			System.out.println("Imposible eliminar fichero de debug");
			}
		} // Fin de eliminarDebServidor

	//+
	// Método............: escribeDatosDebug
	// Error.............:
	// Descripcion.......: Escribir los datos de la trama
	// Nota..............: Formatea perfectamente cada línea de datos a 50
	//-

	public void escribeDatosDebug(RojString oRojString, String Datos) 
		{
		int iTamDatos = Datos.length();
		int pos1= 0;
		int pos2 = 50;
		int iNumLinea = 1;
		
		try 
			{
			oRojString.concatSL("                    : 123456789*123456789*123456789*123456789*123456789*");

			while (pos2 < iTamDatos)
				{
				oRojString.concat(iNumLinea,20,' ',1);
				oRojString.concatSL(": " + Datos.substring(pos1, pos2));
				
				pos1 += 50;
				pos2 += 50;
				iNumLinea++;
				}

			oRojString.concat(iNumLinea,20,' ',1);
			oRojString.concatSL(": " + Datos.substring(pos1));	
			}
		catch (RojException e)
			{
			System.out.println("Error al escribir los datos en el debug");
			}
		} // Fin de escribeDatosDebug()

	
	// -------------------------------------------------------------------
	// Método............: escribeDebCliente
	// Descripcion.......: Escribe una línea en el fichero de debug
	// RESTO DE PARAMETROS (string).....: El string con la línea de debug
	// -------------------------------------------------------------------

	public void escribeDebCliente(String szLinea)		
		{
		// Genera el path del fichero de debug automáticamente
		
		String szFilePrim = new String(
			szDebFile + System.getProperty("file.separator") + "oplinkcl.deb");
	
		escribeLinea(szFilePrim, szLinea);
		} // Fin de escribeDebCliente


	// ETDC - Servidor
	// Objetivo: Escribir una línea en el deb de servidor

	public void escribeDebServidor(String szFileName, String szLinea)
		{
		// Genera el path del fichero de debug automáticamente

		String szFilePrim = new String(szDebFile + System.getProperty("file.separator") + szFileName);
	
		escribeLinea(szFilePrim,szLinea);
		} // Fin de escribeDebServidor()

	// +
	// Nombre...: escribeHoraDebug
	// Objetivo.:  Escribir una linea en el debug con la fecha actual
	// -
	
	public void escribeHoraDebug(RojString oRojString)
		{
		Date oDate = new Date();
		
		try 
			{
			oRojString.concatSL("                    : " + oDate.toString());
			}
		catch (RojException e)
			{
			System.out.println("No se puede escribir en el fichero de debug");
			}
		} // Fin de escribeHoraDebug()

	// Nombre....: escribeLinea
	// Error.....:
	// Descripcion: Escribir una linea en el lg o deb

 	private void escribeLinea(String szFilePrim, String szLinea)
		{
		RojFileDrv fileLog = new RojFileDrv();

		// Abre el descriptor de fichero log

		try
			{
			fileLog.writeEndFile(szFilePrim, szLinea, true);
			}
		catch (RojException e)
			{
			} // Se ignora el error de escritura
		}

	// Nombre...: escribeServidor
	// Descripcion...: Escribe una línea en el fichero de debug del servidor
	// RESTO DE PARAMETROS (string):	El string a imprimir

	public void escribeServidor(String szLinea)
		{
		String szFilePrim = new String(szDebFile + System.getProperty("file.separator") + "oplinkse.deb");
	
		escribeLinea(szFilePrim, szLinea);	
		}

	// Nombre..: inicializarDebServidor
	// Objetivo: Volcar la configuración actual del servidor para chequear...

 	public void inicializarDebServidor(SrvConfig oConfigPadre) 
 		{
		RojUtilities oUtil = new RojUtilities();
		RojString oRojString = new RojString(16500);
		
		try 
			{
			// Encabezado

			oRojString.concatSL("   OpenLink(TM) TCP/IP Server for Java");
			oRojString.concatSL("   ===================================");
			oRojString.concatSL("");
			oRojString.concatSL("   Version .........: 2.001 Release 1 (26/01/2001) for Java");
			oRojString.concatSL("");
			oRojString.concatSL("   Copyright .......: Acme Servicios");
			oRojString.concatSL("");
			oRojString.concatSL("");

			// Manda a visualizar y en el log la configuración del servidor

			oRojString.concatSL(oConfigPadre.getSrvNombre() + " ...........: Configuracion Actual del Servidor");
			oRojString.concatSL("   Descripcion .....: " + oConfigPadre.getSrvDescr());

			oRojString.concatSL("   Servidores ......: " + oConfigPadre.getProcesos());
				
			oRojString.concatSL("   Puerto ..........: " + oConfigPadre.getPuerto());
			oRojString.concatSL("   Buffer Size .....: " + oConfigPadre.getBufferSize());
			oRojString.concatSL("   Seguridad .......: " + oConfigPadre.getSeguridad());

			oRojString.concatSL("   Log (Level) .....: " + oConfigPadre.getSrvLogLevel());
			oRojString.concatSL("   Debug (Level) ...: " + oConfigPadre.getSrvDebugLevel());

			// Variable OPENLINK_TMP
			
			oRojString.concatSL("   OPENLINK_TMP ....: " + oUtil.getEnvVariable("OPENLINK_TMP"));
				
			oRojString.concatSL("   Log File ........: " + oConfigPadre.getSrvLogFile());
			oRojString.concatSL("   Debug File ......: " + oConfigPadre.getSrvDebugFile());

			// Variables
			
			oRojString.concatSL("   CLASSPATH .......: " + oUtil.getEnvVariable("CLASSPATH"));

			// Información de librerías

			oRojString.concatSL("   Import (Libs.) ..: " + oConfigPadre.getImport());
			oRojString.concatSL("   Recarga Libs. ...: " + oConfigPadre.getRecargar());
			oRojString.concatSL("   Librerias .......: " + oConfigPadre.getLibrerias());
			
			// Hora de escritura
				
			escribeHoraDebug(oRojString);
			}
		catch (RojException e)
			{
			System.out.println("No se puede escribir el fichero de debug");
			}
	
		// Ahora escribe el buffer
			
		escribeDebServidor(oConfigPadre.getSrvNombre() + ".deb",oRojString.getString());
 		} // Fin de inicializarDebServidor()

	} // Fin de la clase OplLogDeb
