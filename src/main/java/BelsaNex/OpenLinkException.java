/*
 * Carries an OpenLink error number and an optional text. getMessage resolves the text in three
 * steps: the text given at creation if it is not empty, otherwise the entry for the number in a
 * fixed table, otherwise a generic phrase. The table is searched in order and the first match
 * wins. Some descriptions appear under two different numbers, so text alone does not identify an
 * error.
 */
package BelsaNex;

// Clase - OpenLinkException: error de OpenLink con su número y su descripción

public class OpenLinkException extends Exception
	{
	/**
	 * Set by both constructors; getDescription uses it as the key into aErrores when no text was
	 * given.
	 */
	private int iNumError;		// Número del error
	/**
	 * Stays null with the one-argument constructor; an empty string is treated the same as null,
	 * so the table is used.
	 */
	private String szDescripcion;	// Descripción dada al crear la excepción

	// Tabla de descripciones de los errores conocidos

	private static final OplElemErr[] aErrores =
		{
		new OplElemErr(11521010, "Enlace erroneo (puerto|ip|nombre)"),
		new OplElemErr(11521011, "No existe la configuración del enlace"),
		new OplElemErr(11521031, "Longitud de trama recibida erronea"),
		new OplElemErr(11529450, "Error genérico en la PMC"),
		new OplElemErr(11640001, "Tipo de función no válido"),
		new OplElemErr(11640002, "Tipo de PMC no válido"),
		new OplElemErr(11640003, "Función de recuperación no asignada"),
		new OplElemErr(11640004, "Función de baja no asignada"),
		new OplElemErr(11640005, "Función de modificación no asignada"),
		new OplElemErr(11640006, "Función de inserción no asignada"),
		new OplElemErr(11640007, "No hay datos a enviar"),
		new OplElemErr(12522113, "El modo de envío del enlace no permite transferir ficheros"),
		new OplElemErr(12522114, "Error en el fichero local"),
		new OplElemErr(13212000, "Error al recibir la trama por el socket"),
		new OplElemErr(13221021, "Completitud erronea"),
		new OplElemErr(13221030, "Trama erronea"),
		new OplElemErr(13510040, "No se puede establecer la conexión con el servidor"),
		new OplElemErr(13510054, "Error en la recepción de la trama"),
		new OplElemErr(13521030, "Imposible escribir en el socket"),
		new OplElemErr(13521033, "Error desconocido al enviar la trama"),
		new OplElemErr(14444444, "No hay datos a enviar"),
		new OplElemErr(21000082, "Función Remota no encontrada"),
		new OplElemErr(21021020, "Primitiva no permitida tras una petición simple"),
		new OplElemErr(21021021, "Completitud erronea"),
		new OplElemErr(21021022, "Secuencia de primitivas erronea"),
		new OplElemErr(21021031, "Error de fichero en la función remota"),
		new OplElemErr(21521023, "Código de retorno no válido"),
		new OplElemErr(21522900, "Libreria no cargada"),
		new OplElemErr(21529005, "Excepción en la función remota"),
		new OplElemErr(21533210, "Servidores hijos ocupados"),
		new OplElemErr(22522900, "Clase no encontrada"),
		new OplElemErr(23312345, "Tamaño de registro mayor que el buffer"),
		new OplElemErr(23510040, "Error en el envío o la recepción de la trama"),
		new OplElemErr(31521021, "Completitud distinta de 0 y de 2")
		};

	/**
	 * Only the number is kept, so the description comes from the table, e.g. 21533210 gives
	 * "Servidores hijos ocupados".
	 */
	public OpenLinkException(int ipNumError)
		{
		iNumError = ipNumError;
		}

	public OpenLinkException(int ipNumError, String szpDescripcion)
		{
		iNumError = ipNumError;
		szDescripcion = szpDescripcion;
		}

	/**
	 * Openlink.intercambiar reads this to rethrow a receive failure under the same number after
	 * closing its connection.
	 */
	public int getErrorNumber()
		{ return iNumError; }

	// La descripción dada, si no la de la tabla, si no la genérica

	public String getDescription()
		{
		// A non-empty text wins even when the number is in the table, so a message from the server
		// replaces the stock description.
		if (szDescripcion != null && szDescripcion.length() > 0)
			return szDescripcion;

		// Linear search; the first entry whose number matches is returned.
		for (int i = 0; i < aErrores.length; i++)
			if (aErrores[i].iNum == iNumError)
				return aErrores[i].szDescr;

		// Reached for any number not in the table, e.g. 12345.
		return "No existe descripción para este error";
		}

	/**
	 * Overridden so that Throwable's message, and printed stack traces with it, show the resolved
	 * description instead of the empty detail message.
	 */
	public String getMessage()
		{ return getDescription(); }

	} // Fin de la clase OpenLinkException
