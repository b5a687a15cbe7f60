package OblaVo;

/**
* Actividad del cliente: objeto que la realiza, niveles y directorios de debug y log,
* y ultimo codigo de retorno.
*/
public class ClActividad
{
	private Object oObjeto;		// Objeto que escribe en el debug
	private int iDebug;			// Nivel de debug
	private String szDebDir;	// Directorio del debug (terminado en separador)
	private int iLog;			// Nivel de log (Monitor)
	private String szLogDir;	// Directorio del log
	private int iCodigo;		// Ultimo codigo de retorno

	public void setObject(Object opObjeto) {oObjeto=opObjeto;}
	public Object getObject() {return oObjeto;}
	public void setDebug(int ipDebug) {iDebug=ipDebug;}
	public int getDebug() {return iDebug;}
	public void setDebDir(String szpDebDir) {szDebDir=szpDebDir;}
	public String getDebDir() {return szDebDir;}
	public void setLog(int ipLog) {iLog=ipLog;}
	public void setLogDir(String szpLogDir) {szLogDir=szpLogDir;}
	public void setCodigo(int ipCodigo) {iCodigo=ipCodigo;}
}
