package OblaVo;

import BelsaNex.OpenLinkException;

import Roj.Utilities.RojException;
import Roj.Utilities.RojUtilities;
import Roj.Utilities.Roj_file;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
* Cliente OpenLink: envia las peticiones al servidor por una conexion OplinkTCPIP
* (una cada vez) y guarda el codigo, los datos y la completitud de la respuesta.
* <br>
* Trama de ida: estado,servidor,usuario,password,codigo,funcion,primitiva,completitud|datos
* <br>
* Trama de vuelta: estado,codigo,completitud|datos
*/
public class Openlink
{
	private ClActividad oActividad = new ClActividad();
	private OplinkTCPIP oConexion = null;	// Conexion abierta
	private int iMonitor = 0;
	private String szHostURL = null;		// Maquina de la URL de la aplicacion
	private boolean bSesion = false;		// Sesion abierta por la primitiva 1
	private boolean bPermisos = false;
	private String szUsuario = "";
	private String szPassword = "";
	private int iCodigo = 0;				// Codigo de la ultima respuesta
	private String szDatos = "";			// Datos de la ultima respuesta
	private int iComp = 1;					// Completitud de la ultima respuesta

	/**
	* Limpia el ultimo retorno, cierra la conexion abierta y lee Debug, DirDebFile y Monitor
	* de la seccion OblaVo del fichero OPLINKCL_INI.
	*/
	public void setInit()
	{
		iCodigo = 0;
		szDatos = "";
		iComp = 1;
		cerrar();
		szHostURL = null;
		oActividad.setObject(this);
		Roj_file fichero = new Roj_file();
		String szIni = getIni();
		try
		{
			oActividad.setDebDir(fichero.getPrivateProfileString(szIni, "OblaVo", "DirDebFile"));
			oActividad.setDebug(fichero.getPrivateProfileInt(szIni, "OblaVo", "Debug"));
			iMonitor = fichero.getPrivateProfileInt(szIni, "OblaVo", "Monitor");
		}
		catch (RojException e)
		{
			oActividad.setDebug(0);
		}
	}

	/**
	* Como setInit(), pero las conexiones van a la maquina de la URL.
	*/
	public void setInit(URL urlApp)
	{
		setInit();
		szHostURL = urlApp.getHost();
	}

	public void of_Logon(String szpEnlace, String szpAplicacion, String szpUsuario, String szpPassword,
		String szpNuevoPassword) throws OpenLinkException
	{
		of_Logon(szpEnlace, szpAplicacion, szpUsuario, szpPassword, szpNuevoPassword, false);
	}

	/**
	* Guarda el usuario y el password para las cabeceras de las tramas; no contacta con el servidor.
	*/
	public void of_Logon(String szpEnlace, String szpAplicacion, String szpUsuario, String szpPassword,
		String szpNuevoPassword, boolean bpPermisos) throws OpenLinkException
	{
		szUsuario = szpUsuario;
		szPassword = szpPassword;
		bPermisos = bpPermisos;
		iCodigo = 0;
	}

	/**
	* Obtiene el enlace "puerto|ip|nombre" con Buffer, Modo, Conversion y Cifrado de la
	* seccion [nombre] del fichero OPLINKCL_INI.
	*/
	public OplEnlace getParameters(String szpEnlace) throws OpenLinkException
	{
		OplEnlace oEnlace = new OplEnlace();
		String[] aCampos = szpEnlace.split("\\|");
		try
		{
			oEnlace.m_iPuerto = Integer.parseInt(aCampos[0].trim());
			oEnlace.m_szHost = aCampos[1].trim();
			oEnlace.m_szNombre = aCampos[2].trim();
		}
		catch (RuntimeException e)
		{
			throw new OpenLinkException(11521010, "Enlace erroneo: " + szpEnlace);
		}
		Roj_file fichero = new Roj_file();
		String szIni = getIni();
		try
		{
			oEnlace.m_iBuffer = fichero.getPrivateProfileInt(szIni, oEnlace.m_szNombre, "Buffer");
			oEnlace.m_iModo = fichero.getPrivateProfileInt(szIni, oEnlace.m_szNombre, "Modo");
			oEnlace.m_iConv = fichero.getPrivateProfileInt(szIni, oEnlace.m_szNombre, "Conversion");
			oEnlace.m_iCifrado = fichero.getPrivateProfileInt(szIni, oEnlace.m_szNombre, "Cifrado");
		}
		catch (RojException e)
		{
			throw new OpenLinkException(11521011, e.getMessage());
		}
		return oEnlace;
	}

	/**
	* Envia una trama al servidor del enlace y, salvo con la primitiva 4, lee su respuesta.
	* Un codigo de 1 a 89999999 cierra la conexion y lanza la excepcion con ese codigo.
	*/
	public void OplinkCl(int ipPrimitiva, String szpEnlace, String szpFuncion, String szpDatos,
		int ipCompletitud) throws OpenLinkException
	{
		OplEnlace oEnlace = getParameters(szpEnlace);
		intercambiar(ipPrimitiva, oEnlace, szpFuncion, szpDatos, ipCompletitud, oEnlace.m_iConv);
	}

