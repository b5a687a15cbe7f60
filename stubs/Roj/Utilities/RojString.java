// Sustituto de la libreria Roj.Utilities del fabricante (ningun registro la sirve):
// cadena que crece por concatenacion, con campos de ancho fijo.
package Roj.Utilities;

public class RojString
{
	private StringBuilder sbCadena;

	public RojString() { sbCadena = new StringBuilder(); }

	public RojString(int ipCapacidad) { sbCadena = new StringBuilder(ipCapacidad); }

	// Null no anyade nada
	public void concat(String szpTexto) throws RojException
	{
		if (szpTexto != null) sbCadena.append(szpTexto);
	}

	public void concat(int ipValor) throws RojException
	{
		sbCadena.append(ipValor);
	}

	// Anyade exactamente ipLong caracteres: el texto cortado, o relleno con cpRelleno
	// por la izquierda (ipAlinea 1, a la derecha) o por la derecha (ipAlinea 0)
	public void concat(String szpTexto, int ipLong, char cpRelleno, int ipAlinea) throws RojException
	{
		String szTexto = (szpTexto == null) ? "" : szpTexto;
		if (szTexto.length() >= ipLong)
		{
			sbCadena.append(szTexto, 0, ipLong);
			return;
		}
		String szRelleno = String.valueOf(cpRelleno).repeat(ipLong - szTexto.length());
		sbCadena.append(ipAlinea == 1 ? szRelleno + szTexto : szTexto + szRelleno);
	}

	public void concat(int ipValor, int ipLong, char cpRelleno, int ipAlinea) throws RojException
	{
		concat(String.valueOf(ipValor), ipLong, cpRelleno, ipAlinea);
	}

	// Anyade el texto y un salto de linea
	public void concatSL(String szpTexto) throws RojException
	{
		concat(szpTexto);
		sbCadena.append('\n');
	}

	public String getString() { return sbCadena.toString(); }
}
