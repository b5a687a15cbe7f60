// Sustituto de la libreria Roj.Utilities del fabricante (ningun registro la sirve):
// excepcion con numero de error y texto.
package Roj.Utilities;

public class RojException extends Exception
{
	private int iError;

	public RojException(int ipError, String szpMensaje)
	{
		super(szpMensaje);
		iError = ipError;
	}

	public int getError() { return iError; }
}
