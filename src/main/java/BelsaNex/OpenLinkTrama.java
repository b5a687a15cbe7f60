package BelsaNex;

import Roj.Utilities.RojBytes;
import Roj.Utilities.RojString;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

//
// PASO - 1 - Definicion de los datos de la clase (atributos y estructuras internas)
// ---------------------------------------------------------------------------------

public class OpenLinkTrama
	{	
	private int 	iSocket;	// Numero del Socket

	private int 	iEstado;  	// Estado de la trama
	private String	szFuncion;	// Nombre de la funcion (Ej. OPLINK)
	private int 	iPrimitiva;	// Primitiva asociada (Ej. 1 - 32000)
	private int 	iCompletitud;	// Completitud (0-1)
	private String	szUsuario;	// Usuario asociado
	private String	szPassword;	// Password del usuario	
	private String	szServidor;	// Servidor
	private String	szDatos; 	// Datos de la trama

	private int 	iCodigo;	// Codigo de retorno
	
	private int 	iBytesEnv= 0;		// Bytes enviados
	private int 	iBytesRec= 0;		// Bytes recibidos
	
	private boolean bEncriptar = false; // Las tramas se enviaran encriptadas

	OpenLinkEncrypt oEncrypt = new OpenLinkEncrypt();

	// Caracteres separadores de la trama
		
	private static char[] TOK_CAMPO={','};	// Token para delimitar los campos
	private static char[] TOK_TRAMA={'|'};	// Token parea delimitar la trama (cabecera y datos)

	// Tamanyos de la trama - Son Fijos

	private static int MAX_TRAMA = 65536;		// Maximo tamanyo de la trama
	private static int OPL_CAB1  = 6;		// Tamanyo primeros digitos cabecera de la trama

	// Estados posibles de la trama

	private static int OPL_MIN_STATE = 0;		// Estado minimo
	private static int OPL_MAX_STATE = 13;		// Estado máximo

	// PASO - 3 - 3 - Contructor
	
	public OpenLinkTrama()
		{
		// Se establece la clave por defecto (la de OPENLINK_CLAVE si esta definida)

		oEncrypt.setKey(OpenLinkEncrypt.getClaveDefecto());

		oEncrypt.setRijndael();
		}	// Fin de OpenLinkTrama()
	
	// ------------------------------------------------------------
	// PASO - 2 - Metodos para el envio de tramas
	// ------------------------------------------------------------

	//+
	// Nombre.....: SrvEnviarTrama
	// Error......: 1. Trama erronea (13221030)
	//              2. Completitud erronea (13221021)
	//              3. Tamanyo maximo trama alcanzado (13221030)
	//-
	
	public void SrvEnviarTrama(Socket soc)
		throws OpenLinkException
		{
		DataOutputStream dos;
		String Cabecera;
		String szTamTrama;
		String CabDatos;
		String Trama;
		String szCodRet;
		byte b[];
		byte bCabDatos[];
		
		RojString oRojString = new RojString();

		// Creamos tokens para concatenar y separar campos
	
		String szTC = new String(TOK_CAMPO);
		String szTT = new String(TOK_TRAMA);

		// Verificamos la trama a enviar
		// Si no se esta en estos estados, no se puede enviar la trama

		if ((iEstado < OPL_MIN_STATE) || (iEstado > OPL_MAX_STATE))
			throw new OpenLinkException(13221030);
			
		// Verificamos completitud
		// Si no es la ultima trama, completitud debe ser uno

		if ((iCompletitud < 0) || (iCompletitud > 1))
			throw new OpenLinkException(13221021);

		// Motor sobre el que se ejecuta esta preparado para recibir tramas
		// y acabo de generarlas, asi que hay que separar los datos

		try
			{
			// Construccion de la cabecera

			oRojString.concat(iCodigo,8,'0',1);
			szCodRet = oRojString.getString();

			// Montamos la cabecera

			Cabecera = new String(iEstado + szTC +
						szCodRet + szTC +
						 iCompletitud + szTT);

			CabDatos = new String(Cabecera + szDatos);
			bCabDatos = CabDatos.getBytes();

			// Verificamos que la trama no excede del tamanyo maximo (en bytes)
			
			int iTamTrama = OPL_CAB1 + bCabDatos.length;
			
			if (iTamTrama > MAX_TRAMA)
				throw new OpenLinkException(13221030);

			// Construccion de la cabecera "general" y disposicion de la trama a enviar

			oRojString = new RojString();

			oRojString.concat(iTamTrama,5,'0',1);
			szTamTrama = oRojString.getString();

			// En el primer byte se codifica si la trama debe ser encriptada o no:
			// Si se desea encriptar, 4 sino, 0.
			
			if (bEncriptar)
				{
				oEncrypt.encryptRijndael(bCabDatos, bCabDatos.length,true);
				Trama = new String('4' + szTamTrama);
				}
			else
				{
				Trama = new String('0' + szTamTrama);
				bCabDatos = CabDatos.getBytes();
				}			
			
			// Se crea el buffer a enviar
			
			RojBytes oRojBytes = new RojBytes();

			oRojBytes.concat(Trama);
			oRojBytes.concat(bCabDatos, bCabDatos.length);
			
			b = oRojBytes.getBytes();

			// Envio de la trama por el socket
							
			OutputStream s1out = soc.getOutputStream();
			dos = new DataOutputStream( s1out );
			dos.write(b,0,iTamTrama);
			
			// Estadisticas
			
			iBytesEnv=iTamTrama;
			}
		catch (IOException e)
			{ 
			System.out.println(e.getLocalizedMessage());
			
			// Cannot write to the socket
			throw new OpenLinkException(13521030);
			}
		catch (OpenLinkException e)
			{
			throw e;
			}
		catch (Exception e)
			{
			System.out.println(e.getMessage());
			
			// Error desconocido al enviar la trama
			
			throw new OpenLinkException(13521033);
			}
		} // Fin SrvEnviarTrama()

	// ------------------------------------------------------------
	// PASO 3 Metodos para la recepcion de tramas
	// ------------------------------------------------------------

	//+
	// Nombre.....: SrvRecibirTrama
	//-

	@SuppressWarnings("deprecation")
	public void SrvRecibirTrama(Socket soc) 
		throws OpenLinkException
		{
		String Trama;
		String Cabecera;
		
		String s;
		int iTamTrama;
		int iTC;
		int iTT;
		int iTC2;
		byte b[] = new byte[OPL_CAB1-1];
			
		try
			{
			// Recibimos la trama a traves del socket
			
			InputStream s1in = soc.getInputStream();
			DataInputStream dis = new DataInputStream(s1in);
			
			// Lee el primer byte
			
			byte byte1 = dis.readByte();
			
			// Lee el tamanyo de la trama
			
			dis.readFully(b,0,OPL_CAB1-1);
			Integer iTamTrama2 = new Integer(new String(b)); 			

			// Verificamos que el tamanyo recibido esta dentro de los limites de la trama

			if ((iTamTrama2.intValue() < OPL_CAB1) || (iTamTrama2.intValue() > MAX_TRAMA))
				throw new OpenLinkException(13221030);

			iTamTrama = iTamTrama2.intValue()-OPL_CAB1;
			
			b = new byte[iTamTrama];

			dis.readFully(b,0,iTamTrama);
			
			// Si el estado viene marcado, es decir, viene encriptada
			// Desencriptamos
			
			if (byte1 == '4') 
				{
				bEncriptar = true;

				oEncrypt.encryptRijndael(b, iTamTrama, false);
				}
			else
			bEncriptar = false;
		
			iBytesRec=iTamTrama + OPL_CAB1;
			
			// Separacion de la cabecera y los datos de la trama
		
			Trama = new String(b);
			
			// Buscamos el primer token de trama '|'

			iTT = Trama.indexOf(new String(TOK_TRAMA));
			
			Cabecera = Trama.substring(0, iTT);	// Separamos la cabecera
		
			// Comenzamos a analizar los campos de la cabecera
			// como sabemos el orden que debe estar la cadena
			
			iTC = 0; 	// Situamos el cursor en la cabecera de la cabecera
		
			// Primer campo, Estado de la trama
		
			iTC2 = Cabecera.indexOf(new String(TOK_CAMPO), iTC+1);		
			s = Cabecera.substring(iTC, iTC2);
			
			iEstado = Integer.parseInt(s);

			iTC = iTC2 + 1; // Situamos el cursor debajo de la coma

			// Segundo, Servidor 
			
			iTC2 = Cabecera.indexOf(new String(TOK_CAMPO), iTC);	
			szServidor = Cabecera.substring(iTC, iTC2);
		
			iTC = iTC2 + 1; // Situamos el cursor debajo de la coma

			// Tercero, Usuario
			
			iTC2 = Cabecera.indexOf(new String(TOK_CAMPO), iTC);	
			szUsuario = Cabecera.substring(iTC, iTC2);
		
			iTC = iTC2 + 1; // Situamos el cursor debajo de la coma

			// Cuarto, Password
			
			iTC2 = Cabecera.indexOf(new String(TOK_CAMPO), iTC);	
			szPassword = Cabecera.substring(iTC, iTC2);
		
			iTC = iTC2 + 1; // Situamos el cursor debajo de la coma

			// Quinto, Codigo de retorno

			iTC2 = Cabecera.indexOf(new String(TOK_CAMPO), iTC);		
			s = Cabecera.substring(iTC, iTC2);
			
			iCodigo = Integer.parseInt(s);
			
			iTC = iTC2 + 1; // Situamos el cursor debajo de la coma

			// Sexto, Funcion 
			
			iTC2 = Cabecera.indexOf(new String(TOK_CAMPO), iTC);	
			szFuncion = Cabecera.substring(iTC, iTC2);
		
			iTC = iTC2 + 1; // Situamos el cursor debajo de la coma

			// Septimo, Primitiva

			iTC2 = Cabecera.indexOf(new String(TOK_CAMPO), iTC);		
			s = Cabecera.substring(iTC, iTC2);
			
			iPrimitiva = Integer.parseInt(s);
			
			iTC = iTC2 + 1; // Situamos el cursor debajo de la coma

			// Octavo, Completitud de la trama
			// No a continuacion del token de la trama al final del todo

			s = Cabecera.substring(iTC);
			iCompletitud = Integer.parseInt(s);
			iTC = iTC2 + 1; // Situamos el cursor debajo de la coma
				
			// Noveno, si existen, datos de la trama
							
			this.szDatos = Trama.substring(iTT+1);	// Obtenemos los datos
			}
		catch (IOException e) 
			{ 
			System.out.println(e.getLocalizedMessage());
			
			// Error al recibir la trama por el socket
			
			throw new OpenLinkException(13212000);
			}
		catch (Exception e) 
			{ 
			System.out.println(e.getMessage());
	
			// Error al recibir la trama
			
			throw new OpenLinkException(13221030);
			}	
		} // Fin de SrvRecibirTrama

	// ------------------------------------------------------------
	// ---------- Metodos de Acceso =================================
	// ------------------------------------------------------------

	// Get

	// Nombre...: getBytesEnv
	// Retorna..: iBytesEnv

	public int getBytesEnv()
		{ return iBytesEnv; } 
	
	// Nombre...: getBytesRec
	// Retorna..: iBytesRec

	public int getBytesRec()
		{ return iBytesRec; } 

	// Nombre...: getCodigo

	public int getCodigo()
		{ return iCodigo; } 

	// Nombre...: getCompletitud

	public int getCompletitud()
		{ return iCompletitud; } 

	// Nombre...: getDatos

	public String getDatos()
		{ return szDatos; } 

	// Nombre...: getEncriptar

	public boolean getEncriptar()
		{ return bEncriptar; } 

	// Nombre...: getEstado

	public int getEstado()
		{ return iEstado; } 

	// Nombre...: getFuncion

	public String getFuncion()
		{ return szFuncion; } 

	// Nombre...: getPassword

	public String getPassword()
		{ return szPassword; } 

	// Nombre...: getPrimitiva

	public int getPrimitiva()
		{ return iPrimitiva; } 

	// Nombre...: getServidor

	public String getServidor()
		{ return szServidor; } 

	// Nombre...: getUsuario

	public String getUsuario()
		{ return szUsuario; } 
	
	// Set

	// Nombre...: setCodigo

	public void setCodigo(int ipCodigo)
		{ iCodigo=ipCodigo; } 

	// Nombre...: setCompletitud

	public void setCompletitud(int ipCompletitud)
		{ iCompletitud=ipCompletitud; } 

	// Nombre...: setDatos

	public void setDatos(String szpDatos)
		{ 
		if (szpDatos == null)
			szDatos = new String("");
		else
			szDatos=szpDatos; 
		} 

	// Nombre...: setEncriptar

	public void setEncriptar(boolean bpEncriptar)
		{ bEncriptar=bpEncriptar; } 

	// Nombre...: setEstado

	public void setEstado(int ipEstado)
		{ iEstado=ipEstado; } 

	// Nombre...: setFuncion

	public void setFuncion(String szpFuncion)
		{ szFuncion=szpFuncion; } 

	// Nombre...: setPassword

	public void setPassword(String szpPassword)
		{ szPassword=szpPassword; } 

	// Nombre...: setPrimitiva

	public void setPrimitiva(int ipPrimitiva)
		{ iPrimitiva=ipPrimitiva; } 

	// Nombre...: setServidor

	public void setServidor(String szpServidor)
		{ szServidor=szpServidor; } 

	// Nombre...: setUsuario

	public void setUsuario(String szpUsuario)
		{ szUsuario=szpUsuario; } 

	} // Fin de la clase OpenLinkTrama
