/*
 * Holds the communication settings of a client object as plain fields: link, return code, user,
 * password, application URL, and a name and record size for each of the four operations (insert,
 * delete, modify, retrieve). Each setF method sets a name and its size together. An empty name
 * with size -1 means that operation has not been assigned.
 */
package OblaVo;

import SelroTro.SrvConstants;

import java.net.URL;

/**
* Datos de la comunicacion de OPLCommObject: enlace, usuario, codigo de retorno y
* funciones asignadas con su tamaño de registro (-1 sin asignar).
*/
class AcCommObject
{
	private String szEnlace="";
	private int iCodigo=0;
	private String szUsuario="";
	private String szPassword="";
	private URL urlApp=null;
	private String szFInsertar="", szFEliminar="", szFModificar="", szFRecuperar="";
	/**
	 * -1 marks an unassigned operation until the matching setF method stores the caller's size.
	 */
	private int iRecIns=-1, iRecEli=-1, iRecMod=-1, iRecRec=-1;

	public String getEnlace() {return szEnlace;}
	public void setEnlace(String szpEnlace) {szEnlace=szpEnlace;}
	public int getCodigo() {return iCodigo;}
	public void setCodigo(int ipCodigo) {iCodigo=ipCodigo;}
	public void setUsuario(String szpUsuario) {szUsuario=szpUsuario;}
	public void setPassword(String szpPassword) {szPassword=szpPassword;}
	public URL getURL() {return urlApp;}
	public void setURL(URL urlpApp) {urlApp=urlpApp;}
	/**
	 * Not stored per object; every instance returns the same shared constant.
	 */
	public String getVersion() {return SrvConstants.OPL_VERSION;}

	public void setFInsertar(String szpFuncion, int ipRecSize) {szFInsertar=szpFuncion; iRecIns=ipRecSize;}
	public void setFEliminar(String szpFuncion, int ipRecSize) {szFEliminar=szpFuncion; iRecEli=ipRecSize;}
	public void setFModificar(String szpFuncion, int ipRecSize) {szFModificar=szpFuncion; iRecMod=ipRecSize;}
	public void setFRecuperar(String szpFuncion, int ipRecSize) {szFRecuperar=szpFuncion; iRecRec=ipRecSize;}
	public String getFInsertar() {return szFInsertar;}
	public String getFEliminar() {return szFEliminar;}
	public String getFModificar() {return szFModificar;}
	public String getFRecuperar() {return szFRecuperar;}
	public int getRecSizeIns() {return iRecIns;}
	public int getRecSizeEli() {return iRecEli;}
	public int getRecSizeMod() {return iRecMod;}
	public int getRecSizeRec() {return iRecRec;}
}
