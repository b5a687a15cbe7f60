package BelsaNex;

// PASO - 1 - Definición de las clases que manejarán los datos

// Clase - Servicios Para Gestionar Errores Personal

class OplElemErr 
	{
	// Nombre de la clase - número del error - descripción del servicio

	public int iNum; 
	
	public String szDescr= new String();
	
	// PASO 2 - Constructor(es) de la clase
	
	OplElemErr() {}
	
	OplElemErr(int iParNum, String szParDescr) 
		{
		iNum = iParNum;
		szDescr = szParDescr;
		}
	} // Fin de la clase OplElemErr
