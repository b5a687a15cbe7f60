package OblaVo;

/**
* Parametros de un enlace "puerto|ip|nombre" y de su seccion en OPLINKCL_INI.
*/
public class OplEnlace
{
	public int m_iPuerto;			// Puerto del servidor
	public String m_szHost;			// IP o nombre de la maquina
	public String m_szNombre;		// Nombre del enlace
	public int m_iBuffer;			// Buffer
	public int m_iModo;				// Modo de envio (2 o 3 permiten ficheros)
	public int m_iConv;				// Conversion EBCDIC (0, 37 o 284)
	public int m_iCifrado;			// Cifrado (1 Rijndael)
}
