package SelroTro;

import java.io.IOException;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;

/**
 * Record of one child worker's session: socket, client, counters and timestamps. A new instance
 * has every count at zero and every string, socket and object null.
 */
public class SrvActividad
{
	private int iNumproc;			// N£mero de programa que realiza actividad
	private Socket sSockProc;		// Socket utilizado por el proceso
	private String szSrvName;		// Nombre del servicio
	private String szFuncion;		// Funci¢n que se est  realizando
	private int iPrimitiva;			// Valor num‚rico identificador de la primitiva que est  sirviendo
	private int iCompletitudE;		// Total de Completitud ENTRADA durante SESION el proceso
	private int iCompletitudS;		// Total de Completitud SALIDA durante SESION el proceso
	private int iEnvios;			// Total de env¡os durante SESION
	private String szUsuario;		// Nombre de usuario
	private String szPassword;		// Password utilizada
	private int iCarga;				// Carga de trabajo
	private String szFecha;			// Fecha de conexion (se inicializa con setFecha())
	private String szHoraC;			// Hora de conexion (se inicializa con setHoraC())
	private String szHoraF;			// Hora de finalizacion (se inicializa con setHoraF())
	private String szDirIP;			// Direcci¢n IP del cliente
	private int iEstado;			// 0=LIBRE 1=OCUPADO 2=BLOQUEADO
	private int iCodigo;
	private String szDataRec;		// ₧ltimos datos recibidos
	private String szDataSend;			// ₧ltimos datos enviados
	private int iBytesRec;			// Bytes recibidos durante SESION
	private int iBytesSend;			// Bytes enviados durante SESION
	private int iDebugLevel;		// Nivel de detalle del DEBUG (0 por defecto) -1 desactivado
	private Object oObjetoFuncNegoc=null;	// Objeto que contiene la funci¢n de negocio cargado por la clase mspec
	public boolean bEncriptar;
	public int iEstadoInterno;
	public int iTotConv=0;
	public int iTpoFunc;
	public int iTpoConv;

		/**
		 * The add methods accumulate session totals; the matching set methods overwrite them, for
		 * example to reset them to 0.
		 */
		public void addBytesRec(int ipBytesRec){iBytesRec+=ipBytesRec;}
		public void addBytesSend(int ipBytesSend){iBytesSend+=ipBytesSend;}
		public void addEnvios(int ipEnvios){iEnvios+=ipEnvios;}
		/**
		 * Requires setSocket to have been called first. A close failure is only printed.
		 */
		public void closeSocket()
		{
			try
			{
				sSockProc.close();
			}
			catch (IOException e){System.out.println(e.getLocalizedMessage());}
		}
		public int getBytesRec(){return iBytesRec;}
		public int getBytesSend(){return iBytesSend;}
		public int getCarga(){return iCarga;}
		public int getCodigo(){return iCodigo;}
		public int getCompE(){return iCompletitudE;}
		public int getCompS(){return iCompletitudS;}
		public  String getDataRec(){return szDataRec;}
		public String getDataSend(){return szDataSend;}
		public int getDebugLevel(){return iDebugLevel;}
		public String getDirIP(){return szDirIP;}
		public int getEnvios() {return iEnvios;}
		public int getEstado(){return iEstado;}
		public String getFecha(){return szFecha;}
		public String getFuncion() {return szFuncion;}
		public String getHoraC(){return szHoraC;}
		public String getHoraF(){return szHoraF;}
		public int getNumProceso(){return iNumproc;}
		/**
		 * Null until setObject is called.
		 */
		public Object getObject(){return oObjetoFuncNegoc;}
		public String getPassword(){return szPassword;}
		public int getPrimitiva(){return iPrimitiva;}
		public Socket getSocket(){return sSockProc;}
		public String getSrvName(){return szSrvName;}
		public String getUsuario(){return szUsuario;}
		public void setBytesRec(int ipBytesRec){iBytesRec=ipBytesRec;}
		public void setBytesSend(int ipBytesSend){iBytesSend=ipBytesSend;}
		public void setCarga(int ipCarga){iCarga=ipCarga;}
		public void setCodigo(int ipCodigo){iCodigo=ipCodigo;}
		public void setCompE(int ipCompletitud){iCompletitudE=ipCompletitud;}
		public void setCompS(int ipCompletitud){iCompletitudS=ipCompletitud;}

		/**
		 * Establece los datos recibidos como ₧ltimos datos recibidos
		 */
		public void setDataRec(String szpDataRec){szDataRec=szpDataRec;}

