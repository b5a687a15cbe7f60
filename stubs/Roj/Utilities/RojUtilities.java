// Sustituto de la libreria Roj.Utilities del fabricante (ningun registro la sirve):
// acceso a las variables de entorno.
package Roj.Utilities;

public class RojUtilities
{
	// Devuelve el valor de la variable, o "undefined" si no esta definida
	public String getEnvVariable(String szpNombre)
	{
		String szValor = System.getenv(szpNombre);
		return (szValor == null) ? "undefined" : szValor;
	}
}