	/**
	* Envia el fichero local a OPLINKFP en tramas de ipBuffer bytes como maximo (completitud 2
	* mientras quedan datos, 1 en la ultima). El binario (ipAscii 0) va sin conversion.
	*/
	public void OplinkFP(String szpEnlace, String szpLocal, String szpRemoto, int ipModo, int ipBuffer,
		int ipAscii) throws OpenLinkException
	{
		OplEnlace oEnlace = getParameters(szpEnlace);
		String szFichero;
		try
		{
			szFichero = new String(Files.readAllBytes(Paths.get(szpLocal)));
		}
		catch (IOException e)
		{
			throw new OpenLinkException(12522114, e.toString());
		}
		int iPrimitiva = 0;
		int iPos = 0;
		do
		{
			int iFin = Math.min(iPos + ipBuffer, szFichero.length());
			intercambiar(iPrimitiva, oEnlace, "OPLINKFP", szFichero.substring(iPos, iFin),
				(iFin < szFichero.length()) ? 2 : 1, (ipAscii == 0) ? 0 : oEnlace.m_iConv);
			iPos = iFin;
			iPrimitiva = 5;
		}
		while (iPos < szFichero.length());
	}

	/**
	* Pide el fichero remoto a OPLINKFG, recoge sus bloques con la primitiva 5 y lo graba en
	* local (ipModo 0 lo reemplaza, 1 lo amplia). El binario (ipAscii 0) va sin conversion.
	*/
	public void OplinkFG(String szpEnlace, String szpRemoto, String szpLocal, int ipModo,
		int ipAscii) throws OpenLinkException
	{
		OplEnlace oEnlace = getParameters(szpEnlace);
		StringBuilder sbFichero = new StringBuilder();
		int iPrimitiva = 0;
		do
		{
			intercambiar(iPrimitiva, oEnlace, "OPLINKFG", szpRemoto, 0, (ipAscii == 0) ? 0 : oEnlace.m_iConv);
			sbFichero.append(szDatos);
			iPrimitiva = 5;
		}
		while (iComp == 0);
		try (FileOutputStream oFichero = new FileOutputStream(szpLocal, ipModo == 1))
		{
			oFichero.write(sbFichero.toString().getBytes());
		}
		catch (IOException e)
		{
			throw new OpenLinkException(12522114, e.toString());
		}
	}

	public int getCodeReturn() {return iCodigo;}
	public int getReturnCode() {return iCodigo;}
	public String getReturnData() {return szDatos;}
	public int getComp() {return iComp;}

	// Conecta si no hay conexion, envia la trama y, salvo en la primitiva 4, lee la respuesta
	private void intercambiar(int ipPrimitiva, OplEnlace oEnlace, String szpFuncion, String szpDatos,
		int ipCompletitud, int ipConv) throws OpenLinkException
	{
		String szHost = (szHostURL != null) ? szHostURL : oEnlace.m_szHost;
		if (oConexion == null)
		{
			oConexion = new OplinkTCPIP(oActividad);
			oConexion.Monitor = iMonitor;
			int iRes = oConexion.EstablecerConexion(oEnlace.m_iPuerto, szHost, bPermisos);
			if (iRes < 0)
			{
				oConexion = null;
				throw fallo(13510040, "No se puede conectar con " + szHost + ":" + oEnlace.m_iPuerto + " (" + iRes + ")");
			}
		}

		byte[] bCuerpo = ("0," + oEnlace.m_szNombre + "," + szUsuario + "," + szPassword + ",00000000,"
			+ szpFuncion + "," + ipPrimitiva + "," + ipCompletitud + "|" + szpDatos).getBytes();
		byte[] bTrama = new byte[6 + bCuerpo.length];
		System.arraycopy(String.format("0%05d", bTrama.length).getBytes(), 0, bTrama, 0, 6);
		System.arraycopy(bCuerpo, 0, bTrama, 6, bCuerpo.length);

		if (oConexion.Enviar(bTrama, ipConv, oEnlace.m_iCifrado, oEnlace.m_iBuffer) != 0)
			throw fallo(13521030, "Error al enviar la trama");

		if (ipPrimitiva == 4)
		{
			iCodigo = 0;
			szDatos = "";
			iComp = 1;
			bSesion = false;
			cerrar();
			return;
		}

		try
		{
			byte[] bRespuesta = oConexion.Recibir(ipConv, oEnlace.m_iCifrado, oEnlace.m_iBuffer);
			String szTrama = new String(bRespuesta, 6, bRespuesta.length - 6);
			int iTT = szTrama.indexOf('|');
			String[] aCabecera = szTrama.substring(0, iTT).split(",");
			iCodigo = Integer.parseInt(aCabecera[1]);
			iComp = Integer.parseInt(aCabecera[2]);
			szDatos = szTrama.substring(iTT + 1);
		}
		catch (OpenLinkException e)
		{
			throw fallo(e.getErrorNumber(), e.getDescription());
		}
		catch (RuntimeException e)
		{
			throw fallo(13221030, "Trama erronea");
		}
		oActividad.setCodigo(iCodigo);

		if ((iCodigo > 0) && (iCodigo < 90000000))
			throw fallo(iCodigo, szDatos);

		if (ipPrimitiva == 1) bSesion = true;
		if (ipPrimitiva == 3) bSesion = false;
		if ((iComp != 0) && !bSesion) cerrar();
	}

	// Guarda el codigo del fallo, cierra la conexion y devuelve la excepcion a lanzar
	private OpenLinkException fallo(int ipCodigo, String szpDatos)
	{
		iCodigo = ipCodigo;
		szDatos = szpDatos;
		iComp = 1;
		bSesion = false;
		oActividad.setCodigo(ipCodigo);
		cerrar();
		return new OpenLinkException(ipCodigo, szpDatos);
	}

	private void cerrar()
	{
		if (oConexion != null) oConexion.Cerrar();
		oConexion = null;
	}

	// Fichero de configuracion del cliente, como en OPLCommObject
	private String getIni()
	{
		String szIni = new RojUtilities().getEnvVariable("OPLINKCL_INI");
		return (szIni.compareTo("undefined") == 0) ? "/opt/openlink/v2000/adm/oplinkcl.ini" : szIni;
	}
}
