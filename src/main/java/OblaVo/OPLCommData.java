package OblaVo;

import java.util.Vector;

/**
* Datos de una PMC: el String a enviar y el recibido, partido en registros.
*/
class OPLCommData
{
	private String szSend=null;
	private String szRecv="";
	private Vector vRegistros=new Vector();

	public void setSendString(String szpSend) {szSend=szpSend;}
	public String getSendString() {return szSend;}
	public String getRecvString() {return szRecv;}
	public Vector getRecords() {return vRegistros;}

	/**
	* Guarda lo recibido y lo parte en registros de ipRecSize caracteres (el ultimo
	* puede ser mas corto); con tamaño 0 no hay registros.
	*/
	public void setRecvString(String szpRecv, int ipRecSize)
	{
		szRecv=szpRecv;
		vRegistros=new Vector();
		for (int i=0; ipRecSize>0 && i<szRecv.length(); i+=ipRecSize)
		{
			vRegistros.addElement(szRecv.substring(i, Math.min(i+ipRecSize, szRecv.length())));
		}
	}
}