		/**
		 * Establece los datos enviados como ₧ltimos datos enviados
		 */
		public void setDataSend(String szpDataSend){szDataSend=szpDataSend;}
		public void setDebugLevel(int iDebug){iDebugLevel=iDebug;}
		public void setDirIP(String szpDirIP){szDirIP=szpDirIP;}
		public void setEnvios(int ipEnvios){iEnvios=ipEnvios;}
		public void setEstado(int ipEstado){iEstado=ipEstado;}
		/**
		 * Builds dd/MM/yyyy in the default time zone, so 5 March 2001 gives "05/03/2001".
		 * Calendar.MONTH counts from 0, hence the +1.
		 */
		public void setFecha()
		{
			Date oFecha= new Date();
			Calendar oCalendario = Calendar.getInstance();
			oCalendario.setTime(oFecha);
			szFecha=new String();
			Integer oInt=new Integer(oCalendario.get(Calendar.DAY_OF_MONTH));
			if (oInt.intValue()<10)
				szFecha="0"+oInt.toString()+"/";
			else
				szFecha=oInt.toString()+"/";

			oInt=new Integer(oCalendario.get(Calendar.MONTH)+1);
			if (oInt.intValue()<10)
				szFecha=szFecha+"0"+oInt.toString()+"/";
			else
				szFecha=szFecha+oInt.toString()+"/";
			// The year is appended as is, without padding.
			oInt=new Integer(oCalendario.get(Calendar.YEAR));
			szFecha=szFecha+oInt.toString();
		}
		public void setFuncion(String szpFuncion) {szFuncion=szpFuncion;}
		/**
		 * Builds HHmmss with no separators in the default time zone, so 9:05:07 gives "090507".
		 */
		public void setHoraC()
		{
			Date oFecha= new Date();
			Calendar oCalendario = Calendar.getInstance();
			oCalendario.setTime(oFecha);
			szHoraC=new String();
			Integer oInt=new Integer(oCalendario.get(Calendar.HOUR_OF_DAY));
			if (oInt.intValue()<10)
				szHoraC="0"+oInt.toString();
			else
				szHoraC=oInt.toString();
	
			oInt=new Integer(oCalendario.get(Calendar.MINUTE));
			if (oInt.intValue()<10)
				szHoraC=szHoraC+"0"+oInt.toString();
			else
				szHoraC=szHoraC+oInt.toString();
	
			oInt=new Integer(oCalendario.get(Calendar.SECOND));
			if (oInt.intValue()<10)
				szHoraC=szHoraC+"0"+oInt.toString();
			else
				szHoraC=szHoraC+oInt.toString();
		}
		/**
		 * Same format as setHoraC, recorded as the end time of the session.
		 */
		public void setHoraF()
		{
			Date oFecha= new Date();
			Calendar oCalendario = Calendar.getInstance();
			oCalendario.setTime(oFecha);
			szHoraF=new String();
			Integer oInt=new Integer(oCalendario.get(Calendar.HOUR_OF_DAY));
			if (oInt.intValue()<10)
				szHoraF="0"+oInt.toString();
			else
				szHoraF=oInt.toString();
	
			oInt=new Integer(oCalendario.get(Calendar.MINUTE));
			if (oInt.intValue()<10)
				szHoraF=szHoraF+"0"+oInt.toString();
			else
				szHoraF=szHoraF+oInt.toString();
	
			oInt=new Integer(oCalendario.get(Calendar.SECOND));
			if (oInt.intValue()<10)
				szHoraF=szHoraF+"0"+oInt.toString();
			else
				szHoraF=szHoraF+oInt.toString();
		}

		// Establece el identificador de proceso interno
		public void setNumProceso(int ipNumproc) {iNumproc=ipNumproc;}
		// Establece el objeto a sevir instanciado por la clase mspec
		public void setObject(Object opObjeto) {oObjetoFuncNegoc=opObjeto;}
		// Establece la Password a utilizar por el proceoso
		public void setPassword(String szpPassword) {szPassword=szpPassword;}
		// Establece la primitiva a servir
		public void setPrimitiva(int ipPrimitiva) {iPrimitiva=ipPrimitiva;}
		// Establece el socket utilizado por el proceso
		public void setSocket(Socket spSockProc) {sSockProc=spSockProc;}
		// Establece el Nombre de Servicio (OPLDEMO)
		public void setSrvName(String szpSrvName) {szSrvName=szpSrvName;}
		// Establece el nombre de usuario que realizar  la actividad
		public void setUsuario(String szpUsuario) {szUsuario=szpUsuario;}

	public SrvActividad()
	{
	}
}
